/*
 * Shows the details of one closed strategy deal and lets the user mark its symbol as a favorite,
 * set price alerts or open related screens. start() puts a PortfolioDealsData into the intent.
 * onRestoreData() copies it into the view model's stHistoryData, along with whether the screen was
 * opened from KLine. initView() and the click handlers all read stHistoryData, so they depend on
 * it already being set. The favorite icon follows collectLiveData: initData2() seeds it from
 * ShareMarketManager's temp list, toggleCollect() asks the view model to change it, and
 * updateFavoriteIcon() redraws the icon.
 */
package cn.com.torrovo.trade.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.trade.StTradeHistoryOrdersBean.Data.PortfolioDealsData
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlterListActivity
import cn.com.torrovo.trade.model.PositionDetailsViewModel
import cn.com.torrovo.widget.dialog.BottomInfoListDialog

import unnamed.ActivityBinding
import unnamed.ClipboardUtils
import unnamed.ShareMarketManager
import unnamed.compareNumber
import unnamed.formatByCurrency
import unnamed.ifNull
import unnamed.arrangeBySeparator

/**
 * Open, with generic binding and view model types, so that subclasses can supply their own types
 * and override the loss color and background getters.
 */
open class StStrategyHistoryDetailsActivityMain<VB : ActivityBinding, VM : PositionDetailsViewModel> :
    BaseMvvmActivity<VB, VM>() {

    companion object {
        const val PARAM_ORDER_DATA = "param_order_data"

        /**
         * The intent targets StStrategyHistoryDetailsActivity, not this class. A null context
         * builds the intent but launches nothing. Null data leaves stHistoryData null, so
         * initView() leaves the deal fields unfilled.
         */
        fun start(context: Context?, data: PortfolioDealsData?) {
            val intent =
                Intent(context, StStrategyHistoryDetailsActivity::class.java)
            intent.putExtra(PARAM_ORDER_DATA, data)
            context?.startActivity(intent)
        }

        private fun lossColorRes(): Int {
            return R.color.ce35728
        }

        private fun lossBackgroundRes(): Int {
            return R.drawable.shape_c1fe35728_r100
        }
    }

    /**
     * These hold resource ids, not resolved colors, so callers such as initView() must still
     * resolve them with ContextCompat.
     */
    private val lossColorLazy: Lazy<Int> = lazy(::lossColorRes)
    private val lossBackgroundLazy: Lazy<Int> = lazy(::lossBackgroundRes)

    open fun getLossColor(): Int = lossColorLazy.value

    open fun getLossBackground(): Int = lossBackgroundLazy.value

    /**
     * True shows the bitmap1_favorite_cf44040 icon. False shows the other drawable.
     */
    private fun updateFavoriteIcon(isCollect: Boolean) {
        binding.titleBar.setEndIconResource(
            if (isCollect) {
                R.drawable.bitmap1_favorite_cf44040
            } else {
                R.drawable.draw_bitmap1_favorite_c1e1e1e_cebffffff
            }
        )
    }

    /**
     * The new state is not applied here. It comes back through collectLiveData, which
     * onInitListener() binds to updateFavoriteIcon().
     */
    private fun toggleCollect() {
        viewModel.updateCollectState(viewModel.stHistoryData?.symbol.ifNull())
    }

    /**
     * Every info-label handler uses the label's current text as the dialog title, so the dialog
     * matches the wording on screen.
     */
    private fun onProfitClick(v: View) {
        showInfoDialog(
            binding.profitLabel.text.toString(),
            getString(R.string.the_profit_and_including_other_charges)
        )
    }

    private fun onCommissionClick(v: View) {
        showInfoDialog(
            binding.commissionLabel.text.toString(),
            getString(R.string.the_commissions_and_all_the_account)
        )
    }

    private fun onRolloverClick(v: View) {
        showInfoDialog(
            binding.rolloverLabel.text.toString(),
            getString(R.string.the_rollover_interest_either_trading_hours)
        )
    }

    private fun onPositionIdClick(v: View) {
        ClipboardUtils.copy(viewModel.stHistoryData?.positionId, getString(R.string.number_copied))
    }

    /**
     * Does nothing when stHistoryData is null. Otherwise it passes the position id, open time and
     * portfolio id to CloseHistoryActivity under these keys.
     */
    private fun onOpenDetailClick(v: View) {
        viewModel.stHistoryData?.let {
            val bundle = Bundle()
            bundle.putString("param_order_number", it.positionId)
            bundle.putString("param_order_open_time", it.openTimeMT4)
            bundle.putString("param_order_portfolio_id", it.portfolioId)
            startActivityDelayed(CloseHistoryActivity::class.java, bundle)
        }
    }

    private fun onKLineClick(v: View) {
        // Skipped when this screen was opened from KLine, so another KLine screen is not opened on
        // top of the one that started this.
        if (!viewModel.isFromKLine) {
            val bundle = Bundle()
            bundle.putString("param_product_name", viewModel.stHistoryData?.symbol.ifNull())
            startActivityDelayed(KLineActivity::class.java, bundle)
        }
    }

    private fun onCurrentProfitClick(v: View) {
        showInfoDialog(
            binding.currentProfitLabel.text.toString(),
            getString(R.string.the_current_profit_excluding_other_charges)
        )
    }

    private fun onAlertClick() {
        val bundle = Bundle()
        bundle.putString("param_product_name", viewModel.stHistoryData?.symbol)
        startActivityDelayed(PriceAlterListActivity::class.java, bundle)
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Only the exact "KLine" extra sets the flag. A missing extra leaves isFromKLine as the
        // view model holds it.
        if ("KLine" == intent.extras?.getString("is_from")) {
            // 判断是否是从KLine界面跳转过来的
            viewModel.isFromKLine = true
        }

        viewModel.stHistoryData =
            intent.extras?.getSerializable(PARAM_ORDER_DATA) as? PortfolioDealsData
    }

    override fun initView() {
        binding.titleBar
            .setTitle(getString(R.string.order_details))
            .setEndIconClickListener {
                toggleCollect()
            }
            .setEndIcon1ClickListener {
                onAlertClick()
            }

        // 收盘价格：begin--------------------
        binding.closePriceLabel.text = getString(R.string.close_price)
        // 收盘价格：end--------------------

        binding.row1.visibility = View.VISIBLE
        binding.closeTimeView.visibility = View.VISIBLE
        binding.detailView.visibility = View.VISIBLE
        binding.hiddenRow.visibility = View.GONE

        viewModel.stHistoryData?.let {

            // Any other dealAction, including null, is shown as Buy with the c00c79c color.
            if ("DealSell" == it.dealAction) {
                binding.sideView.text = "Sell"
                binding.sideView.setTextColor(ContextCompat.getColor(this, getLossColor()))
                binding.sideView.setBackgroundResource(getLossBackground())
            } else {
                binding.sideView.text = "Buy"
                binding.sideView.setTextColor(ContextCompat.getColor(this, R.color.c00c79c))
                binding.sideView.setBackgroundResource(R.drawable.shape_c1f00c79c_r100)
            }

            binding.symbolView.text = it.baseSymbol.ifNull()

            binding.profitValue.text = ("${it.profit?.formatByCurrency(viewModel.currencyType)} ${viewModel.currencyType}").arrangeBySeparator(" ")

            // The sign test runs on the value formatted without a currency. Any compareNumber
            // result other than -1 picks c00c79c, so a profit of 0 gets the same color as 5. Only
            // a negative value, such as -2, uses getLossColor().
            binding.profitValue.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (it.profit.formatByCurrency().compareNumber("0") != -1) R.color.c00c79c else getLossColor()
                )
            )

            binding.closedNetPnlView.text =
                ("${it.closedNetPnl.formatByCurrency(viewModel.currencyType)} ${viewModel.currencyType}").arrangeBySeparator(" ")
            binding.closedNetPnlView.setTextColor(ContextCompat.getColor(this, if (it.closedNetPnl.formatByCurrency().compareNumber(
                    "0"
                ) != -1) R.color.c00c79c else getLossColor()))

            binding.volumeView.text = "${it.closedVolume.ifNull()} ${getString(R.string.lots)}"
            binding.openPriceView.text = it.openPrice.ifNull()
            binding.closePriceView.text = it.closePrice.ifNull()

            binding.commissionValue.text =
                ("${it.commission.formatByCurrency(viewModel.currencyType)} ${viewModel.currencyType}").arrangeBySeparator(" ")

            binding.storageView.text =
                ("${it.storage.formatByCurrency(viewModel.currencyType)} ${viewModel.currencyType}").arrangeBySeparator(" ")

            binding.openTimeView.text = it.openTimeMT4
            binding.closeTimeView.text = it.closeTimeMT4

            binding.positionIdView.text = "#${it.positionId.ifNull()}"
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        // Observing here keeps the icon in step both with the seed from initData2() and with each
        // toggle.
        viewModel.collectLiveData.observe(this, ::updateFavoriteIcon)
    }

    override fun initData2() {
        super.initData2()
        // The `== true` turns a null temp list into false. So the icon starts unfilled when the
        // list is missing, or when it has no entry with the same symbol.
        viewModel.collectLiveData.setValue(
            ShareMarketManager.getTempList()?.any { it.symbol == viewModel.stHistoryData?.symbol } == true
        )
    }

    fun showInfoDialog(title: String, content: String) {
        BottomInfoListDialog.BottomInfoListDialogBuilder(this)
            .setDataList(listOf(HintLocalData(title, content)))
            .build()
            .showDialog()
    }

    override fun onAfterInit() {
        super.onAfterInit()

        // Each listener here passes the clicked view to its handler; onAlertClick is bound
        // separately through the title bar.
        binding.klineView.setOnClickListener(::onKLineClick)
        binding.currentProfitLabel.setOnClickListener(::onCurrentProfitClick)
        binding.profitLabel.setOnClickListener(::onProfitClick)
        binding.commissionLabel.setOnClickListener(::onCommissionClick)
        binding.rolloverLabel.setOnClickListener(::onRolloverClick)
        binding.positionIdView.setOnClickListener(::onPositionIdClick)
        binding.detailView.setOnClickListener(::onOpenDetailClick)
    }
}
