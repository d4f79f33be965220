/*
 * Holds one strategy entry as a mutable data class where every field has a default, so an instance
 * can be built empty and filled field by field. Rates are stored as strings, each in a pair with
 * and without a UI suffix, and timePointList holds the chart points.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * Keep stops code-shrinking tools from removing or renaming this class and its members, so the
 * field names stay as declared.
 */
@Keep
data class StrategyMostCopied(
    var stUserId: String? = null,
    var strategyId: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var months: Int = 0,
    var returnRate: String? = null,
    var returnRateUI: String? = null,
    var winRate: String? = null,
    var winRateUI: String? = null,
    var riskBandLevel: String? = null,
    var comments: String? = null,
    var copiers: Int = 0,
    var profitShareRatio: String? = null,
    var tradeAccountNo: String? = null,
    var timePointList: MutableList<StrategyChartData>? = null,
    var followerStatus: Boolean? = null,  //是否未跟单
    var portfolioId: String? = null,
    var followRequestId: String? = null,  //上次跟单请求ID
    var pendingApplyApproval: Boolean? = null,    //true待审批 false不限制申请
    var offerId: String? = null
)
