/*
 * Pairs a user id with its MessageAttributes as an immutable value.
 */
package cn.com.torrovo.page

import androidx.annotation.Keep

@Keep//stop 混淆
data class Sender(
    val Attributes: MessageAttributes,
    val UserId: String
)
