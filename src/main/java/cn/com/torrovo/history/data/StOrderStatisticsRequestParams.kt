package cn.com.torrovo.history.data

import androidx.annotation.Keep
import unnamed.ThemeHelper
import unnamed.UserSession

/**
 * The totals of a copy-trading account's closed positions over a time range, sent as the JSON
 * body. Session defaults are read when each instance is built.
 */
@Keep
data class StOrderStatisticsRequestParams(
    val symbol: String = "",
    val from: String = "",
    val to: String = "",
    val accountId: String = UserSession.getAccountId(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
)
