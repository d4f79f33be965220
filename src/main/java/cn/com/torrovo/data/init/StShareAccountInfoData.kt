/*
 * Mutable account and follow-trading figures that start at zero and that clear() resets.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
class StShareAccountInfoData {

    var profit = 0.0
    var balance = 0.0
    var credit = 0.0
    var marginLevel = 0.0
    var followMarginUsed = 0.0
    /**
     * followCredit and followInvestmentAmount are Strings, unlike the other amounts, so their zero
     * is stored as text.
     */
    var followCredit = "0.0"
    var equity = 0.0
    var freeMargin = 0.0
    var margin = 0.0
    var followBalance = 0.0
    var followInvestmentAmount = "0"
    var followTotalHistoryProfit = 0.0
    var closeProfit = 0.0
    var wholeHistoryProfit = 0.0
    var followEquity = 0.0
    var followFloatingPl = 0.0
    var marginCall: String? = null
    var marginStopOut: String? = null


    /**
     * Sets all eighteen fields back to their initial values, with marginCall and marginStopOut
     * returning to null; a new field needs a matching line here.
     */
    fun clear() {
        profit = 0.0
        marginLevel = 0.0
        followMarginUsed = 0.0
        followCredit = "0.0"
        equity = 0.0
        balance = 0.0
        credit = 0.0
        freeMargin = 0.0
        margin = 0.0
        followBalance = 0.0
        followInvestmentAmount = "0"
        followTotalHistoryProfit = 0.0
        closeProfit = 0.0
        wholeHistoryProfit = 0.0
        followEquity = 0.0
        followFloatingPl = 0.0
        marginCall = null
        marginStopOut = null
    }
}
