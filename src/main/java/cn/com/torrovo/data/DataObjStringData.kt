/*
 * Holds a nullable String obj without BaseBean's fields, defaulting to null.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataObjStringData(
    val obj: String? = null
)
