package cn.com.torrovo.data.ib

import androidx.annotation.Keep

/**
 * Trade count, percentage and name, each nullable and null by default.
 */
@Keep
data class TradeObj(
    var trades: Double? = null,
    var tradesPercent: Double? = null,
    var name: String? = null
)
