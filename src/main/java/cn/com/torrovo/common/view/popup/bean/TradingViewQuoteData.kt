package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

/**
 * A quote pushed to the TradingView chart: ask and bid, the day's change and the quote's time.
 */
@Keep
data class TradingViewQuoteData(
    val ask: Float,
    val bid: Float,
    val diff: Float,
    val lasttime: String,
    val symbol: String
)
