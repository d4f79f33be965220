package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The business data of a socket message; tradeTime holds the open or closed state of each market.
 */
@Keep
data class SocketDataBean(
    val tradeTime: List<MarketCloseData> = emptyList(),
)
