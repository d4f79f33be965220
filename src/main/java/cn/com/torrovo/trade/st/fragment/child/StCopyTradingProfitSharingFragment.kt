/*
 * Shows a copy-trading follower's profit-sharing amounts and lets the user refresh them or read
 * about them. The view model is scoped to the parent fragment. A pull-to-refresh asks it to reload
 * through profitSharingProfileFollowerApi, and its LiveData observer stops the refresh animation
 * and writes six amounts, each followed by the user's currency. The info icon opens a bottom-sheet
 * glossary, and the glossary's link opens the profit-sharing rules web page in HtmlActivity.
 */
package cn.com.torrovo.trade.st.fragment.child

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.StProfileSharingFollowerData
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.trade.st.viewmodel.StCopyTradingProfitSharingViewModel
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import unnamed.UserSession
import unnamed.AnalyticsTracker
import unnamed.DateFormatter
import unnamed.DomainConfigStore
import unnamed.FragmentStCopyTradingProfitSharingBinding
import unnamed.UrlConfig
import unnamed.clickNoRepeat
import unnamed.formatDecimal
import unnamed.formatSymbolText
import unnamed.ifNull

class StCopyTradingProfitSharingFragment : BaseMvvmBindingFragment<FragmentStCopyTradingProfitSharingBinding>() {

    // Shared with the parent fragment
    val viewModel by viewModels<StCopyTradingProfitSharingViewModel>(
        { requireParentFragment() },
    )

    /**
     * Read once, on first access, and then reused. A currency change in UserSession after that
     * point does not show up in later amount updates.
     */
    private val currency by lazy {
        UserSession.getCurrency()
    }

    override fun initListener() {
        super.initListener()
        // The refresh animation is finished even when the emitted value is null, so the spinner
        // still stops on an empty result. Only non-null data overwrites the displayed amounts.
        viewModel.stFollowerStrategyPortfolioLiveData.observe(this) {
            binding.refreshLayout.finishRefresh(100)
            it?.apply {
                updateProfitValues(this)
            }
        }
    }

    override fun initView() {

    }

    override fun initData() {
        super.initData()
        // Uses the device clock when the view is set up, in the pattern "HH:mm MM/dd", for example
        // "14:05 03/27". It is not a time carried by the loaded data.
        binding.tvLastUpdate.text = "${getString(R.string.last_update)} ${
            DateFormatter.format(System.currentTimeMillis(), "HH:mm MM/dd")
        }"
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // clickNoRepeat is used for both of these taps, while the refresh listener below is
        // attached directly.
        binding.ivProfitSharingInfo.clickNoRepeat {
            showProfitSharingGlossary()
        }
        binding.tvViewStatement.clickNoRepeat {
            NewHtmlActivity.startPage(context, UrlConfig.getStatementUrl())
            AnalyticsTracker.logEvent("ct_order_view_statement_btn_click")
        }
        binding.refreshLayout.setOnRefreshListener {
            // The reload is only requested here. The new values arrive later through the observer
            // set up in initListener.
            viewModel.profitSharingProfileFollowerApi()
            // The timestamp is updated as soon as the refresh starts, before any response arrives,
            // so it shows when the reload was requested.
            binding.tvLastUpdate.text = "${getString(R.string.last_update)} ${
                DateFormatter.format(System.currentTimeMillis(), "HH:mm MM/dd")
            }"
        }
    }

    /**
     * 展示术语
     */
    fun showProfitSharingGlossary() {
        // Each glossary term takes its text from the title TextView currently shown in the layout,
        // so the dialog labels always match the on-screen row titles. The six entries follow the
        // same order as updateProfitValues.
        BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity()).apply {
            setTitle(getString(R.string.profit_sharing))
            setDataList(
                arrayListOf(
                    HintLocalData(
                        binding.tvCurrentFloatingProfitTitle.text.toString(),
                        getString(R.string.glossary_copiers_current_floating_profits)
                    ),
                    HintLocalData(
                        binding.tvHighWaterMarkTitle.text.toString(),
                        getString(R.string.glossary_copiers_high_water_mark)
                    ),
                    HintLocalData(
                        binding.tvEligibleProfitTitle.text.toString(),
                        getString(R.string.glossary_copiers_eligible_profits_for_sharing)
                    ),
                    HintLocalData(
                        binding.tvShareableProfitTitle.text.toString(),
                        getString(R.string.glossary_copiers_shareable_profits)
                    ),
                    HintLocalData(
                        binding.tvPendingShareableProfitTitle.text.toString(),
                        getString(R.string.glossary_copiers_pending_shareable_profits)
                    ),
                    HintLocalData(
                        binding.tvTotalSharedProfitTitle.text.toString(),
                        getString(R.string.glossary_copiers_total_shared_profit)
                    )
                )
            )
            setLinkText(getString(R.string.learn_more))
            setOnLinkListener {
                // The listener hands over the clicked TextView, which showProfitSharingRules
                // accepts but does not read.
                showProfitSharingRules(it)
            }
        }.build().show()
    }

    private fun showProfitSharingRules(it: TextView) {
        openActivity(
            HtmlActivity::class.java,
            Bundle().apply {
                // The page path is appended directly to currentH5Url with no separator, so that
                // base value must end with a slash for the URL to be valid.
                putString(
                    "url",
                    "${
                        DomainConfigStore.currentH5Url
                    }h5/feature/socialTrading/profitSharingRules2?contentType=copy"
                )
                // This int extra is passed next to the url extra.
                putInt("tradeType", 3)
            }
        )
    }

    /**
     * The field names differ from the labels. Floating profit shows currentTotalProfit, high-water
     * mark shows lastTotalProfit, eligible profit shows netProfit, and shareable shows
     * sharableProfit. A null amount falls back to ifNull() instead of leaving the view blank.
     */
    fun updateProfitValues(profitData: StProfileSharingFollowerData) {
        // Each row is built the same way: the formatted amount, or the ifNull() fallback, then a
        // space, then the currency. formatSymbolText(" ") is applied to that whole string.
        binding.tvCurrentFloatingProfit.text = "${
            profitData.currentTotalProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
        binding.tvHighWaterMark.text = "${
            profitData.lastTotalProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
        binding.tvEligibleProfit.text = "${
            profitData.netProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
        binding.tvShareableProfit.text = "${
            profitData.sharableProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
        // The pending and total shared rows read pendingProfit and totalSharedProfit, and they use
        // the same null fallback and currency suffix as the rows above.
        binding.tvPendingShareableProfit.text = "${
            profitData.pendingProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
        binding.tvTotalSharedProfit.text = "${
            profitData.totalSharedProfit?.let {
                it.formatDecimal()
            }.ifNull()
        } $currency".formatSymbolText(" ")
    }
}
