package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The closed deals that made a loss.
 */
@Keep
data class TradeLossHistoryBean(
    var data: List<TradeData>? = null
) : BaseBean() {
    /**
     * One losing deal; dealAction is "DealBuy" or "DealSell". checkState marks the deal picked
     * for the coupon.
     */
    @Keep
    data class TradeData(
        var dealAction: String? = null,
        var positionId: String? = null,
        var symbol: String? = null,
        var volume: String? = null,
        var profit: String? = null,
        var closeTime: String? = null,
        var checkState: Boolean = false,
    )
}
