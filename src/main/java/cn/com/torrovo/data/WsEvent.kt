/*
 * Event pairing a required string tag with an optional untyped data payload.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class WsEvent(
    val tag: String,
    val data: Any? = null
) {
}
