package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The newcomer gift: showSide "1" shows its side entry (picture sidePicUrl), showBottom "1" the
 * bar above the bottom tabs; isDirectJump "1" opens a web page
 * (tcLink when jumpType is "1", else jumpUrl) instead of the newcomer events page.
 */
@Keep
data class NewerGiftActivityBean(
    var showSide: String? = null,
    var isDirectJump: String? = null,
    var jumpType: String? = null,
    var tcLink: String? = null,
    var jumpUrl: String? = null,
    var sidePicUrl: String? = null,
    var showBottom: String? = null,
)
