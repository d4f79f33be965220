/*
 * Wraps a nullable Boolean result that defaults to null; no BaseBean fields.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class ResultOfBoolean(
    val result: Boolean? = null
)
