package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

/**
 * One line drawn on the TradingView chart: an order's open, take-profit or stop-loss line, or a
 * price line from the settings. [lineType] is "open", "profit", "loss", "ask" or "bid"; [status]
 * 1 shows it, 0 hides it.
 */
@Keep
data class LineItem(
    val orderId: String,
    val price: Double,
    val volume: Double,
    val tradeType: String,
    val lineType: String,
    val title: String,
    val status: Int,
    val profit: String = ""
)
