/*
 * Shows the copy-trading strategies for the current chart symbol in a refreshable list that
 * viewModel.getTopTraderData loads and LiveDataBinder binds. The companion builds the adapter and
 * footer and holds the click and refresh handlers, each taking the fragment as first argument. The
 * symbol comes from the activity-scoped KLineViewModel on restore and again on a product switch
 * event, which also reloads, as does a copy-order change. A row opens strategy details, its button
 * opens orders or details by follow state, and the footer opens the main screen's community tab.
 */
package cn.com.torrovo.trade.fragment.kchart

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.strategy.SearchStrategyBean
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.trade.viewmodel.KLineCopyViewModel
import cn.com.torrovo.widget.NoDataView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.FragmentKlineCopyBinding
import unnamed.KlineCopyFooterBinding
import unnamed.LiveDataBinder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StrategySearchResultAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.StringUtils
import unnamed.TrackHelper
import unnamed.UserSession
import unnamed.ViewClickUtils
import androidx.core.os.bundleOf

class KLineCopyFragment : BaseMvvmFragment<FragmentKlineCopyBinding, KLineCopyViewModel>() {
    companion object {
        fun newInstance(): KLineCopyFragment {
            return KLineCopyFragment()
        }

        /**
         * Built lazily on first use of adapter, which needs an attached context for its empty
         * view.
         */
        private fun createAdapter(fragment: KLineCopyFragment): StrategySearchResultAdapter {
            return StrategySearchResultAdapter(isSignalProvider = false, highlightKey = false).apply {
                setEmptyView(NoDataView(fragment.requireContext()).apply {
                    setHintMessage(fragment.getString(R.string.no_records_found))
                })
            }
        }

        /**
         * Uses the fragment's root as layout parent without attaching, so it must run after the
         * view exists; initView adds the footer to the adapter.
         */
        private fun createBinding(fragment: KLineCopyFragment): KlineCopyFooterBinding {
            return KlineCopyFooterBinding.inflate(fragment.layoutInflater, fragment.binding.root, false)
        }

        /**
         * Looks the row up in the fragment's adapter, does nothing for a position with no row,
         * then opens its details and reports the strategy title.
         */
        private fun onStrategyItemClick(
            fragment: KLineCopyFragment,
            listAdapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val bean = fragment.adapter.data.getOrNull(position)
            if (bean != null) {
                fragment.openStrategyDetails(bean.signalId)
                TrackHelper.track("CopyTabPage_Strategy_Click", JSONObject().apply {
                    put("strategy_title", StringUtils.ifNull(bean.signalName))
                })
            }
        }

        /**
         * Only a tap on the tvButton child acts; other child clicks are ignored.
         */
        private fun onStrategyButtonClick(
            fragment: KLineCopyFragment,
            listAdapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            if (view.id == R.id.tvButton) {
                val bean = fragment.adapter.data.getOrNull(position)
                if (bean != null) {
                    fragment.openStrategyPage(bean)
                }
            }
        }

        /**
         * Opens the main screen and posts a sticky event, so the main screen can read it even when
         * it subscribes later.
         */
        private fun onViewMoreClick(fragment: KLineCopyFragment, view: View) {
            fragment.openActivity(MainActivity::class.java)
            // Switches the main screen to the community tab of signals
            EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_community"))
            AnalyticsTracker.logEvent("ct_kline_view_more_btn_click")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Pull-to-refresh reloads the list for currentSymbol.
         */
        private fun onRefreshRequested(fragment: KLineCopyFragment, refreshLayout: RefreshLayout) {
            fragment.viewModel.getTopTraderData(fragment.currentSymbol)
        }
    }

    private val kLineViewModel: KLineViewModel by activityViewModels()

    val adapter: StrategySearchResultAdapter by lazy { createAdapter(this) }

    val footerBinding: KlineCopyFooterBinding by lazy { createBinding(this) }

    /**
     * Symbol the list is loaded for; empty until onRestoreData copies it from kLineViewModel.
     */
    var currentSymbol: String = ""

    override fun initListener() {
        super.initListener()
        // Binds the list LiveData to the adapter and refresh layout for this view's lifecycle.
        LiveDataBinder.bind(viewModel.uiListLiveData, viewLifecycleOwner, adapter, binding.refreshLayout)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Load more is off, so the list only refreshes.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener { refreshLayout -> onRefreshRequested(this, refreshLayout) }
        ViewClickUtils.setOnItemClickDebounced(adapter) { listAdapter, view, position ->
            onStrategyItemClick(this, listAdapter, view, position)
        }
        ViewClickUtils.setNoRepeatItemChildClickListener(adapter) { listAdapter, view, position ->
            onStrategyButtonClick(this, listAdapter, view, position)
        }
        footerBinding.viewMoreButton.setOnClickListener { view -> onViewMoreClick(this, view) }
    }

    /**
     * Registers for EventBus once; it unregisters in onDestroy, so tags arrive for the fragment's
     * whole life, not only while its view exists.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        currentSymbol = kLineViewModel.symbol

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initView() {
        // The footer with the view more button is added under the list after the adapter is
        // attached.
        binding.recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        adapter.addFooterView(footerBinding.root)
    }

    /**
     * The first load rides on the loading hook: data is requested only while the list is still
     * empty.
     */
    override fun showLoadingDialog() {
        super.showLoadingDialog()
        if (adapter.data.isEmpty()) {
            viewModel.getTopTraderData(currentSymbol)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        // A copy-order change reloads for the same symbol; a product switch takes the new symbol
        // first.
        when (tag) {
            "change_of_st_copy_trading_orders" -> {
                viewModel.getTopTraderData(currentSymbol)
            }
            "event_kline_switch_product" -> {
                currentSymbol = kLineViewModel.symbol
                viewModel.getTopTraderData(currentSymbol)
            }
        }
    }

    /**
     * Pending approval is checked first, so a strategy both pending and followed opens the pending
     * review orders page; a followed one opens open orders. Anything else, null data included,
     * opens details and is tracked.
     */
    fun openStrategyPage(data: SearchStrategyBean?) {
        if (data?.pendingApplyApproval == true) {
            val bundle = Bundle().apply {
                putSerializable("data_strategy", StrategyOrderBaseData().apply {
                    type = EnumStrategyFollowState.PENDING_REVIEW
                    signalStrategyId = data.signalId
                    portfolioId = data.followPortFolioId
                    followRequestId = data.followRequestId
                })
            }
            openActivity(StStrategyOrdersActivity::class.java, bundle)
        } else if (data?.isFollowed == true) {
            val bundle = Bundle().apply {
                putSerializable("data_strategy", StrategyOrderBaseData().apply {
                    type = EnumStrategyFollowState.OPEN
                    signalStrategyId = data.signalId
                    portfolioId = data.followPortFolioId
                    followRequestId = data.followRequestId
                })
            }
            openActivity(StStrategyOrdersActivity::class.java, bundle)
        } else {
            StStrategyDetailsActivityMain.startActivity(requireContext(), data?.signalId)
            trackStrategyView(data?.signalId)
        }
    }

    fun openStrategyDetails(strategyId: String?) {
        StStrategyDetailsActivityMain.startActivity(requireContext(), strategyId)
        trackStrategyView(strategyId)
    }

    /**
     * Account type is - when logged out, then copy trading, demo or live by order of checks; a
     * null id goes through StringUtils.ifNull.
     */
    fun trackStrategyView(id: String?) {
        AnalyticsTracker.logEvent(
            "ct_strategy_page_view",
            bundleOf(
                "Type_of_account" to (
                    if (!UserSession.isLoggedIn()) "-"
                    else if (UserSession.isStAccount()) "Copy Trading"
                    else if (UserSession.isDemo()) "Demo"
                    else "Live"
                ),
                "Position" to "Kline",
                "Strategy_ID" to StringUtils.ifNull(id)
            )
        )
    }
}
