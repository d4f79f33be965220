package com.github.zaldavex.kchartlib.data

import androidx.annotation.Keep

/**
 * The open position that the chart marks with its open-price, take-profit and stop-loss lines.
 * A takeProfit or stopLoss of 0 means none is set.
 */
@Keep
data class OrderData(
    val volume: String,
    val orderId: String,
    val isBuy: Boolean,
    val openPrice: Float,
    val takeProfit: Float,
    val stopLoss: Float,
    val orderType: String?,
    /** The position's profit, formatted for the label. */
    val profitUI: String,
    val currencyType: String
)
