/*
 * Holds one partial-close record of a trade, with every price, amount, time and id kept as a
 * nullable string; isExpand carries only UI state.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class PartyCloseItemBean(
    var closedVolume: String? = null,
    var closePnl: String? = null,
    var closeNetPnl: String? = null,
    var closeTime: String? = null,
    var closePrice: String? = null,
    var commission: String? = null,
    var swap: String? = null,
    var tradeDealId: String? = null,

    // partClose const value: true
    var partClose: Boolean? = true,

    // 用户交互的逻辑字段
    var isExpand: Boolean = false
)
