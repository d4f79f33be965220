package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * The closed position to load the details of (copy-trading accounts), sent as the JSON body.
 */
@Keep
data class HistoryDetailRequestParams(
    val orderId: String = "",
    val closeOrderId: String = "",
    val openTime: String = "",
    val closeTime: String = "",
)
