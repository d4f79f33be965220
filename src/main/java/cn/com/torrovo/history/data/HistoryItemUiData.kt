package cn.com.torrovo.history.data

import android.text.SpannedString

import androidx.annotation.Keep

@Keep
data class HistoryItemUiData(
    val orderType: String = "",
    val orderTypeBackGroundColorInt: Int = 0,
    val symbol: String = "",
    val baseSymbol: String = "",
    val orderId: String = "",
    val positionId: String = "",
    val orderStatus: SpannedString = SpannedString(""),
    val closingPnlTitle: String = "",
    val closingPnl: SpannedString = SpannedString(""),
    val netPnlTitle: String = "",
    val netPnl: SpannedString = SpannedString(""),
    val closedVolume: String = "",
    val closedTotalVolumeTitle: String = "",
    val closedTotalVolume: String = "",
    val volume: String = "",
    val entryPriceTitle: String = "",
    val entryPrice: String = "",
    val chargesSwapTitle: String = "",
    val chargesSwap: String = "",
    val avgClosePriceTitle: String = "",
    val avgClosePrice: String = "",
    val openedTimeTitle: String = "",
    val openedTime: String = "",
    val closedTimeTitle: String = "",
    val closedTime: String = "",
    val openTimeLong: String = "",
    val closeTimeLong: String = "",
    val cmd:String = "",
    val openPrice:String = "",
    val lastCloseOrderId:String = "",
    val recentlyCloseOrder:String = "",
) {}
