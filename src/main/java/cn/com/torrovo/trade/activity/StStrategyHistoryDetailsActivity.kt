/*
 * Shows strategy history details through StStrategyHistoryDetailsActivityMain, supplying only the
 * loss color and background resources.
 */
package cn.com.torrovo.trade.activity

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.StTradeHistoryOrdersBean
import cn.com.torrovo.trade.model.PositionDetailsViewModel
import unnamed.ActivityBinding

class StStrategyHistoryDetailsActivity :
    StStrategyHistoryDetailsActivityMain<ActivityBinding, PositionDetailsViewModel>() {

    companion object {
        /**
         * Hands off to the base class's start, which receives the deal data.
         */
        fun start(context: Context, data: StTradeHistoryOrdersBean.Data.PortfolioDealsData) {
            StStrategyHistoryDetailsActivityMain.start(context, data)
        }
    }
    /**
     * Resolved once on first use and then cached; the two getters return these resource ids.
     */
    private val colorRes by lazy {
        lossColorRes()
    }

    private val backgroundRes by lazy {
        lossBackgroundRes()
    }

    private fun lossColorRes(): Int {
        return R.color.cf44040
    }

    private fun lossBackgroundRes(): Int {
        return R.drawable.shape_c1ff44040_r100
    }

    override fun getLossColor(): Int {
        return colorRes
    }
    override fun getLossBackground(): Int {
        return backgroundRes
    }
}
