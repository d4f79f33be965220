/*
 * Builds the bottom sheet for changing an order's stop price, limit price, take profit and stop
 * loss, with the order and its product held in a BottomModifyOrderViewModel. Each section is a
 * lazily created performance object that shares the binding and the view model. The four price
 * sections report their input validity to nextPerformance, which re-evaluates its state and
 * forwards a JsonObject to onNextClick. onCreateContent stores the order, looks up the product,
 * registers the performances and then wires up keyboard handling. Later product updates arrive
 * through refreshData and are handed to performManager.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.databinding.DialogBottomDialogModifyOrderBinding
import cn.com.torrovo.trade.viewmodel.BottomModifyOrderViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog
import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AmountFormatter
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.LimitPricePerformance
import unnamed.LogUtil
import unnamed.NextPerformance
import unnamed.OrderInfoPerformance
import unnamed.ShareMarketManager
import unnamed.StopLossPerformance
import unnamed.StopPricePerformance
import unnamed.TakeProfitPerformance
import unnamed.WatchlistAdapter
import unnamed.clickNoRepeat

@SuppressLint("ViewConstructor")
class BottomModifyOrderDialog private constructor(
    activity: FragmentActivity,
    private val orderBean: ShareOrderData,
    private val onNextClick: ((cancelData: JsonObject) -> Unit)?
) :
    BaseMvvmBottomDialog<DialogBottomDialogModifyOrderBinding, BottomModifyOrderViewModel>(
        activity = activity,
        title = activity.getString(R.string.modify_orders),
        viewBinding = DialogBottomDialogModifyOrderBinding::inflate
    ) {

    private val performManager by lazy {
        WatchlistAdapter(this)
    }

    private val orderInfoPerformance by lazy {
        OrderInfoPerformance(activity, this, mContentBinding, mViewModel)
    }

    private val stopPricePerformance by lazy {
        // The callbacks touch nextPerformance, so the first validity report creates it if it does
        // not exist yet. Registering it last in registerPerformances therefore does not delay its
        // creation.
        StopPricePerformance(activity, this, mContentBinding, mViewModel) {
            nextPerformance.setStopPriceValid(it)
            nextPerformance.updateNextState()
        }
    }

    private val limitPricePerformance by lazy {
        LimitPricePerformance(activity, this, mContentBinding, mViewModel) {
            nextPerformance.setLimitPriceValid(it)
            nextPerformance.updateNextState()
        }
    }

    private val takeProfitPerformance by lazy {
        TakeProfitPerformance(activity, this, mContentBinding, mViewModel) {
            nextPerformance.setTakeProfitValid(it)
            nextPerformance.updateNextState()
        }
    }

    private val stopLossPerformance by lazy {
        StopLossPerformance(activity, this, mContentBinding, mViewModel) {
            nextPerformance.setStopLossValid(it)
            nextPerformance.updateNextState()
        }
    }

    private val nextPerformance by lazy {
        // Receives the JsonObject built by NextPerformance and passes it to the builder's
        // callback. Nothing happens if onNextClick is null.
        NextPerformance(activity, this, mContentBinding, mViewModel) {
            onNextClick?.invoke(it)
        }
    }

    private fun registerPerformances() {
        performManager.register(orderInfoPerformance)
        performManager.register(stopPricePerformance)
        performManager.register(limitPricePerformance)
        performManager.register(takeProfitPerformance)
        performManager.register(stopLossPerformance)
        performManager.register(nextPerformance)
    }

    class BottomModifyOrderDialogBuilder(
        activity: Activity,
        private val orderData: ShareOrderData,
    ) :
        BaseDialogBuilder<BottomModifyOrderDialogBuilder>(activity) {

        private var onNextClick: ((cancelData: JsonObject) -> Unit)? = null

        fun onNextClick(onNextClick: ((cancelData: JsonObject) -> Unit)?) =
            also { this.onNextClick = onNextClick }

        override fun build() = create() as BottomModifyOrderDialog

        /**
         * The context must be a FragmentActivity. Any other Activity makes this cast throw
         * ClassCastException.
         */
        override fun createDialog(context: Context): BaseDialog =
            BottomModifyOrderDialog(
                context as FragmentActivity,
                orderData,
                onNextClick
            )
    }

    /**
     * Returns the instance stored in myViewModelStoreOwner and creates it on the first request.
     */
    override fun createViewModel() =
        ViewModelProvider(myViewModelStoreOwner)[BottomModifyOrderViewModel::class.java]

    fun bindOrderBean() {
        mViewModel.orderBean = orderBean
    }

    /**
     * Sets the vSoftInputHeight spacer to the keyboard height. It clones clContent's current
     * constraints, changes only that height and reapplies them, so a height of 0 collapses the
     * spacer.
     */
    fun setSoftInputHeight(height: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(mContentBinding.clContent)
        constraintSet.constrainHeight(R.id.vSoftInputHeight, height)
        constraintSet.applyTo(mContentBinding.clContent)
    }

    fun bindEvents() {
        mContentBinding.clContent.clickNoRepeat {
            KeyboardUtil.hideSoftInput(hostWindow)
        }
        KeyboardUtil.registerSoftInputChangedListener(hostWindow) {
            LogUtil.log("zl_log", "键盘高度:$it，导航条高度=${DensityUtil.getNavigationBarHeight(activity)}")
            // A height of 0 means the keyboard has closed, so focus is cleared from all four price
            // inputs.
            if (it == 0) {
                mContentBinding.stopPriceInput.clearInputFocus()
                mContentBinding.limitPriceInput.clearInputFocus()
                mContentBinding.takeProfitInput.clearInputFocus()
                mContentBinding.stopLossInput.clearInputFocus()
            }
            setSoftInputHeight(it)
            // Scroll the focused input above the keyboard if it is covered
            val focusView = AmountFormatter.findFocusedChild(mContentBinding.scrollView)
            if (focusView != null) {
                // Posting waits until the new spacer height has been laid out before measuring.
                // For example, a bottom offset of 300 with an 800 px keyboard gives -500, so the
                // scroll view scrolls by 500. A non-negative offset leaves the view where it is.
                mContentBinding.scrollView.post {
                    val offset = AmountFormatter.getBottomOffset(focusView.parent as ViewGroup) - it
                    if (offset < 0) {
                        mContentBinding.scrollView.smoothScrollBy(0, -offset)
                    }
                }
            }
        }
        // The flow is collected only while the lifecycle is at least RESUMED, and only a true
        // value hides the keyboard.
        lifecycleScope.launch {
            mViewModel.hideSoftInput
                .flowWithLifecycle(lifecycle, minActiveState = Lifecycle.State.RESUMED)
                .collectLatest {
                    if (it) {
                        KeyboardUtil.hideSoftInput(hostWindow)
                    }
                }
        }
    }

    /**
     * Closes the keyboard before the dialog goes away, so it does not stay open over the host
     * window.
     */
    override fun beforeDismiss() {
        super.beforeDismiss()
        KeyboardUtil.hideSoftInput(hostWindow)
    }

    /**
     * Finds the product whose symbol matches the order and copies its digits into the view model.
     * If no product matches, it returns early and leaves productBean, digits and minProfit
     * unchanged. minProfit is one unit of the last decimal place, with at least one fraction
     * digit: digits 2 gives 0.01, and digits 0 gives 1.0.
     */
    fun syncProduct(){
        val product =
            ShareMarketManager.productList.find { it.symbol == orderBean.symbol } ?: return
        mViewModel.productBean = product
        mViewModel.digits = product.digits
        mViewModel.minProfit = BigDecimal.ONE.movePointLeft(mViewModel.digits).setScale(maxOf(mViewModel.digits, 1)).toPlainString()
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // The order and product are placed in the view model before the performances are
        // registered and the events are bound.
        bindOrderBean()
        // 同步产品信息
        syncProduct()
        setupViews()
        bindEvents()
    }

    fun setupViews() {
        registerPerformances()
    }

    override fun isEventBusEnabled() = true
    override fun isLiveEventEnabled() = true

    //产品信息回调
    override fun refreshData() {
        updateProductData()
    }

    /**
     * Unlike syncProduct, this refresh replaces only productBean and leaves digits and minProfit
     * as they were. If no product matches, nothing is updated and performManager is not notified.
     */
    fun updateProductData() {
        // 根据symbol从最新行情数据中找到产品信息
        val sharePrifitvalue =
            ShareMarketManager.productList.find { TextUtils.equals(it.symbol, orderBean.symbol) }
        if( sharePrifitvalue != null ) {
            mViewModel.productBean = sharePrifitvalue
            performManager.onProductDataChanged()
        }
    }
}
