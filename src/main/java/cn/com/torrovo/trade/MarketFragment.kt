/*
 * Builds the Markets tab's pager: a watchlist tab for logged-in users, an "All" tab, then one tab
 * per product group from ProductListStore. The fragment listens on EventBus from onCreate to
 * onDestroy, and it rebuilds every tab when the product data arrives, the account switches, the
 * user logs out or the group changes, as long as a view exists.
 */
package cn.com.torrovo.trade

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.trade.activity.SearchProductActivity
import cn.com.torrovo.trade.fragment.market.MarketAllItemFragment
import cn.com.torrovo.trade.fragment.market.MarketItemFragment
import cn.com.torrovo.trade.fragment.market.MarketsChildWatchlistFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentMarketBinding
import unnamed.IndicatorStyle
import unnamed.ProductListStore
import unnamed.TabHelper
import unnamed.UserSession
import unnamed.ifNull

/**
 * Markets tab: the watchlist (logged in only), all symbols, then one tab per product group of
 * ProductListStore. The tabs are rebuilt when the product groups or the account change.
 */
class MarketFragment : BaseMvvmBindingFragment<FragmentMarketBinding>() {

    private val fragments = arrayListOf<Fragment>()
    private val tabTitles = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        setupTabs()
    }

    override fun initListener() {
        super.initListener()
        binding.ivProductSearch.setOnClickListener {
            startActivity(Intent(requireContext(), SearchProductActivity::class.java))
        }
    }

    /**
     * With a logged-in user and two product groups, this builds four tabs: watchlist, All, group 0
     * and group 1. Each MarketItemFragment gets its group's index, not its tab position.
     */
    private fun setupTabs() {
        fragments.clear()
        tabTitles.clear()
        if (UserSession.isLoggedIn()) {
            fragments += MarketsChildWatchlistFragment()
            tabTitles += getString(R.string.watchlist)
        }
        fragments += MarketAllItemFragment()
        tabTitles += getString(R.string.all)
        // MarketItemFragment takes the index of its group in ProductListStore.productGroups.
        ProductListStore.productGroups.forEachIndexed { index, group ->
            fragments += MarketItemFragment.newInstance(index)
            tabTitles += ProductListStore.translateCategory(requireContext(), group.groupName.ifNull())
        }
        TabHelper.setupViewPager(binding.viewPager, fragments, tabTitles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, tabTitles, indicatorStyle = IndicatorStyle.TEXT)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        when (msg) {
            "data_success_goods", "switch_account", "after_logout_reset", "login_error_change_of_group" -> {
                // The subscription outlives the view (for example between onDestroyView and
                // onDestroy), so the tabs are rebuilt only while a view exists.
                if (view != null) setupTabs()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
