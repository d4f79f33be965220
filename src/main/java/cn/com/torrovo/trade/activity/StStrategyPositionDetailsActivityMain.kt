/*
 * Shows one open position of a followed strategy, found from the ids in the launching intent.
 * onRestoreData looks up the strategy in ShareMarketManager's follow list and then the order among
 * its positions. initView and refreshData write that order into the views, and bindOrderData and
 * updateProfitColors do nothing when no order matched. Click handlers open info dialogs, the
 * K-line, price alerts or close history, copy the order id, or ask the view model to close the
 * position. View model LiveData then drives the favorite icon and the close confirmation.
 */
package cn.com.torrovo.trade.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlterListActivity
import cn.com.torrovo.trade.model.PositionDetailsViewModel
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ActivityBinding
import unnamed.EventBusInstance
import unnamed.EventBusSubscriber
import unnamed.OrderTypes
import unnamed.ShareMarketManager
import unnamed.compareNumbers
import unnamed.copy
import unnamed.formatBySeparator
import unnamed.formatClosePrice
import unnamed.formatDecimal
import unnamed.formatProfit
import unnamed.formatTotalProfit
import unnamed.ifNull
import unnamed.updateText
import unnamed.updateTextColor

/**
 * Open and generic over the binding and view model, so subclasses can reuse the screen and
 * override the loss color and the sell badge background.
 */
open class StStrategyPositionDetailsActivityMain<VB : ActivityBinding, VM : PositionDetailsViewModel> : BaseMvvmActivity<VB, VM>(), EventBusSubscriber {

    /**
     * Lazy, so the activity's resources are read on first use and not while the activity is being
     * constructed; used for profit values that are zero or positive.
     */
    private val greenColor by lazy {
        ContextCompat.getColor(this, R.color.c00c79c)
    }
    /**
     * Used for losses and for the Sell badge text; it is open, so a subclass can change both at
     * once.
     */
    open val redColor by lazy {
        ContextCompat.getColor(this, R.color.ce35728)
    }

