package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * Whether a symbol's market is open; marketClose "0" means closed.
 */
@Keep
data class MarketCloseData(
    val marketClose: String? = null,
    val symbol: String? = null,
)
