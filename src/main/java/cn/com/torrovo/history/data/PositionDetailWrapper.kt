package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * A closed position of a copy-trading account with its close rows. cmd 0 is a buy.
 */
@Keep
data class PositionDetailWrapper(
    val order: String? = null,
    val cmd: Int? = null,
    val symbol: String? = null,
    val baseSymbol: String? = null,
    val partClose: Boolean = false,
    val volume: String? = null,
    val totalVolume: String? = null,
    val closedPnl: String? = null,
    val closedNetPnl: String? = null,
    val avgClosePrice: String? = null,
    val openPrice: String? = null,
    val commission: String? = null,
    val swap: String? = null,
    val openTimeStr: String? = null,
    val closeTimeStr: String? = null,
    val closeTime: String? = null,
    val closeDetails: List<CloseDetails>? = null,
)
