package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * One closed position. orderType 0 is a buy; partialClose 1 means partly closed; amounts are
 * numbers sent as strings.
 */
@Keep
data class HistoryItemDataV2(
    val orderId: String? = null,
    val positionId: String? = null,
    val orderType: Int? = null,
    val symbol: String? = null,
    val baseSymbol: String? = null,
    val partialClose: Int? = null,
    val profit: String? = null,
    val totalProfit: String? = null,
    val closeVolume: String? = null,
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
    val lastCloseOrderId: String? = null,
)
