package cn.com.torrovo.history.data

import androidx.annotation.Keep
import unnamed.ThemeHelper
import unnamed.UserSession

/**
 * The totals of a copy-trading account's funding over a time range, sent as the JSON body.
 */
@Keep
data class StFundStatisticsRequestParams(
    val selectType: String = "",
    val from: String = "",
    val to: String = "",
    val accountId: String = UserSession.getAccountId(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
)
