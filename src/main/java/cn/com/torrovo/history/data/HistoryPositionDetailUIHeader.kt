package cn.com.torrovo.history.data

import android.text.SpannedString
import androidx.annotation.Keep

@Keep
data class HistoryPositionDetailUIHeader(
    val orderType: String = "",
    val orderTypeBackGroundColorInt: Int = 0,
    val symbol: String = "",
    val baseSymbol: String = "",
    val orderId: String = "",
    val orderStatus: SpannedString = SpannedString(""),
    val closedVolumeTitle: String = "",
    val volume: String = "",
    val closedVolume: String = "",
    val closingPnlTitle: String = "",
    val closingPnl: SpannedString = SpannedString(""),
    val netPnlTitle: String = "",
    val netPnl: SpannedString = SpannedString(""),
    val avgClosePriceTitle: String = "",
    val avgClosePrice: String = "",
    val chargesTitle: String = "",
    val charge: String = "",
    val openedTimeTitle: String = "",
    val openedTime: String = "",
    val closedTimeTitle: String = "",
    val closedTime: String = "",
    val detailsTitle: String = "",
    val openPrice: String = "",
    val cmd: String = "",
    val closeTimeLong: String = "",
)
