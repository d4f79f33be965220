/*
 * Holds an optional custom metadata string and reply user name for a message.
 */
package cn.com.torrovo.page

import androidx.annotation.Keep

@Keep
data class MessageAttributes(
    val CustomMetadata:String?,
    val replyUserName:String?
)
