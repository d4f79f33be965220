/*
 * Holds account figures as mutable fields that callers update in place, so one instance can be
 * kept and reused.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
class ShareAccountInfoData {
    var balance = 0.0
    var credit = 0.0
    var margin = 0.0
    var marginCall: String? = null
    var marginStopOut: String? = null
    var profit = 0.0
    var equity = 0.0
    var freeMargin = 0.0
    var marginLevel = 0.0

    /**
     * Resets all nine fields: the numbers to 0.0 and the two String fields to null.
     */
    fun clear() {
        balance = 0.0
        credit = 0.0
        margin = 0.0
        marginCall = null
        marginStopOut = null
        profit = 0.0
        equity = 0.0
        freeMargin = 0.0
        marginLevel = 0.0
    }
}
