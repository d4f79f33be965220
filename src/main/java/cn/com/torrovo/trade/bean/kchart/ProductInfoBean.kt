package cn.com.torrovo.trade.bean.kchart

import androidx.annotation.Keep

/**
 * The contract details of a symbol, shown as they come.
 */
@Keep
data class ProductInfoBean(
    var gtc: String? = null,
    var marginLock: String? = null,
    var swapMode: String? = null,
    var swapBuy: String? = null,
    var swapSell: String? = null,
    var swap: String? = null,
)
