/*
 * A record of a device and its user, with nullable flags for face ID and touch ID binding.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardBindData(
    val deviceId: String? = null,
    val deviceType: Int? = null,
    val faceIdBind: Boolean? = null,
    val touchIdBind: Boolean? = null,
    val userId: String? = null
)
