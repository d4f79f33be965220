package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * Profit sharing of one copied strategy. settlementFrequency: 1 daily, 2 weekly, 3 monthly.
 */
@Keep
data class StFollowerStrategyPortfolioData(
    var netProfit: String? = null,
    var totalSharedProfit: String? = null,
    var lastTotalProfit: String? = null,
    var profitShareRatioPercentage: String? = null,
    var settlementFrequency: Int? = null,
)
