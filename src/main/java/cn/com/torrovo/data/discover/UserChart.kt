/*
 * Wraps one required ChartTokenBean as an immutable obj, kept by @Keep.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class UserChart constructor(
    val obj: ChartTokenBean
)
