package cn.com.torrovo.ui.order

import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.trade.fragment.order.OpenTradesFragment
import cn.com.torrovo.trade.fragment.order.PendingOrderFragment
import cn.com.torrovo.trade.viewmodel.OrderThemeViewModel
import org.json.JSONObject
import unnamed.FragmentOrderThemeBinding
import unnamed.IndicatorStyle
import unnamed.SensorsTracker
import unnamed.TabHelper

/**
 * 订单页：持仓单与挂单两个标签页
 */
open class OrderThemeFragmentMain<VB : ViewBinding, VM : OrderThemeViewModel> : BaseMvvmFragment<VB, VM>() {

    private val orderThemeViewModel: OrderThemeViewModel
        get() = getViewModel() as OrderThemeViewModel

    override fun initView() {
        setupTabs()
        SensorsTracker.track(
            "App_TabPage_View",
            JSONObject().apply { put("tab_name_sa", "Trades") })
    }

    private fun setupTabs() {
        val pageBinding = binding as FragmentOrderThemeBinding
        // The lists live in the view model, so a recreated view reuses the same pages; they are
        // cleared first so that a repeated setup does not add them twice.
        orderThemeViewModel.fragmentList.clear()
        orderThemeViewModel.fragmentList.add(OpenTradesFragment())
        orderThemeViewModel.fragmentList.add(PendingOrderFragment.newInstance(null))
        orderThemeViewModel.titleList.clear()
        orderThemeViewModel.titleList.add(getString(R.string.positions))
        orderThemeViewModel.titleList.add(getString(R.string.pending_orders))

        TabHelper.setupViewPager(
            pageBinding.viewPager,
            orderThemeViewModel.fragmentList,
            orderThemeViewModel.titleList,
            childFragmentManager,
            this
        )
        TabHelper.bindTabLayout(
            pageBinding.tabLayout,
            pageBinding.viewPager,
            orderThemeViewModel.titleList,
            IndicatorStyle.LINE_INDICATOR
        )
    }

    override fun onResume() {
        super.onResume()
        orderThemeViewModel.isPaused = false
    }

    override fun onPause() {
        super.onPause()
        orderThemeViewModel.isPaused = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        orderThemeViewModel.isHidden = hidden
    }
}
