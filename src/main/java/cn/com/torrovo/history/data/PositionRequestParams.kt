package cn.com.torrovo.history.data

import androidx.annotation.Keep
import unnamed.ThemeHelper
import unnamed.UserSession

/**
 * A page of closed positions (copy-trading accounts), sent as the JSON body. Session defaults are
 * read when each instance is built.
 */
@Keep
data class PositionRequestParams(
    val symbol: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val pageNum: Int = 1,
    val pageSize: Int = 0,

    val login: String = UserSession.getAccountNo(),
    val serverId: String = UserSession.getServerId(),
    val token: String = UserSession.getToken(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
)
