/*
 * Wraps an optional LiveInfoDetailBean in obj, which defaults to null.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class LiveInfoBean (
    val obj: LiveInfoDetailBean? = null
)
