/*
 * Builds the query for fund statistics and turns it into JSON through GsonUtil. The account,
 * server ID, token and time zone default to values read from UserSession and ThemeHelper.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import unnamed.UserSession
import unnamed.ThemeHelper

@Keep
data class FundStatisticsRequestParams(
    val selectType: String = "",
    val from: String = "",
    val to: String = "",
    val login: String = UserSession.getAccountNo(),
    val serverId: String = UserSession.getServerId(),
    val token: String = if (UserSession.isAlternateLogin()) UserSession.getAlternateToken() else UserSession.getToken(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
) {

    /**
     * The session defaults were read when the object was built, so the JSON has the values from
     * that moment.
     */
    fun toJson(): String {
        return GsonUtil.toJson(this)
    }

}
