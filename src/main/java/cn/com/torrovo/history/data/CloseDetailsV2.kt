/*
 * Holds one close record like CloseDetails, adding a raw close time and a net profit or loss
 * beside the gross one, all as nullable strings.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

@Keep
data class CloseDetailsV2(
    var closeTimeStr: String? = "",
    var closeTime: String? = "",
    var closeVolume: String?, // 平仓体积
    var closePrice: String?, // 平仓价格
    val commission: String? = "", // 手续费
    val swap: String? = "", // 库存费
    var closedPnl: String?, // 平仓盈亏
    var closeNetPnl: String?, // 平仓净盈亏
    var comment: String?,
    var reason: String?,
    var conditions: String?,
)
