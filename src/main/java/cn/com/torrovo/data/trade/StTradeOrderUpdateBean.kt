/*
 * Wraps a single order update in data and extends BaseBean; Data carries the order's identity,
 * prices, times, stop levels and state.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StTradeOrderUpdateBean(
    val data: Data?
) : BaseBean() {
    /**
     * Prices, volume, profit and storage arrive as strings, while times, digits and expiration are
     * doubles; all may be null.
     */
    @Keep
    data class Data(
        val accountId: String?,
        val closePrice: String?,
        val closeTime: Double?,
        val comment: String?,
        val digits: Double?,
        val expiration: Double?,
        val id: String?,
        val openPrice: String?,
        val openTime: Double?,
        val orderState: String?,
        val portfolioId: String?,
        val priceOrder: String?,
        val profit: String?,
        val stopLoss: String?,
        val storage: String?,
        val symbol: String?,
        val takeProfit: String?,
        val tradeAction: String?,
        val volume: String?
    )
}
