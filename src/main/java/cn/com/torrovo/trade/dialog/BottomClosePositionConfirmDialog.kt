/*
 * Shows a bottom sheet that asks the user to confirm closing a position. The data comes from the
 * constructor or the nested Builder. onCreateContent copies the confirm data into the view model
 * and fills in the fixed order fields. Each refreshData call then rewrites the current price and
 * the profit, using the view model and the shared live order list. The confirm button records a
 * tracking event and saves the "don't remind again" choice if it is ticked. It then calls
 * onCloseSuccess(true).
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.viewmodel.ClosePositionConfirmData
import cn.com.torrovo.trade.viewmodel.ClosePositionConfirmViewModel
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogClosePositonConfirmBinding
import unnamed.OrderTypes
import unnamed.ShareMarketManager
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.arrangeBySeparator
import unnamed.compareNumber
import unnamed.formatDecimals
import unnamed.ifNull
import unnamed.setOnSingleClickListener

/**
 * 平仓提示弹框（底部弹框）
 * ViewModel版
 */

@SuppressLint("ViewConstructor")
class BottomClosePositionConfirmDialog(
    context: FragmentActivity,
    title: CharSequence?,
    var closePositionConfirmData: ClosePositionConfirmData? = null,
    var onCloseSuccess: ((Boolean) -> Unit)? = null,
    var onDismissSuccessDialog: (() -> Unit)? = null
) : BaseMvvmBottomDialog<DialogClosePositonConfirmBinding, ClosePositionConfirmViewModel>(
    context, title, DialogClosePositonConfirmBinding::inflate
) {
    private val colorLazy by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    override fun isLiveEventEnabled(): Boolean = true

    /**
     * ViewModelProvider returns the instance already held by myViewModelStoreOwner, so state such
     * as isShowNotAgain lives as long as that owner.
     */
    override fun createViewModel(): ClosePositionConfirmViewModel {
        return ViewModelProvider(myViewModelStoreOwner).get(ClosePositionConfirmViewModel::class.java)
    }

    /**
     * Fills only the fields that don't change while the dialog is shown. Price and profit are set
     * separately in refreshPriceAndProfit.
     */
    fun bindOrderDetails(orderData : ShareOrderData, closeVolume : String) {
        mContentBinding.apply {
            tvPriceTitle.text = "${context.getString(R.string.price)} (${orderData.priceCurrency.ifNull()})".arrangeBySeparator(" ").ifNull()
            tvCurrentPriceTitle.text = "${context.getString(R.string.current_price)} (${orderData.priceCurrency.ifNull()})".arrangeBySeparator(" ").ifNull()
            tvVolumeTitle.text = "${context.getString(R.string.volume)} (${context.getString(R.string.lots)})"
            tvSymbol.text = orderData.baseSymbol
            tvOrderId.text = "#${orderData.orderId}"
            // onCreateContent passes "--" when the confirm data has no close volume.
            tvVolume.text = closeVolume.ifNull("0").formatDecimals(2)

            // Every order type that isBuyOrder rejects is shown as a sell: the label reads "S" and
            // the background is the red-toned shape.
            if (OrderTypes.isBuyOrder(orderData.orderType)) {
                tvDirection.text = "B"
                tvDirection.background = ContextCompat.getDrawable(context, R.drawable.shape_c00c79c_r4)
            } else {
                tvDirection.text = "S"
                tvDirection.background = ContextCompat.getDrawable(context, R.drawable.shape_cf44040_r4)
            }
        }
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // Both fields must be set before any refresh, because refreshPriceAndProfit reads the
        // order id and the close volume from the view model.
        mViewModel.closePositionConfirmData = closePositionConfirmData
        mViewModel.orderData = closePositionConfirmData?.orderData
        // If there is no order data, the static fields stay unbound, but the click listeners below
        // are still attached.
        mViewModel.orderData?.apply {
            val closeVolume = closePositionConfirmData?.closeVolume ?: "--"
            bindOrderDetails(this, closeVolume)
        }

        bindClickListeners()
    }

    override fun refreshData() {
        super.refreshData()

        // The current price and profit are recomputed on every refresh, not only once at creation.
        refreshPriceAndProfit()
    }

    private fun refreshPriceAndProfit() {
        mContentBinding.tvCurrentPrice.text = mViewModel.currentPrice
        // The live order is found by orderId in ShareMarketManager's list. If it is missing, the
        // method returns after updating only the current price, so the last profit text stays on
        // screen.
        val order = ShareMarketManager.getOrderList().firstOrNull {
            it.orderId == mViewModel.orderData?.orderId
        } ?: return
        // The fallback here is "0", not the "--" placeholder used for display in onCreateContent.
        val closeVolume = mViewModel.closePositionConfirmData?.closeVolume?:"0"
        val profit = mViewModel.getProfit(order, closeVolume)
        mContentBinding.tvProfit.text = "$profit ${UserSession.getCurrency()}".arrangeBySeparator(" ").ifNull()
        // 正负的颜色设置
        val color = if (-1 == profit.compareNumber("0")) {
            ContextCompat.getColor(context, R.color.cf44040)
        } else {
            ContextCompat.getColor(context, R.color.c00c79c)
        }
        mContentBinding.tvProfit.setTextColor(color)
    }

    private fun bindClickListeners() {
        // 不再提醒
        mContentBinding.ivNotShowAgain.setOnSingleClickListener {
            mViewModel.isShowNotAgain = !mViewModel.isShowNotAgain
            mContentBinding.ivNotShowAgain.setImageResource(
                if (mViewModel.isShowNotAgain) R.drawable.icon2_cb_tick_circle_c15b374 else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
            )
        }
        mContentBinding.tvNotShowAgain.setOnSingleClickListener {
            mViewModel.isShowNotAgain = !mViewModel.isShowNotAgain
            mContentBinding.ivNotShowAgain.setImageResource(
                if (mViewModel.isShowNotAgain) R.drawable.icon2_cb_tick_circle_c15b374 else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
            )
        }

        mContentBinding.tvConfirm.setOnSingleClickListener {
            // A missing source is tracked as an empty string.
            val from = closePositionConfirmData?.from ?: ""
            mViewModel.tradeCloseConfirmSensorsTrack(from, mViewModel.isShowNotAgain)
            // The preference is saved only when the box is ticked. Leaving it unticked writes
            // nothing.
            if (mViewModel.isShowNotAgain) {
                mViewModel.usersetItemset(1)
            }
            onCloseSuccess?.invoke(true)
        }
    }

    private fun getColor_c1e1e1e_cebffffff(): Int {
        return colorLazy
    }

    /**
     * Collects the constructor arguments so the dialog can be built from any Activity through
     * BaseDialogBuilder.
     */
    class Builder(activity: Activity) :
        BaseDialogBuilder<Builder>(activity) {

        private var title: CharSequence? = null
        private var closePositionConfirmData: ClosePositionConfirmData? = null
        private var onCloseSuccess: ((Boolean) -> Unit)? = null
        private var onDismissSuccessDialog: (() -> Unit)? = null

        fun setTitle(text: CharSequence?): Builder {
            title = text
            return this
        }

        fun setClosePositionConfirmData(data: ClosePositionConfirmData?): Builder {
            closePositionConfirmData = data
            return this
        }

        fun setOnCloseSuccess(listener: ((Boolean) -> Unit)?): Builder {
            onCloseSuccess = listener
            return this
        }

        fun setOnDismissSuccessDialog(listener: (() -> Unit)?): Builder {
            onDismissSuccessDialog = listener
            return this
        }

        override fun build(): BottomClosePositionConfirmDialog {
            // The cast holds because createDialog below always returns a
            // BottomClosePositionConfirmDialog.
            return super.create() as BottomClosePositionConfirmDialog
        }

        /**
         * The context is cast to FragmentActivity. Building from an Activity of any other type
         * throws ClassCastException here.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomClosePositionConfirmDialog(
                context as FragmentActivity,
                title, closePositionConfirmData,onCloseSuccess,onDismissSuccessDialog
            )
        }

    }
}
