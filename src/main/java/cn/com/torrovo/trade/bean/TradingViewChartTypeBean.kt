/*
 * Describes one chart type option, with its name, an optional icon id and a selection flag.
 */
package cn.com.torrovo.trade.bean

import androidx.annotation.Keep

@Keep
data class TradingViewChartTypeBean(
    var type: Int = 0,
    var typeName: String? = "",
    var typeIcon: Int? = null,
    var isSelected: Boolean = false,
)
