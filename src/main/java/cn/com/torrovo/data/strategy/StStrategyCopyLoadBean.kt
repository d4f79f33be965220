/*
 * Holds the values for one strategy and the terms for following it, such as minimum follow
 * amounts, leverage, stop-loss and take-profit percentages and level texts, as a mutable data
 * class with no behavior of its own.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StStrategyCopyLoadBean(
    var strategyId: String? = null,
    var strategyNo: String? = null,
    var avatar: String? = null,
    var offLine: Boolean? = null,
    var strategyName: String? = null,
    var returnRate: Double? = null,

    var profitSharePercentage: Double? = null,
    var settlementCycle: Int? = null,
    var accountId: String? = null,
    var currency: String? = null,
    var minFollowAmount: Double? = null,
    var minLotsRatioPerOrder: Double? = null,
    var minFollowVolume: Double? = null,
    var minFollowMultiplier: Double? = null,
    var balance: Double? = null,
    var nickname: String? = null,
    var requireReview: Boolean? = null,
    var totalInvestment: Double? = null,

    var minVolRoundup: Boolean? = null,
    var settlementFrequency: Int? = null,
    var copyMode: String? = null,
    var copyModeValue: String? = null,

    var stopLossPercentage: Double? = null,
    var takeProfitPercentage: Double? = null,
    var stopLossDefaultPercentage: String? = null,
    var accountLeverage: String? = null,
    var strategyLeverage: String? = null,
    var slippageProtection: Boolean? = null,
    var slippageProtectionStatus: Boolean? = null,
    var followLimit: String? = null,
    var isProfitShieldStrategy: Boolean? = null,
    var lossCoverPercentage: String? = null,
    //当前用户的身份等级
    var eligibleFundLevel: String? = null,
    var offerId: String? = null,
    var userId: String? = null,
    //下一个身份等级
    var nextLevel: String? = null,
    //中间的Title
    var titleString: String? = null,
    //下面的描述
    var descriptionString: String? = null,
) {

}
