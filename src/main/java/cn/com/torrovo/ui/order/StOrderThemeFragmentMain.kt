/*
 * Builds the orders screen as two ViewPager tabs, copy trading and manual trading, with a
 * line-indicator tab layout. onRestoreData registers on EventBus and fills tabTitles before
 * initView wires the title bar, order ticket, pager and lifecycle observers. Sticky events select
 * a tab by tag and post the switch to the pager. A manual-trading request that arrives before the
 * pager has an adapter is kept in pendingTabIndex until setupViewPager applies it. onDestroy
 * unregisters from EventBus.
 */
package cn.com.torrovo.ui.order

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.trade.activity.TradeSettingActivity
import cn.com.torrovo.trade.st.fragment.StCopyTradingFragment
import cn.com.torrovo.trade.st.fragment.StManualTradingFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AmountFormatter
import unnamed.FragmentStOrderThemeBinding
import unnamed.IndicatorStyle
import unnamed.ObserverHolder
import unnamed.OrdersTabHelper
import unnamed.SensorsTracker
import unnamed.TabHelper
import unnamed.TabLayoutMediatorHelper
import unnamed.UserSession

/**
 * 订单页：跟单交易与手动交易两个标签页
 */
open class StOrderThemeFragmentMain : BaseMvvmBindingFragment<FragmentStOrderThemeBinding>() {

    private var tabLayoutMediator: TabLayoutMediatorHelper? = null
    private var ordersTabHelper: OrdersTabHelper? = null
    /**
     * -1 means no tab switch is waiting; any other value is a page index that is applied once and
     * then reset.
     */
    private var pendingTabIndex = -1

    // 延迟初始化Fragment列表
    private val fragments = lazy { createFragments() }

    /**
     * List order fixes the page indices: copy trading is page 0 and manual trading is page 1, the
     * same order in which onRestoreData adds the titles.
     */
    private fun createFragments() = arrayListOf<Fragment>(
        StCopyTradingFragment(),
        StManualTradingFragment()
    )

    /**
     * The lazy delegate creates the list on first access, so later calls return the same fragment
     * instances.
     */
    private fun getFragments(): ArrayList<Fragment> = fragments.value

    /**
     * Filled in onRestoreData; its indices line up with getFragments, and the scroll helpers
     * search it by string to find a page index.
     */
    val tabTitles = ArrayList<String>()

    // 观察者持有者
    private val observerHolder = lazy { createObserverHolder() }

    fun createObserverHolder(): ObserverHolder {
        return ObserverHolder(this)
    }

    private fun getObserverHolder(): ObserverHolder = observerHolder.value

    /**
     * Registering here lets EventBus deliver an already posted sticky event at once.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        EventBus.getDefault().register(this)

        tabTitles.add(getString(R.string.copy_trading))
        tabTitles.add(getString(R.string.manual_trading))
    }

    /**
     * The pager is set up, and any pending tab applied, before the observers are attached; a
     * tab-page view with tab name Trades is tracked last.
     */
    override fun initView() {
        binding.tradeTitleView.setAccountId(UserSession.getAccountNo())
        binding.tradeTitleView.setOnSettingClick { startActivity(Intent(requireContext(), TradeSettingActivity::class.java)) }
        addOrderTicket(binding.flOpenOrder)
        setupViewPager()
        bindLifecycleObservers()
        SensorsTracker.track(
            "App_TabPage_View",
            JSONObject().apply { put("tab_name_sa", "Trades") })
    }

    /**
     * 设置ViewPager
     */
    private fun setupViewPager() {
        // 绑定ViewPager和Fragment
        TabHelper.setupViewPager(
            viewPager = binding.viewPager,
            fragments = getFragments(),
            titles = tabTitles,
            fragmentManager = childFragmentManager,
            lifecycleOwner = this
        )

        // 绑定指示器
        TabHelper.bindTabLayout(
            tabLayout = binding.tabLayout,
            viewPager = binding.viewPager,
            titles = tabTitles,
            indicatorStyle = IndicatorStyle.LINE_INDICATOR
        )

        AmountFormatter.configure(
            viewPager = binding.viewPager
        )

        // 如果有待处理的跳转，执行
        if (pendingTabIndex != -1) {
            // Applies a request that came in before the adapter existed; false switches without
            // animation, and the reset to -1 stops it from being applied again.
            binding.viewPager.setCurrentItem(pendingTabIndex, false)
            pendingTabIndex = -1
        }

    }

    /**
     * 绑定生命周期观察者
     */
    private fun bindLifecycleObservers() {
        // Both helpers receive this fragment and its binding, and each is kept in a field as well
        // as added to the observer holder.
        tabLayoutMediator = TabLayoutMediatorHelper(this, binding)
        getObserverHolder().addObserver(tabLayoutMediator!!)

        ordersTabHelper = OrdersTabHelper(this, binding, requireContext())
        getObserverHolder().addObserver(ordersTabHelper!!)
    }

    /**
     * 滚动到 CopyTrading 选项卡
     */
    private fun StOrderThemeFragmentMain.scrollToCopyTrading(main: StOrderThemeFragmentMain) {
        val viewPager = main.binding.viewPager
        // With the titles from onRestoreData this resolves to 0; a title that matches nothing
        // gives -1.
        val copyTradingIndex =
            tabTitles.indexOfFirst { it == getString(R.string.copy_trading) }
        // Unlike the manual case, this sets the page directly, with the default smooth scroll and
        // no pending fallback.
        viewPager.currentItem = copyTradingIndex
    }


    /**
     * 滚动到 ManualTrading 选项卡
     */
    private fun StOrderThemeFragmentMain.scrollToManualTrading(main: StOrderThemeFragmentMain) {
        // 获取 ManualTrading 的索引位置
        val manualTradingIndex: Int = tabTitles.indexOfFirst {
            // With the titles from onRestoreData this resolves to 1; when context is null the
            // comparison is against null and the index is -1.
            it == context?.getString(R.string.manual_trading)
        }

        // Stored first so that, if the pager has no adapter yet, setupViewPager picks the index up
        // later.
        pendingTabIndex = manualTradingIndex

        // 直接跳转到指定 Tab
        if (main.binding.viewPager.adapter != null) {
            main.binding.viewPager.setCurrentItem(pendingTabIndex, false)
            pendingTabIndex = -1
        }
    }

    /**
     * 粘性事件处理函数，用于处理来自不同界面的跳转请求
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(event: StickyEvent) {
        // Tags are matched as exact strings and any other tag is ignored: four order-list tags go
        // to manual trading and three strategy tags go to copy trading.
        when (event.tag) {
            "main_show_orders_item_history",
            "main_show_orders_item_open",
            "open_order",
            "main_show_orders_item_pending",
                -> {
                // Posting delays the switch until the pager's message queue runs it; inside the
                // lambda, this is the fragment.
                binding.viewPager.post {
                    scrollToManualTrading(this)
                }
            }

            "main_show_orders_item_strategy_pending_review",
            "main_show_orders_item_strategy_open",
            "main_show_orders_item_strategy_rejected",
                -> {
                binding.viewPager.post {
                    scrollToCopyTrading(this)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onRestoreData; after it, no further StickyEvent reaches
        // this fragment.
        EventBus.getDefault().unregister(this)
    }
}
