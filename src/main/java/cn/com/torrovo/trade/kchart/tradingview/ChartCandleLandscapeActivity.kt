/*
 * Adds one thing to the shared landscape chart screen after the parent's view setup: binding.f is
 * shown only when AppConfig enables the landscape toolbar, and is otherwise GONE so it takes no
 * space.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.trade.model.ChartLandscapeModel
import unnamed.ActivityChartCandleLandscapeBinding
import unnamed.AppConfig

class ChartCandleLandscapeActivity : ChartCandleLandscapeActivityMain<ActivityChartCandleLandscapeBinding, ChartLandscapeModel>() {

    private val downColorRes by lazy { R.color.common_down_color }

    override fun initView() {
        super.initView()

        binding.f.visibility =
            if (AppConfig.isLandscapeToolbarEnabled()) View.VISIBLE else View.GONE
    }
}
