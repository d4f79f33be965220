package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.msg.PushBean

/**
 * One promotion event; appJumpDefModel says where a tap on it leads.
 */
@Keep
data class PromoEventData(
    var eventId: String? = null,
    var eventsName: String? = null,
    var appJumpDefModel: PushBean? = null,
)
