package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * The totals of the funding records shown.
 */
@Keep
class HistoryFundStatisticsBean
