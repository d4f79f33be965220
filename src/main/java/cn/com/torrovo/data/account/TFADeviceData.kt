/*
 * Wraps a nullable Obj whose deviceChange defaults to null but whose popUpMsg defaults to empty
 * text.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class TFADeviceData(
    val obj: Obj?,
) {
    @Keep
    data class Obj(
        val deviceChange: Boolean? = null,
        val popUpMsg: String? = "",

        ) {
    }
}
