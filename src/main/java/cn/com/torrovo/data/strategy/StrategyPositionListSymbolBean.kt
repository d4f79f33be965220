/*
 * Holds one symbol's position row; only baseSymbol is var and can be reassigned.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyPositionListSymbolBean (
    val symbol: String?,
    var baseSymbol: String?,
    val tradeAction: String?,
    val dailyChange: String?,
    val pnl: String?
)
