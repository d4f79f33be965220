/*
 * Envelope for one socket message: its type, a payload object and notifications.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class SocketData (
    val messageType: String? = "",      // SOCKET消息类型
    val data: SocketDataBean? = null,   // 业务数据对象
    val message: List<SocketNotificationData>? = null   // 通知业务数据
)
