/*
 * Wraps a single like total as a non-null Long in obj.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

@Keep
data class LikeCount(val obj: Long)
