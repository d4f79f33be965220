package cn.com.torrovo.ui.order

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.history.ui.HistoryPositionFragment
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.trade.activity.TradeSettingActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.com.torrovo.trade.fragment.order.OpenTradesFragment
import cn.com.torrovo.trade.fragment.order.PendingOrderFragment
import cn.com.torrovo.trade.view.OpenOrderView
import cn.com.torrovo.trade.viewmodel.OrderThemeViewModel
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import org.json.JSONObject
import unnamed.AccountSessionManager
import unnamed.EventBusSubscriber
import unnamed.FragmentOrderThemeBinding
import unnamed.IndicatorStyle
import unnamed.SensorsTracker
import unnamed.TabHelper
import unnamed.UserSession

/**
 * Puts the order ticket into [container] of a Trade tab. The ticket needs a MainActivity
 * (OpenOrderViewMain casts its context to it), the page's host in the app; it shows the
 * activity-scoped model that OrderViewModel.openOrder fills, and sends a copy-trading account's
 * orders through the strategy trade API.
 */
internal fun Fragment.addOrderTicket(container: FrameLayout) {
    (activity as? MainActivity)?.let { main ->
        container.addView(OpenOrderView(main).apply {
            initOpenOrderView(ViewModelProvider(main)[OrderViewModel::class.java])
            // The ticket's quote, free margin and max open follow the account's data on the pages' refresh ticks.
            val refresh = object : EventBusSubscriber { override fun refreshData() = this@apply.refreshData() }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = AccountSessionManager.getInstance().register(refresh)
                override fun onViewDetachedFromWindow(v: View) = AccountSessionManager.getInstance().unregister(refresh)
            })
        })
    }
}

/**
 * 订单页：持仓单、挂单与历史持仓三个标签页
 */
open class OrderThemeFragmentMain<VB : ViewBinding, VM : OrderThemeViewModel> : BaseMvvmFragment<VB, VM>() {

    private val orderThemeViewModel: OrderThemeViewModel
        get() = getViewModel() as OrderThemeViewModel

    override fun initView() {
        (binding as FragmentOrderThemeBinding).tradeTitleView.setAccountId(UserSession.getAccountNo())
        (binding as FragmentOrderThemeBinding).tradeTitleView.setOnSettingClick {
            startActivity(Intent(requireContext(), TradeSettingActivity::class.java))
        }
        addOrderTicket((binding as FragmentOrderThemeBinding).flOpenOrder)
        setupTabs()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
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
        orderThemeViewModel.fragmentList.add(HistoryPositionFragment())
        orderThemeViewModel.titleList.clear()
        orderThemeViewModel.titleList.add(getString(R.string.positions))
        orderThemeViewModel.titleList.add(getString(R.string.pending_orders))
        orderThemeViewModel.titleList.add(getString(R.string.position_history))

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

    /** The ticket and the order lists ask for the positions, pending orders or history page (as the copy-trading Trade tab does). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(event: StickyEvent) {
        val page = when (event.tag) {
            "main_show_orders_item_open" -> 0
            "main_show_orders_item_pending" -> 1
            "main_show_orders_item_history" -> 2
            else -> return
        }
        val pager = (binding as FragmentOrderThemeBinding).viewPager
        pager.post { pager.setCurrentItem(page, false) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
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
