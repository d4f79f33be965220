/*
 * Holds ready-to-show text for the header of a position history detail view, mostly as label and
 * value pairs; the SpannedString fields carry styled text, buyBackgroundColor is a plain Int, and
 * only volValueInt may be null.
 */
package cn.com.torrovo.history.data

import android.text.SpannedString
import androidx.annotation.Keep

@Keep
data class HistoryPositionDetailUIHeader(
    val buy: String = "",
    val buyBackgroundColor: Int = 0,
    val symbol: String = "",
    val coinName: String = "",
    val orderId: String = "",
    val partially: SpannedString = SpannedString(""),
    val volLabel: String = "",
    val volValueInt: String? = null,
    val volValue: String = "",
    val closingPnlLabel: String = "",
    val closingPnlValue: SpannedString = SpannedString(""),
    val netLabel: String = "",
    val netValue: SpannedString = SpannedString(""),
    val closePriceLabel: String = "",
    val closePriceValue: String = "",
    val commissionLabel: String = "",
    val commissionValue: String = "",
    val openTimeLabel: String = "",
    val openTimeValue: String = "",
    val closeTimeLabel: String = "",
    val closeTimeValue: String = "",
    val closeDetails: String = "",
    val closePrice: String = "",
    val orderType: String = "",
    val closeTime: String = "",
)