    /**
     * Background of the side badge when the order is not a buy.
     */
    open val sellBackgroundRes: Int
            by lazy {

                R.drawable.shape_c1fe35728_r100
            }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // unregister first so the subscription is never registered twice
        EventBusInstance.instance.unregister(this)
        EventBusInstance.instance.register(this)
        // Missing keys fall back to an empty string, but if the intent has no extras at all, both
        // ids are null.
        with(intent.extras) {
            val strategyId = this?.getString("param_strategy_id", "")
            val orderNumber = this?.getString("param_order_number", "")
            // If several followed strategies share the id, the first one in the list wins; it
            // stays null when none match.
            viewModel.stStrategyFollow =
                    ShareMarketManager.getFollowStrategyList().firstOrNull {
                        it.strategyId == strategyId
                    }
            // Stays null when no strategy matched or no position has this order id; the binding
            // methods then return early.
            viewModel.orderData =
                    viewModel.stStrategyFollow?.positions?.find {
                        it.orderId == orderNumber
                    }
        }
    }

    /**
     * The end icon toggles the favorite state and the second end icon opens price alerts.
     */
    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.position_details))
                .setEndIconClickListener { toggleCollect() }
                .setEndIcon1ClickListener {openPriceAlerts()}

        bindOrderData()
    }

    /**
     * Only the profit colors and texts are refreshed; fields set by bindOrderData keep their
     * values.
     */
    override fun refreshData() {
        updateProfitColors()
    }

    override fun onInitListener() {
        super.onInitListener()
        // Collect state changes update the favorite icon, and a close result shows the
        // confirmation dialog.
        viewModel.collectLiveData.observe(this, ::updateFavoriteIcon)
        viewModel.stTradePositionCloseLiveData.observe(this, ::onCloseConfirmed)
    }

    override fun initData2() {
        super.initData2()
        // Seeds collectLiveData from the stored favorites, so the icon is correct before the user
        // taps it.
        checkCollected()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.kLineButton.setOnClickListener(::onOpenKLineClick)
        binding.profitLabel.setOnClickListener(::onProfitLabelClick)
        binding.totalProfitLabel.setOnClickListener(::onTotalProfitLabelClick)
        binding.commissionLabel.setOnClickListener(::onCommissionLabelClick)
        binding.swapLabel.setOnClickListener(::onSwapLabelClick)
        binding.orderIdText.setOnClickListener(::onOrderIdClick)
        binding.closeHistoryButton.setOnClickListener(::onCloseHistoryClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
    }

    /**
     * Balances the register call in onRestoreData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusInstance.instance.unregister(this)
    }

    private fun toggleCollect(){
        viewModel.updateCollectState(viewModel.orderData?.symbol.ifNull())
    }

    private fun updateFavoriteIcon(isCollect: Boolean) {
        binding.titleBar.setEndIconResource(
            if (isCollect) R.drawable.bitmap1_favorite_cf44040 else R.drawable.draw_bitmap1_favorite_c1e1e1e_cebffffff,
        )
    }



    /**
     * Any order type that OrderTypes.isBuyOrder rejects is shown as Sell. Commission and swap are
     * each joined with the currency and passed through formatBySeparator(" ").
     */
    fun bindOrderData() {
        val order = viewModel.orderData ?: return
        if (OrderTypes.isBuyOrder(order.orderType)) {
            binding.sideText.text = "Buy"
            binding.sideText.setTextColor(ContextCompat.getColor(this, R.color.c00c79c))
            binding.sideText.setBackgroundResource(R.drawable.shape_c1f00c79c_r100)
        } else {
            binding.sideText.text = "Sell"
            binding.sideText.setTextColor(redColor)
            binding.sideText.setBackgroundResource(sellBackgroundRes)
        }
        binding.symbolText.text = order.baseSymbol.ifNull()
        updateProfitColors()
        binding.volumeText.text = "${order.volume.ifNull()} ${getString(R.string.lots)}"
        binding.openPriceText.text = order.openPrice
        binding.commissionText.text =
            "${order.commission?.formatDecimal().ifNull()} ${viewModel.currencyType}".formatBySeparator(" ").ifNull()
        binding.swapText.text = "${order.swap?.formatDecimal().ifNull()} ${viewModel.currencyType}".formatBySeparator(" ").ifNull()
        binding.openTimeText.text = order.openTimeStr
        binding.orderIdText.text = "#${order.orderId.ifNull()}"
    }


    /**
     * Finishes this screen after opening the K-line, so going back does not return to this
     * position.
     */
    private fun onOpenKLineClick(view: View) {
        val args = Bundle().apply {
            putString("param_product_name", viewModel.orderData?.symbol.ifNull())
        }
        startActivityDelayed(KLineActivity::class.java, args)
        finish()
    }

    /**
     * Unlike the K-line path, the symbol is passed without ifNull and this screen stays open.
     */
    private fun openPriceAlerts(){
        val args = Bundle().apply {
            putString("param_product_name", viewModel.orderData?.symbol)
        }
        startActivityDelayed(PriceAlterListActivity::class.java, args)
    }

    /**
     * Each label handler shows a one-item bottom dialog whose title is the label's own text.
     */
    private fun onProfitLabelClick(view: View) {
        showInfoDialog(
            title = binding.profitLabel.text.toString(),
            content = getString(R.string.the_current_profit_excluding_other_charges)
        )
    }

    private fun onTotalProfitLabelClick(view: View) {
        showInfoDialog(
            title = binding.totalProfitLabel.text.toString(),
            content = getString(R.string.the_profit_and_including_other_charges)
        )
    }

    private fun onCommissionLabelClick(view: View) {
        showInfoDialog(
            title = binding.commissionLabel.text.toString(),
            content = getString(R.string.the_commissions_and_all_the_account)
        )
    }

    private fun onSwapLabelClick(view: View) {
        showInfoDialog(
            title = binding.swapLabel.text.toString(),
            content = getString(R.string.the_rollover_interest_either_trading_hours)
        )
    }

    /**
     * Hands the order id and the copied message to copy.
     */
    private fun onOrderIdClick(view: View) {
        viewModel.orderData?.orderId.copy(getString(R.string.number_copied))
    }

    /**
     * Close history receives the order id, the open time and the strategy's portfolio id.
     */
    private fun onCloseHistoryClick(view: View) {
        val args = Bundle().apply {
            putString("param_order_number", viewModel.orderData?.orderId)
            putString("param_order_open_time", viewModel.orderData?.openTimeStr)
            putString("param_order_portfolio_id", viewModel.stStrategyFollow?.portfolioId.ifNull())
        }
        startActivityDelayed(CloseHistoryActivity::class.java, args)
    }

    /**
     * Records the click first and then requests the close. The result comes back through
     * stTradePositionCloseLiveData into onCloseConfirmed.
     */
    private fun onCloseClick(view: View) {
        viewModel.tradeCloseButtonClickSensorsTrack("Close")
        viewModel.stTradePositionClose(viewModel.stStrategyFollow?.portfolioId.ifNull())
    }

    /**
     * Colors are applied at once. When compareNumbers returns -1 against "0", the value is red;
     * any other result, equality included, is green. For example "-3.2" turns red and "0" turns
     * green.
     */
    fun updateProfitColors() {
        val order = viewModel.orderData ?: return
        if (order.profit.formatDecimal().compareNumbers("0") == -1) {
            binding.profitText.updateTextColor(redColor)
        } else {
            binding.profitText.updateTextColor(greenColor)
        }
        if (order.totalProfit.formatDecimal().compareNumbers("0") == -1) {
            binding.totalProfitText.updateTextColor(redColor)
        } else {
            binding.totalProfitText.updateTextColor(greenColor)
        }
        // format off the main thread, then apply the texts on the main thread
        lifecycleScope.launch(Dispatchers.Default) {
            val profitText = order.profit.formatProfit().ifNull()
            val totalProfitText = order.totalProfit.formatTotalProfit().ifNull()
            val closePriceText = order.closePrice.formatClosePrice(order.digits)

            withContext(Dispatchers.Main) {
                binding.profitText.updateText("$profitText ${viewModel.currencyType}".formatBySeparator(" ").ifNull())
                binding.totalProfitText.updateText("$totalProfitText ${viewModel.currencyType}".formatBySeparator(" ").ifNull())
                binding.closePriceText.updateText(closePriceText)
            }
        }
    }

    /**
     * Shows a single-button success dialog; its OK button goes to onCloseDialogOk.
     */
    private fun onCloseConfirmed(orderId: Long?) {
        CenterActionWithIconDialog
            .CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.close_confirmed))
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setSingleButton(true)
            .setOnSingleButtonListener(::onCloseDialogOk)
            .setEndText(getString(R.string.ok)).build().show()

    }

    /**
     * Closes the details screen once the user acknowledges the close.
     */
    private fun onCloseDialogOk(v: TextView) {
        finish()
    }

    /**
     * True when any stored favorite has the same symbol as the order; with no order, the
     * comparison is against a null symbol.
     */
    private fun checkCollected() {
        val collected =
            ShareMarketManager.getCollectProductList().any { it.symbol == viewModel.orderData?.symbol }
        viewModel.collectLiveData.value = collected
    }

    /**
     * Wraps the title and content in one HintLocalData entry.
     */
    private fun showInfoDialog(title: String, content: String) {
        BottomInfoListDialog
            .BottomInfoListDialogBuilder(this)
            .setDataList(arrayListOf(HintLocalData(title, content)))
            .build().show()
    }
}
