package cn.com.torrovo.page

import androidx.annotation.Keep

/**
 * A chat message sent on the live room's socket; Gson writes the field names as they stand.
 */
@Keep
data class MessageData(
    val Id: String?,
    val RequestId: String?,
    val Action: String?,
    val Content: String?,
    val Attributes: MessageAttributes?
)
