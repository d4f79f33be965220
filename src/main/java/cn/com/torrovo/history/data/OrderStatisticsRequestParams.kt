package cn.com.torrovo.history.data

import androidx.annotation.Keep
import unnamed.ThemeHelper
import unnamed.UserSession

/**
 * The totals of closed positions over a time range. Session defaults are read when each instance
 * is built.
 */
@Keep
data class OrderStatisticsRequestParams(
    val symbol: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val queryType: Int = 1,

    val login: String = UserSession.getAccountNo(),
    val serverId: String = UserSession.getServerId(),
    val token: String = UserSession.getToken(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
)
