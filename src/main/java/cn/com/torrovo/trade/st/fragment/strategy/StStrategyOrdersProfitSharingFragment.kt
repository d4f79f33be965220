/*
 * Shows a copier's profit-sharing summary for a strategy. When data is first initialised it asks
 * the activity-scoped view model for the follower portfolio. It observes that LiveData to fill the
 * amount, ratio and settlement views. It also observes the shared response message to stop the
 * pull-to-refresh spinner. Pull-to-refresh sends the same request again. Two click handlers open a
 * glossary bottom sheet and a help web page.
 */
package cn.com.torrovo.trade.st.fragment.strategy

import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.StFollowerStrategyPortfolioData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.trade.st.model.StStrategyOrdersViewModel
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import unnamed.UserSession
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StProfitSharingFragmentBinding
import unnamed.UrlConfig
import unnamed.clickNoRepeat
import unnamed.percent
import unnamed.percentageTake
import unnamed.symbolText
import unnamed.toCurrencyFormat
import unnamed.toDisplayText

/**
 * 策略订单-收益分成
 */
class StStrategyOrdersProfitSharingFragment : BaseMvvmBindingFragment<StProfitSharingFragmentBinding>() {

    /**
     * Scoped to the activity, so other fragments of the same activity share this view model's
     * LiveData and response messages.
     */
    private val viewModel: StStrategyOrdersViewModel by activityViewModels()
    /**
     * Read once when the fragment instance is created. A later session currency change does not
     * reach the labels until the fragment is recreated.
     */
    private val currencyUnit = UserSession.getCurrency()

    /**
     * Nothing to set up here, because every view is filled by the portfolio observer registered in
     * initListener.
     */
    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        // 监听: 网络响应结果
        viewModel.responseLiveData.observe(this) { message ->
            handleResponseMessage(message)
        }
        // 监听: 分润收益数据变化
        viewModel.stProfitSharingProfileFollowerPortfolioLiveData.observe(this) { portfolioData ->
            bindPortfolioData(portfolioData)
        }
    }

    override fun initData() {
        super.initData()
        // 请求: 首次进入页面时拉取数据
        viewModel.stProfitSharingProfileFollowerPortfolio()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // 点击: 展示收益分成摘要说明
        binding.summaryInfoView.clickNoRepeat {
            showProfitSharingHints(it)
        }
        // 点击: 打开说明页面
        binding.helpView.clickNoRepeat {
            openHelpPage(it)
        }
        // 下拉刷新: 刷新收益分成数据
        binding.refreshLayout.setOnRefreshListener {
            requestPortfolio(it)
        }
    }

    /**
     * 回调: 收到对应请求结果后结束刷新
     */
    private fun handleResponseMessage(message: String) {
        // responseLiveData is shared, so only the message equal to the localized profit-sharing
        // string ends this page's refresh. Messages meant for sibling pages are ignored. The
        // spinner closes after a 100 ms delay.
        if (message == getString(R.string.profit_sharing)) {
            binding.refreshLayout.finishRefresh(100)
        }
    }

    /**
     * 绑定收益分成数据到页面视图
     */
    private fun bindPortfolioData(data: StFollowerStrategyPortfolioData) {
        // A null amount is turned into an empty string before formatting. The currency unit is
        // appended after a single space, and the same chain is repeated for the three amount
        // fields.
        binding.tvNetProfit.text = (data.netProfit.orEmpty()
            .toCurrencyFormat() + " " + currencyUnit)
            .symbolText(" ")
            .toDisplayText()
        binding.tvTotalSharedProfit.text = (data.totalSharedProfit.orEmpty()
            .toCurrencyFormat() + " " + currencyUnit)
            .symbolText(" ")
            .toDisplayText()
        binding.tvLastTotalProfit.text = (data.lastTotalProfit.orEmpty()
            .toCurrencyFormat() + " " + currencyUnit)
            .symbolText(" ")
            .toDisplayText()
        // A literal percent sign is appended after the two conversions, so neither helper's output
        // is expected to carry one.
        binding.tvProfitShareRatio.text = (data.profitShareRatioPercentage
            .percentageTake("100")
            .percent(0)) + "%"
        // A null settlementFrequency falls back to 3, which shows monthly. Any other value except
        // 1 (daily) and 2 (weekly) also shows monthly; for example 5 displays the monthly text.
        binding.tvSettlementFrequency.text = getString(
            when (data.settlementFrequency ?: 3) {
                1 -> R.string.daily // 日结
                2 -> R.string.weekly // 周结
                else -> R.string.monthly // 月结
            }
        )
    }

    /**
     * 展示收益分成摘要中各项的说明提示
     */
    private fun showProfitSharingHints(view: View) {
        // A new dialog is built on every click. Its five title/description pairs appear in the
        // list order given here.
        BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity())
            .setTitle(getString(R.string.profit_sharing_summary))
            .setDataList(
                arrayListOf(
                    HintLocalData(
                        getString(R.string.eligible_profits_for_sharing),
                        getString(R.string.glossary_copiers_eligible_profits_for_sharing)
                    ),
                    HintLocalData(
                        getString(R.string.total_shared_profit),
                        getString(R.string.glossary_copiers_total_shared_profit)
                    ),
                    HintLocalData(
                        getString(R.string.high_water_mark),
                        getString(R.string.glossary_copiers_high_water_mark)
                    ),
                    HintLocalData(
                        getString(R.string.profit_sharing_ratio),
                        getString(R.string.glossary_profit_sharing_ratio)
                    ),
                    HintLocalData(
                        getString(R.string.settlement_frequency),
                        getString(R.string.the_profit_sharing_amount_settlement_cycle)
                    )
                )
            ).build().show()
    }

    /**
     * 打开说明页面
     */
    private fun openHelpPage(view: View) {
        // The target page comes from UrlConfig, so changing the help destination means changing
        // that config, not this fragment.
        NewHtmlActivity.startPage(
            context,
            UrlConfig.getProfitSharingUrl(),
        )
    }

    /**
     * 请求: 刷新跟随者分润收益数据
     */
    private fun requestPortfolio(event: RefreshLayout) {
        // The refresh layout passed in is not used to stop the spinner. Completion arrives later
        // through responseLiveData and handleResponseMessage.
        viewModel.stProfitSharingProfileFollowerPortfolio()
    }
}
