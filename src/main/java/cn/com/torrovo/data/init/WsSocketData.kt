/*
 * Pairs an optional account with an optional list of SocketNotificationData entries.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class WsSocketData (
    val account:String? = null,
    val message:List<SocketNotificationData>?=null
)
