package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * SOCKET Records 数据
 * 账户资金数据 SOCKET
 * 持仓订单数据 SOCKET
 * 历史订单数据 SOCKET
 */
@Keep
class SocketRecord (

    // 订单
    val TradeRecord: SocketTradeRecord,
    // 借贷
    val type: Int,
    val cmd: String?=null,
    val price: String?=null,
    val symbol: String?=null,
    var baseSymbol: String?=null,
    val volume: String?=null,
    // 资金
    val UserRecord: SocketUserRecord
)
