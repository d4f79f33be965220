/*
 * Holds a single nullable Boolean value, defaulting to null; @Keep shields it from shrinking.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataOfBoolean(
    val value: Boolean? = null
)
