package unnamed

import cn.com.torrovo.R

/**
 * The copy-trading strategy rows of the signal provider, followed-strategies and chart pages;
 * high risk levels and losses show in red.
 */
class StrategyListAdapter : StrategyAdapter() {
    override fun getHighRiskColor(): Int = R.color.cf44040
}
