package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.msg.PushBean

/**
 * The event popup: its picture, where a tap leads and the names sent with its analytics.
 */
@Keep
data class PopWindowAppEvent(
    var eventId: String? = null,
    var imgUrl: String? = null,
    var imgType: String? = null,
    var promoLibraryName: String? = null,
    var originalEventDesc: String? = null,
    var appJumpDefModel: PushBean? = null,
)
