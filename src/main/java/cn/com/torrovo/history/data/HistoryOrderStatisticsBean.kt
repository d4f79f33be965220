package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * The totals of the closed positions shown: "--" when there is nothing to sum.
 */
@Keep
data class HistoryOrderStatisticsBean(
    val closePnl: String? = null,
    val netPnl: String? = null,
)
