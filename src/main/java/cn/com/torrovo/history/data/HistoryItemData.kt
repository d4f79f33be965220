package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * One closed position of a copy-trading account. cmd 0 is a buy; amounts are numbers sent as
 * strings.
 */
@Keep
data class HistoryItemData(
    val order: String? = null,
    val cmd: Int? = null,
    val symbol: String? = null,
    val baseSymbol: String? = null,
    val partClose: Boolean = false,
    val profit: String? = null,
    val totalProfit: String? = null,
    val volume: String? = null,
    val totalVolume: String? = null,
    val openPrice: String? = null,
    val closePrice: String? = null,
    val commission: String? = null,
    val swap: String? = null,
    val openTime: String? = null,
    val closeTime: String? = null,
    val openTimeStr: String? = null,
    val closeTimeStr: String? = null,
    val recentlyCloseOrderDeal: String? = null,
)
