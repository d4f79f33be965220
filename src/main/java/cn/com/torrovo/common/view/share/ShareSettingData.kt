/*
 * Holds one share's settings: a fixed share type, a theme that defaults to the logo constant and
 * can change, and an optional editable list.
 */
package cn.com.torrovo.common.view.share

import androidx.annotation.Keep
import cn.com.torrovo.common.view.popup.bean.ShareEditData

@Keep
data class ShareSettingData(
    val shareType: Int,
    var shareTheme: Int = TYPE_THEME_LOGO,
    var editList: MutableList<ShareEditData>? = mutableListOf(),
) {
    companion object {
        const val TYPE_THEME_LOGO = 0
        const val TYPE_THEME_FERRARI = 1
    }
}
