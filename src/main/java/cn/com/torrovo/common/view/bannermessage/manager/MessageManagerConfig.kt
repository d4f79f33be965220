/*
 * Settings holding a cap on displayed messages and a display duration.
 */
package cn.com.torrovo.common.view.bannermessage.manager

import androidx.annotation.Keep

@Keep
data class MessageManagerConfig(
    val maxDisplayMessages: Int = 5,
    val displayDuration: Long = 2000L
)
