/*
 * Shows a bottom-sheet summary of a trade order, read from an OrderViewModel, for the user to
 * check before confirming. The Builder stores a title, view model and callback, and createDialog
 * passes them to the private constructor. onCreateContent wires the click handlers once. Each
 * onShow refills every field from the view model's values at that moment, then the optional
 * leverage and fees rows. A checked flag, toggled from two places, is handed to onConfirm when the
 * confirm button is tapped, just before the dialog dismisses.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.UserSession
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogOrderConfirmBinding
import unnamed.LevelRangeFormatter
import unnamed.ListUtil
import unnamed.SensorsTracker
import unnamed.formatDecimal
import unnamed.formatLeverage
import unnamed.formatRatio
import unnamed.ifNull
import unnamed.setOnSafeClickListener

@SuppressLint("ViewConstructor")
class OrderConfirmDialog : BottomDialog<DialogOrderConfirmBinding> {

    /**
     * May be null; bindOrderData then returns at once and leaves the content views as the layout
     * defines them.
     */
    private val viewModel : OrderViewModel?
    val onConfirm : ((Boolean) -> Unit)?

    private constructor(
        context: Context,
        title: CharSequence?,
        viewModel: OrderViewModel?,
        onConfirm: ((Boolean) -> Unit)?
    ) : super(context, DialogOrderConfirmBinding::inflate, title) {
        this.viewModel = viewModel
        this.onConfirm = onConfirm
    }

    override fun onCreateContent() {
        super.onCreateContent()
        bindClickListeners()
    }
    /**
     * The check icon and the "do not show" text both toggle the same flag, so either works as the
     * tap target.
     */
    private fun bindClickListeners() = mContentBinding.run {
        tvConfirm.setOnSafeClickListener { onConfirmClick(this@OrderConfirmDialog,it) }
        ivCheck.setOnSafeClickListener{ onCheckBoxClick(this@OrderConfirmDialog,it) }
        tvDoNotShow.setOnSafeClickListener { onDontShowClick(this@OrderConfirmDialog,it) }
    }
    /**
     * Starts false for each new dialog and is changed only by the two toggle handlers.
     */
    private var checked = false

    companion object{
        /**
         * The callback runs before dismiss, so it sees the flag as set. A null callback still
         * dismisses the dialog.
         */
        private  fun onConfirmClick(dialog:OrderConfirmDialog, v: View){
            dialog.onConfirm?.invoke(dialog.checked)
            dialog.dismiss()
        }

        /**
         * Flips the flag and swaps the icon to match it. The analytics event fires on every
         * toggle, whether checking or unchecking.
         */
        private fun onCheckBoxClick(dialog: OrderConfirmDialog, v: View) {
            dialog.checked=!dialog.checked
            dialog.mContentBinding.ivCheck.setImageResource(if (dialog.checked) R.drawable.icon2_cb_tick_circle_c15b374 else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14)
            dialog.trackDoNotShowClick()
        }

        /**
         * Same effect as tapping the icon, so the state and icon stay in step whichever view is
         * tapped.
         */
        private fun onDontShowClick(dialog: OrderConfirmDialog, it: View) {
            dialog.checked=!dialog.checked
            dialog.mContentBinding.ivCheck.setImageResource(if (dialog.checked) R.drawable.icon2_cb_tick_circle_c15b374 else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14)
            dialog.trackDoNotShowClick()
        }
    }


    override fun onShow() {
        super.onShow()
        bindOrderData()
    }

    /**
     * Runs on each show, so the values reflect the view model at show time rather than at build
     * time.
     */
    private fun bindOrderData(): Unit = mContentBinding.run {
        val  model= this@OrderConfirmDialog.viewModel?:return
        tvSymbol.text=model.productData?.baseSymbol
        tvOrderType.text=ListUtil.getItemAt(model.tradeTypeList, model.tradeTypeIndex)?.showItemValue ?:""
        tvDirection.apply {
            // tradeType "0" gets the buy label, colour and background. Any other value gets the
            // sell styling.
            text=this@OrderConfirmDialog.context.getString(if(model.tradeType=="0") R.string.buy else R.string.sell)
            setTextColor(this@OrderConfirmDialog.context.getColor(if(model.tradeType=="0")R.color.c00c79c else R.color.cf44040))
            background=ContextCompat.getDrawable(this@OrderConfirmDialog.context, if(model.tradeType=="0") R.drawable.shape_c1f00c79c_r4 else R.drawable.shape_c1ff44040_r4)
        }
        // tradeType "1" (sell) shows the bid and anything else shows the ask. It uses 2 decimals
        // when productData or its digits is null.
        tvCurrentPrice.text=(if(model.tradeType=="1")  model.productData?.bid.toString() else model.productData?.ask.toString()).formatDecimal(model.productData?.digits?:2,false )
        tvCurrentPriceTitle.text="${context.getString(R.string.current_price)} (${model.productData?.priceCurrency.ifNull("--")})"
        var atPriceParam=""
        var stopLimitPriceParam=""
        // Index 0 hides the pending price. Every other index shows it, and atPriceParam keeps it
        // for the margin call below.
        if(model.tradeTypeIndex!=0){
            tvPendingPriceTitle.text="${context.getString(R.string.pending_price)} (${model.productData?.priceCurrency.ifNull("--")})"
            tvPendingPrice.text=model.atPriceParam
            tvPendingPriceTitle.visibility = View.VISIBLE
            tvPendingPrice.visibility = View.VISIBLE
            atPriceParam=model.atPriceParam
        }else{
            tvPendingPriceTitle.visibility = View.GONE
            tvPendingPrice.visibility = View.GONE
        }
        // Only index 3 also shows a stop-limit price. The saved value replaces the pending price
        // in the margin calculation.
        if(model.tradeTypeIndex==3){
            tvStopLimitPriceTitle.text="${context.getString(R.string.stop_limit_price)} (${model.productData?.priceCurrency.ifNull("--")})"
            tvStopLimitPrice.text=model.stopLimitPriceParam
            tvStopLimitPrice.visibility = View.VISIBLE
            tvStopLimitPriceTitle.visibility = View.VISIBLE
            stopLimitPriceParam=model.stopLimitPriceParam
        }else{
            tvStopLimitPrice.visibility = View.GONE
            tvStopLimitPriceTitle.visibility = View.GONE
        }
        tvTakeProfitTitle.text="${context.getString(R.string.take_profit)} (${model.productData?.priceCurrency.ifNull("--")})"
        tvStopLossTitle.text="${context.getString(R.string.stop_loss)} (${model.productData?.priceCurrency.ifNull("--")})"
        // Take profit shows tpParam when its own box is checked, or when TP/SL is enabled and
        // input is non-empty. Otherwise it shows zero formatted with model.digits.
        if(model.takeProfitCb || (model.tpSlIsCheckEd && model.tpInputValue.length>0)){
            tvTakeProfit.text=model.tpParam
        }else{
            tvTakeProfit.text="0".formatDecimal(model.digits,false)
        }
        // Same rule as take profit, using the stop-loss flag and input.
        if(model.stopLossCb || (model.tpSlIsCheckEd&&model.slInputValue.length>0)){
            tvStopLoss.text=model.slParam
        }else{
            tvStopLoss.text="0".formatDecimal(model.digits,false)
        }
        tvVolumeTitle.text="${context.getString(R.string.volume)} (${context.getString(R.string.lots)})"
        tvVolume.text=model.volumeParam
        tvMarginTitle.text="${context.getString(R.string.margin)} (${UserSession.getCurrency()})"
        // Margin is based on the stop-limit price for stop-limit orders, otherwise on the pending price (empty for market orders)
        tvMargin.text=model.getMargin(model.volumeParam,if(model.tradeTypeIndex == 3)stopLimitPriceParam  else atPriceParam )
        bindLeverageAndFees()
    }

    /**
     * When LevelRangeFormatter is disabled this returns early, so the leverage and fees rows keep
     * their layout visibility.
     */
    private fun bindLeverageAndFees(): Unit = mContentBinding.run{
        if(!LevelRangeFormatter.isEnabled()){return}
        // A "--" leverage is shown unchanged. Any other value is formatted and prefixed with "1:".
        tvLeverage.text = if ("--" == viewModel?.uiLeverage) "--"
            else "1:${viewModel?.uiLeverage?.formatLeverage(0)
                ?.let { leverage -> leverage.formatRatio(0) }}"

        groupLeverage.visibility = View.VISIBLE
        // Fees appear only when leverage is enabled and the session allows fee display.
        if(! UserSession.isFeeVisible()) return@run
        tvFeesTitle.text="${context.getString(R.string.fees)} (${UserSession.getCurrency()})"
        // An empty fees string shows "--".
        tvFees.text=viewModel?.fees?.ifEmpty { "--" }
        groupFees.visibility = View.VISIBLE
    }
    class Builder(activity: Activity):BaseDialogBuilder<Builder>(activity){
        override fun createDialog(context: Context): BaseDialog {
            return OrderConfirmDialog(context,title,viewModel,onConfirm)
        }

        private var title :String? =null
        private var viewModel: OrderViewModel? = null
        private var onConfirm :((Boolean)-> Unit)?= null
        /**
         * The cast holds because createDialog always returns an OrderConfirmDialog.
         */
        override fun build(): OrderConfirmDialog{
            return super.create() as OrderConfirmDialog
        }

        fun setOnConfirm(onConfirm: ((Boolean) -> Unit)?): Builder {
            return apply { this.onConfirm = onConfirm }
        }

        fun setViewModel(viewModel: OrderViewModel?): Builder = apply {
            this.viewModel = viewModel
        }

        fun setTitle(title: String?): Builder = apply {
            this.title = title
        }
    }

    /**
     * Called from both toggle handlers, so every change of the flag is tracked.
     */
    private fun trackDoNotShowClick() {
        SensorsTracker.track("TradeConfirmationPopUp_DoNotShow_Click")
    }

}
