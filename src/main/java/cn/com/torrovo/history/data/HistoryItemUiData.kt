/*
 * Holds the display-ready values for one history entry, pairing each label string with its
 * formatted value, and using styled text for the close price and both profit-and-loss figures.
 * Every field has a default, so callers set only what they have.
 */
package cn.com.torrovo.history.data

import android.text.SpannedString

import androidx.annotation.Keep

@Keep
data class HistoryItemUiData(
    val type: String = "",
    val typeColor: Int = 0,
    val symbol: String? = null,
    val showSymbol: String? = null,
    val orderId: String? = null,
    val positionId: String? = null,
    val closePositionPriceSpan: SpannedString = SpannedString(""),
    val closingPnlLabel: String = "",
    val closingPnl: SpannedString = SpannedString(""),
    val netPnlLabel: String = "",
    val netPnl: SpannedString = SpannedString(""),
    val volLabel: String = "",
    val volValue: String = "",
    val vol: String? = null,
    val entryPriceLabel: String = "",
    val entryPrice: String? = null,
    val chargesLabel: String = "",
    val chargesValue: String = "",
    val avgClosePriceLabel: String = "",
    val closePrice: String? = null,
    val openTimeLabel: String = "",
    val openTimeValue: String = "",
    val closeTimeLabel: String = "",
    val closeTimeValue: String = "",
    val openTimeLong: String? = null,
    val closeTimeLong: String? = null,
    val orderType:String = "",
    val openOrigin:String? = null,
    val lastCloseOrderId:String? = null,
    val isRecentlyCOD:String? = null,
) {}
