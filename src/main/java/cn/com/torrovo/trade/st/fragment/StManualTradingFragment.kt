/*
 * Shows the account's manual trades in a two-page pager, open positions and pending orders, with a
 * line-indicator tab bar bound to it.
 */
package cn.com.torrovo.trade.st.fragment

import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.trade.fragment.order.OpenTradesFragment
import cn.com.torrovo.trade.fragment.order.PendingOrderFragment
import unnamed.FragmentStManualTradingBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

/**
 * The manual-trading tab of the trades page of a copy-trading account: its own open positions and
 * pending orders.
 */
class StManualTradingFragment : BaseMvvmBindingFragment<FragmentStManualTradingBinding>() {

    private val fragments = arrayListOf<Fragment>()
    private val tabTitles = arrayListOf<String>()

    override fun initView() {
        // The lists are fields that outlive the view, so both are cleared first; otherwise a
        // recreated view would get four pages and four titles.
        fragments.clear()
        fragments.add(OpenTradesFragment())
        fragments.add(PendingOrderFragment.newInstance(null))
        tabTitles.clear()
        tabTitles.add(getString(R.string.positions))
        tabTitles.add(getString(R.string.pending_orders))
        TabHelper.setupViewPager(binding.viewPager, fragments, tabTitles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, tabTitles, IndicatorStyle.LINE_INDICATOR)
    }
}
