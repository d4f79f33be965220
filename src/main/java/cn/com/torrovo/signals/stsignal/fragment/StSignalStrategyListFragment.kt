/*
 * Shows a strategy list and routes taps on its rows to detail screens, order screens or info
 * dialogs. Rows arrive either through updateList or, in initView, from the hosting
 * StSignalDetailsActivity's current details. A row tap opens strategy details and logs an
 * analytics event. The action button picks its target from the strategy's follow state. Key labels
 * and expanded text open a bottom dialog built from one shared builder.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.widget.NoDataView
import cn.com.torrovo.widget.dialog.BottomContentDialog
import unnamed.AnalyticsTracker
import unnamed.DensityUtil
import unnamed.FragmentStSignalStrategyListBinding
import unnamed.DividerItemDecoration
import unnamed.StrategyListAdapter
import unnamed.ThemeUtils
import unnamed.ifNull
import unnamed.setNoDoubleItemChildClickListener
import unnamed.setNoDoubleItemClickListener

class StSignalStrategyListFragment : BaseMvvmBindingFragment<FragmentStSignalStrategyListBinding>() {

    /**
     * Lazy because createAdapter calls requireContext, so first use must come after the fragment
     * is attached.
     */
    val adapter: StrategyListAdapter by lazy { createAdapter() }

    /**
     * One builder is reused; each showInfoDialog overwrites its title and content before building
     * a new dialog.
     */
    private val dialogBuilder: BottomContentDialog.BottomContentDialogBuilder by lazy { createDialogBuilder() }

    override fun initView() {
        setupRecyclerView()
        // Details that arrived before this page had its view (updateList dropped them) are listed now.
        (activity as? StSignalDetailsActivity)?.viewModel?.signalDetailsLiveData?.value?.strategies?.let { adapter.setList(it) }
    }


    private fun setupRecyclerView() {
        binding.rv.adapter = adapter
        binding.rv.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dp2px(8),
                color = ThemeUtils.getAttrColor(requireContext(), R.attr.color_c0a1e1e1e_c0affffff)
            )
        )
        // Clicks go through the no-double wrapper, and the handler re-reads the row by position.
        adapter.setNoDoubleItemClickListener { _, _, position ->
            onStrategyClick(position)
        }
        // Only these three child views are registered to reach onStrategyChildClick.
        adapter.addChildClickViewIds(
            R.id.tvAction,
            R.id.tvRiskKey,
            R.id.tvProfitSharingKey
        )
        adapter.setNoDoubleItemChildClickListener { _, view, position ->
            onStrategyChildClick(view, position)
        }

        // Expanded row text is shown in the info dialog with an empty title.
        adapter.setExpandListener { _, text ->
            showInfoDialog("", text)
        }
    }

    fun updateList(list: List<StrategyBean>) {
        // Calls made after the view is gone are ignored, so the list is not touched through a
        // destroyed binding.
        if (isViewDestroyed()) return
        adapter.setList(list)
    }

    private fun trackPageView(strategyId: String?) {
        AnalyticsTracker.logEvent(
            "ct_strategy_page_view", mapOf(
                "Type_of_account" to "Copy Trading",
                "Position" to "Signal_provider",
                "Strategy_ID" to strategyId.ifNull()
            )
        )
    }

    private fun showInfoDialog(title:String,intro:String) {
        dialogBuilder .setTitle(title)
            .setContent(intro)
            .build().show()

    }

    private fun createDialogBuilder(): BottomContentDialog.BottomContentDialogBuilder {
        return BottomContentDialog.BottomContentDialogBuilder(
            requireActivity()
        )
    }

    private fun createAdapter(): StrategyListAdapter {
        val adapter = StrategyListAdapter()
        // Shown whenever the list is empty, hinting that the user can publish a strategy.
        adapter.setEmptyView(
            NoDataView(requireContext()).also { noDataView ->
                noDataView.setHintMessage(getString(R.string.publish_your_strategy_and_start_earning))
            }
        )
        return adapter
    }

    private fun onStrategyClick(
        position: Int
    ) {
        // A stale position, for example after the list was replaced, yields null and the tap is
        // ignored.
        val strategy = adapter.data.getOrNull(position) ?: return
        // Row tap and the fallback action tap open details the same way and both log the page
        // view.
        StStrategyDetailsActivityMain.startActivity(requireContext(), strategy.strategyId, null,strategy.offerId)
        trackPageView(strategy.strategyId)
    }

    private fun onStrategyChildClick(
        view: View,
        position: Int
    ) {
        val strategy = adapter.data.getOrNull(position) ?: return
        when (view.id) {
            R.id.tvAction -> {
                // Pending approval is checked first, so a strategy that is both pending and
                // followed opens as PENDING_REVIEW.
                if (strategy.pendingApplyApproval) {
                    val args = Bundle().apply {
                        putSerializable(
                            "data_strategy",
                            StrategyOrderBaseData().apply {
                                this.type = EnumStrategyFollowState.PENDING_REVIEW
                                signalStrategyId = strategy.strategyId
                                portfolioId = strategy.portfolioId
                                followRequestId = strategy.followRequestId
                                offerId = strategy.offerId
                                sharingDisabled = strategy.sharingDisabled
                            }
                        )
                    }
                    openActivity(StStrategyOrdersActivity::class.java, args)
                } else if (strategy.followerStatus == true) {
                    val args = Bundle().apply {
                        putSerializable(
                            "data_strategy",
                            StrategyOrderBaseData().apply {
                                this.type = EnumStrategyFollowState.OPEN
                                signalStrategyId = strategy.strategyId
                                portfolioId = strategy.portfolioId
                                followRequestId = strategy.followRequestId
                                offerId = strategy.offerId
                                sharingDisabled = strategy.sharingDisabled
                            }
                        )
                    }
                    openActivity(StStrategyOrdersActivity::class.java, args)
                } else {
                    StStrategyDetailsActivityMain.startActivity(requireContext(), strategy.strategyId, null,strategy.offerId)
                    trackPageView(strategy.strategyId)
                }
            }

            R.id.tvRiskKey -> {
                // Both key labels show fixed explanatory strings, not values from the row.
                showInfoDialog(getString(R.string.risk_band),getString(R.string.the_risk_band_the_the_here_date_status))

            }
            R.id.tvProfitSharingKey -> {
                showInfoDialog(getString(R.string.profit_sharing_ratio),getString(R.string.the_percentage_of_signal_provider))
            }
        }
    }
}
