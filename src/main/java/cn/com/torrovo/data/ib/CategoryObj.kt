package cn.com.torrovo.data.ib

import androidx.annotation.Keep

/**
 * A strategy's trade figures for its share card; offLine true means the strategy is inactive.
 */
@Keep
data class CategoryObj(
    var offLine: Boolean? = null,
    var totalTrades: String? = null,
    var profitableTradesPercent: String? = null,
)
