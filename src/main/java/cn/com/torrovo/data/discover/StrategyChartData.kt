/*
 * Pairs a time with a value as strings, both null by default.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class StrategyChartData(
    var time: String? = null,
    var value: String? = null
)
