package cn.com.torrovo.data.trade

import androidx.annotation.Keep

/**
 * Amounts arrive as nullable strings; list may be null rather than empty.
 */
@Keep
data class OrderHistoryObj(
    val closedPnl: String?,//平仓盈亏
    val closedNetPnl: String?,// 平仓净盈亏
    val deposit: String?,// 存款
    val credit: String?,// 信用积分
    var list: MutableList<OrderHistoryData>? = null,//交易历史列表
    val withdraw: String?// 提现
)
