/*
 * Holds an optional list of year strings and a selected year; only the list can be reassigned.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyDetailsChartData(
    var yearList: MutableList<String>? = null,
    val selectedYear: String? = null
)
