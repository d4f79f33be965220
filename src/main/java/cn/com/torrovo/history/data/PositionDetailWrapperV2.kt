package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * A closed position with its close rows. orderType 0 is a buy; partialClose 1 means partly closed.
 */
@Keep
data class PositionDetailWrapperV2(
    val positionId: String? = null,
    val orderType: Int? = null,
    val symbol: String? = null,
    val baseSymbol: String? = null,
    val partialClose: Int? = null,
    val closeVolume: String? = null,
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
    var closeDetailsExtends: List<CloseDetailsV2>? = null,
)
