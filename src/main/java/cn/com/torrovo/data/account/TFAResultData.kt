/*
 * Wraps an optional nested Obj whose only field is a nullable msg.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class TFAResultData(
    val obj: Obj?,
) {
    @Keep
    data class Obj(
        val msg: String? = null,
    )
}
