/*
 * Holds a single nullable Int value, defaulting to null; DataOfIntBean wraps it.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataOfInt(
    val value: Int? = null
)
