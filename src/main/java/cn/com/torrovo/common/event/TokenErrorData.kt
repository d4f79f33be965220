/*
 * Holds the type and message of a token error; it is Serializable, and both fields default to
 * empty.
 */
package cn.com.torrovo.common.event

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class TokenErrorData(
    val type: String? = "",
    val msg: String? = ""
) : Serializable
