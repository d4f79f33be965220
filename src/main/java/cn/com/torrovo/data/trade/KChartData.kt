package cn.com.torrovo.data.trade

import androidx.annotation.Keep

/**
 * The bars of a copy-trading account's chart.
 */
@Keep
data class KChartData(
    var data: KChart? = null,
)
