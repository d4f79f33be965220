/*
 * Shows a bottom dialog for setting take-profit and stop-loss on one order, built only through
 * TakeProfitBuilder. When the content is created, the order goes into the view model and the
 * matching product is looked up by symbol. Five performance objects are then registered with one
 * manager, and listeners are attached. The take-profit and stop-loss parts report whether their
 * input is valid to the next-step part, which recomputes its state. refreshData looks up the
 * product again and tells the manager the product data changed.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.viewmodel.TakeProfitStopLossViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog
import java.math.BigDecimal
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogTakeProfitStopLossBinding
import unnamed.NextPerformance
import unnamed.OrderInfoPerformance
import unnamed.ShareMarketManager
import unnamed.StopLossPerformance
import unnamed.TakeProfitPerformance
import unnamed.TracePerformance
import unnamed.ViewClickUtils
import unnamed.WatchlistAdapter

@SuppressLint("ViewConstructor")
class BottomTakeProfitStopLossDialog private constructor(activity: FragmentActivity, orderBean: ShareOrderData) :
    BaseMvvmBottomDialog<DialogTakeProfitStopLossBinding, TakeProfitStopLossViewModel>(
        activity,
        activity.getString(R.string.take_profit) + "/" + activity.getString(R.string.stop_loss),
        DialogTakeProfitStopLossBinding::inflate
    ) {

    private val orderBean: ShareOrderData = orderBean

    /**
     * Every performance is registered here in addPerformances, and refreshData notifies it through
     * onProductDataChanged.
     */
    private val performManager by lazy {
        WatchlistAdapter(this)
    }
    private val orderInfoPerformance by lazy {
        OrderInfoPerformance(activity, this, this.mContentBinding, this.mViewModel)
    }
    /**
     * Each validity report sets the take-profit flag on nextPerformance before updateNextState, so
     * the recomputed state already sees the new value.
     */
    val takeProfitPerformance by lazy {
        TakeProfitPerformance(
            activity,
            this,
            this.mContentBinding,
            this.mViewModel
        ) { isValid -> this.nextPerformance.setTakeProfitValid(isValid); this.nextPerformance.updateNextState() }
    }
    /**
     * This mirrors the take-profit callback for the stop-loss flag; nextPerformance is created
     * lazily on the first report if it does not exist yet.
     */
    val stopLossPerformance by lazy {
        StopLossPerformance(
            activity,
            this,
            this.mContentBinding,
            this.mViewModel
        ) { isValid -> this.nextPerformance.setStopLossValid(isValid); this.nextPerformance.updateNextState() }
    }
    private val nextPerformance by lazy {
        NextPerformance(activity, this, this.mContentBinding, this.mViewModel)
    }
    val tracePerformance by lazy {
        TracePerformance(this.mContentBinding)
    }


    /**
     * If no product in the market list has the order's symbol, this returns early and leaves
     * productData, digits and minProfit unchanged.
     */
    fun loadProductInfo() {
        val productData = ShareMarketManager.getProductList().firstOrNull {
            it.symbol == orderBean.symbol
        } ?: return

        mViewModel.productData = productData
        mViewModel.digits = productData.digits
        // minProfit is one unit in the last decimal place, with at least one decimal shown: digits
        // 2 gives 0.01 and "0.01", while digits 0 gives 1 scaled to "1.0".
        mViewModel.minProfit = BigDecimal.ONE.movePointLeft(mViewModel.digits).setScale(maxOf(mViewModel.digits, 1)).toPlainString()
    }

    fun setupListeners() {
        // A tap on the content area closes the soft keyboard; the listener below then clears input
        // focus.
        ViewClickUtils.clickNoRepeat(mContentBinding.contentLayout, block = { KeyboardUtil.hideSoftInput(hostWindow) })
        KeyboardUtil.registerSoftInputChangedListener(hostWindow, block = { keyboardHeight ->
            // keyboard closed: let the inputs drop their editing state
            if (keyboardHeight == 0) {
                mContentBinding.stopLossInput.clearInputFocus()
                mContentBinding.takeProfitInput.clearInputFocus()
            }
        })
    }

    fun applyOrderBean() {
        mViewModel.orderBean = orderBean
    }

    /**
     * The view model comes from myViewModelStoreOwner, so its lifetime follows that owner rather
     * than a new instance per call.
     */
    override fun createViewModel(): TakeProfitStopLossViewModel =
        ViewModelProvider(myViewModelStoreOwner)[TakeProfitStopLossViewModel::class.java]

    override fun isEventBusEnabled(): Boolean = true

    override fun isLiveEventEnabled(): Boolean = true

    /**
     * Unlike loadProductInfo, this only replaces productData and notifies the registered
     * performances; digits and minProfit are not recomputed.
     */
    fun bindProductData() {
        val productData = ShareMarketManager.getProductList().find {
            TextUtils.equals(it.symbol, orderBean.symbol)
        } ?: return
        mViewModel.productData = productData
        performManager.onProductDataChanged()
    }

    fun setupViews() {
        addPerformances()
    }

    /**
     * The order and product data reach the view model before setupViews registers the
     * performances, so they are already set when the lazy performances are created.
     */
    override fun onCreateContent() {
        super.onCreateContent()

        applyOrderBean()
        loadProductInfo()

        setupViews()
        setupListeners()
    }

    override fun refreshData() {
        bindProductData()
    }

    /**
     * Registering them forces each lazy performance to be built, in this order.
     */
    private fun addPerformances() {
        performManager.register(orderInfoPerformance)
        performManager.register(takeProfitPerformance)
        performManager.register(stopLossPerformance)
        performManager.register(nextPerformance)
        performManager.register(tracePerformance)
    }

    class TakeProfitBuilder(activity: Activity, private val orderBean: ShareOrderData) :
        BaseDialogBuilder<TakeProfitBuilder>(activity) {
        override fun createDialog(context: Context): BaseDialog {
            // The context must be a FragmentActivity; any other Activity makes this cast throw
            // ClassCastException.
            return BottomTakeProfitStopLossDialog(context as FragmentActivity, orderBean)
        }

        override fun build(): BottomTakeProfitStopLossDialog {
            // This narrows the base builder's result to this dialog type so callers get the
            // concrete class.
            return super.build() as BottomTakeProfitStopLossDialog
        }
    }
}
