package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * 通知业务数据
 */
@Keep
class SocketNotificationData (
    val body: String?,  // 业务data内容
    val key: String?,   // 全键（messageType+关键字）
    val type: String?,  // 通知类型业务键值
    val data: String?   // 通知业务JSON
)
