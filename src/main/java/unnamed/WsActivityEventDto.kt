/*
 * Serializable websocket activity event holding a role, a type, an optional appUserId and an Et4
 * payload.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("zendesk.conversationkit.android.internal.faye.WsActivityEventDto")
data class WsActivityEventDto(
    val role: String,
    val type: String,
    val appUserId: String? = null,
    val data: Et4,
)
