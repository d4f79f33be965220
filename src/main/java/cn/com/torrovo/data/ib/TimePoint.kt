/*
 * One chart point, a time label and value, defaulting to empty and zero.
 */
package cn.com.torrovo.data.ib

import androidx.annotation.Keep

@Keep
data class TimePoint(
    var time: String = "",
    var value: Double = 0.0
)
