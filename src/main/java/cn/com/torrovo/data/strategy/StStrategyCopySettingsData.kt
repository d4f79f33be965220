package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * The copy settings of a followed strategy. copyMode is "FORMULA", "FIXED_MAGNIFICATION" or
 * "FIXED_VOLUME"; the percentages are numbers sent as strings.
 */
@Keep
data class StStrategyCopySettingsData(
    var copyMode: String? = null,
    var copyModeValue: String? = null,
    var stopLossPercentage: String? = null,
    var takeProfitPercentage: String? = null,
    var minVolRoundup: Boolean? = null,
    var copyExistingPositions: Boolean? = null,
    var nickname: String? = null,
    var strategyNo: String? = null,
    var avatar: String? = null,
    var strategyId: String? = null,
    // The times are epoch milliseconds sent as strings.
    var copyTime: String? = null,
    var stopTime: String? = null,
    var applyTime: String? = null,
    var reviewDeadline: String? = null,
    var rejectedTime: String? = null,
    var minFollowVolume: Double? = null,
    var settlementFrequency: Int? = null,
    var eligibleFundLevel: String? = null,
    var isProfitShieldStrategy: Boolean? = null,
    var minCurrencyFollowingAmount: String? = null,
)
