/*
 * Builds a four-page pager of copy-trading lists, three position pages by follow state and one
 * profit-sharing page, and lets other screens jump to one of the first three pages through a
 * sticky EventBus event. The page and title lists are matched by index, and the sticky handler's
 * page numbers rely on that order.
 */
package cn.com.torrovo.trade.st.fragment

import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.trade.st.fragment.child.StCopyTradingPositionsFragment
import cn.com.torrovo.trade.st.fragment.child.StCopyTradingProfitSharingFragment
import cn.com.torrovo.trade.st.viewmodel.StCopyTradingProfitSharingViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentStCopyTradingPagesBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

/**
 * The copy-trading tab of the trades page: the strategies copied, the copy requests pending review and rejected,
 * and the profit sharing (whose page shares this fragment's view model). The Trade tab's copy-trading sub-items
 * open their page.
 */
class StCopyTradingFragment : BaseMvvmBindingFragment<FragmentStCopyTradingPagesBinding>() {

    /**
     * Scoped to this fragment; its follower profile request is sent from initView, so it runs
     * again each time the view is rebuilt.
     */
    private val profitSharingViewModel by viewModels<StCopyTradingProfitSharingViewModel>()

    override fun initView() {
        val pages = listOf(
            StCopyTradingPositionsFragment.newInstance(EnumStrategyFollowState.OPEN),
            StCopyTradingPositionsFragment.newInstance(EnumStrategyFollowState.PENDING_REVIEW),
            StCopyTradingPositionsFragment.newInstance(EnumStrategyFollowState.REJECTED),
            StCopyTradingProfitSharingFragment()
        )
        val titles = listOf(getString(R.string.positions), getString(R.string.pending_review), getString(R.string.rejected), getString(R.string.profit_sharing))
        TabHelper.setupViewPager(binding.viewPager, pages, titles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, titles, IndicatorStyle.LINE_INDICATOR)
        profitSharingViewModel.profitSharingProfileFollowerApi()
        // initView runs again when the view is recreated, and EventBus throws when a subscriber
        // registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(event: StickyEvent) {
        // Any other tag returns before removal, so that event stays sticky for other subscribers.
        val page = when (event.tag) {
            "main_show_orders_item_strategy_open" -> 0
            "main_show_orders_item_strategy_pending_review" -> 1
            "main_show_orders_item_strategy_rejected" -> 2
            else -> return
        }
        // Removed so the jump happens only once instead of replaying on the next registration.
        EventBus.getDefault().removeStickyEvent(event)
        // Deferred until the pager's queued work has run; false switches pages without the scroll
        // animation.
        binding.viewPager.post { binding.viewPager.setCurrentItem(page, false) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
