/*
 * Carries the query for a funding history page and turns it into JSON text through toString. The
 * caller supplies the filter type, date range and paging. The session fields are read from
 * UserSession when the object is built, not when it is serialized. The token therefore follows
 * demo or live mode at that moment.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep
import unnamed.ThemeHelper
import unnamed.UserSession

@Keep
data class FundingRequestParams(
    val selectType: String = "",
    val from: String = "",
    val to: String = "",
    val pageNum: Int = 1,
    val pageSize: Int = 0,

    val login: String = UserSession.getAccountNo(),
    val serverId: String = UserSession.getServerId(),
    val token: String = if (UserSession.isDemo()) UserSession.getDemoToken() else UserSession.getToken(),
    val zoneTime: Int = ThemeHelper.getTimeZone()
){
    /**
     * Builds the JSON text by hand. String fields are wrapped in quotes, while pageNum, pageSize
     * and zoneTime are written as bare numbers, so pageNum 2 gives "pageNum":2.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"selectType\":\"").append(selectType).append("\",")
        sb.append("\"from\":\"").append(from).append("\",")
        sb.append("\"to\":\"").append(to).append("\",")
        sb.append("\"pageNum\":").append(pageNum).append(",")
        sb.append("\"pageSize\":").append(pageSize).append(",")
        sb.append("\"login\":\"").append(login).append("\",")
        sb.append("\"serverId\":\"").append(serverId).append("\",")
        sb.append("\"token\":\"").append(token).append("\",")
        // zoneTime is the last key, so nothing follows it before the closing brace.
        sb.append("\"zoneTime\":").append(zoneTime)
        sb.append("}")

        return sb.toString()
    }
}
