/*
 * Holds two Double coordinates, lat and long, serializable under a fixed serial name.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("zendesk.conversationkit.android.internal.rest.model.CoordinatesDto")
data class CoordinatesDto(
    val lat: Double,
    val long: Double
)
