/*
 * Holds the details of one closed position as nullable strings: volume, close price, closed profit
 * or loss, fees, and the close reason.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

@Keep
data class CloseDetails(
    var closeTimeStr: String? = "",
    var volume: String?,
    var closePrice: String?, // 平仓价格
    var closedPnl: String?, // 平仓盈亏
    val commission: String? = "", // 手续费
    val swap: String? = "", // 库存费
    var reason: String?,
    var comment: String?,
    var conditions: String?,
)
