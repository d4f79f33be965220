/*
 * Holds an optional LiveInfoDetailBean in obj, which is null when the argument is left out.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

@Keep
data class LiveInfoBean(
    val obj: LiveInfoDetailBean? = null
)
