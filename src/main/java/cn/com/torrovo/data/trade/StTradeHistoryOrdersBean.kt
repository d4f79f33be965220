package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import java.io.Serializable

/**
 * The closed deals of a copy-trading portfolio.
 */
@Keep
data class StTradeHistoryOrdersBean(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var list: List<PortfolioDealsData>? = null,
    ) {
        /**
         * One closed deal. dealAction is "DealBuy" or "DealSell"; amounts are numbers sent as
         * strings. Passed to the details page as a Serializable extra.
         */
        @Keep
        data class PortfolioDealsData(
            var positionId: String? = null,
            var portfolioId: String? = null,
            var symbol: String? = null,
            var baseSymbol: String? = null,
            var dealAction: String? = null,
            var profit: String? = null,
            var closedNetPnl: String? = null,
            var closedVolume: String? = null,
            var openPrice: String? = null,
            var closePrice: String? = null,
            var commission: String? = null,
            var storage: String? = null,
            var openTimeMT4: String? = null,
            var closeTimeMT4: String? = null,
        ) : Serializable
    }
}
