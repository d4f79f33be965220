/*
 * A bottom dialog for closing all or part of an open position. On creation it finds the product
 * for the order's symbol, writes the order and the min, step and max volume limits into
 * ClosePositionViewModel, fills the order header and volume field, and then attaches listeners.
 * The volume text, the plus and minus buttons and the seek bar stay in step through the view
 * model's isInputVolumeFromKeyBoard flag: when it is true, text edits move the seek bar, and when
 * it is false, seek bar moves write the text. Confirm checks the typed volume, stores it as
 * closeVolume on the order and passes the order to one of two callbacks, chosen by account type.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.ClosePositionConfirmData
import cn.com.torrovo.trade.viewmodel.ClosePositionViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomClosePositionBinding
import unnamed.EventBusSubscriber
import unnamed.SensorsTracker
import unnamed.NumberFormatUtils
import unnamed.OrderTypes
import unnamed.ShareMarketManager
import unnamed.StringUtils
import unnamed.TextFormatUtils
import com.google.android.material.internal.TextWatcherAdapter
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewClickUtils

/**
 * 平仓弹窗主Dialog
 */
@SuppressLint("ViewConstructor")
open class BottomClosePositionDialogMain constructor(
    context: FragmentActivity,
    title: CharSequence?,
    var data: ShareOrderData?,
    var onCloseSuccess: ((ClosePositionConfirmData) -> Unit)?,
    var onCloseOrder: ((ShareOrderData) -> Unit)?,
) : BaseMvvmBottomDialog<DialogBottomClosePositionBinding, ClosePositionViewModel>(
    context, title, DialogBottomClosePositionBinding::inflate
), EventBusSubscriber {

    // 当前订单对应的产品
    private var selectedProduct: ShareProductData? = null

    //颜色值
    private val dialogColor by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }

    /**
     * Supplies the lazily resolved theme color that refreshProfit uses when profit is neither
     * positive nor negative.
     */
    private fun getDialogColorValue(): Int = dialogColor

    /**
     * Keeps the volume to at most three integer digits and two decimals by deleting one character
     * per pass. Each delete runs afterTextChanged again, so trimming repeats until the text fits.
     */
    private val volumeWatcher by lazy {
        object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                val volume = editable.toString()
                if (volume.contains(".")) {
                    val dotIndex = volume.indexOf(".")
                    // Text that starts with the dot (index 0) is left unchanged and also skips the
                    // seek bar update below.
                    if (dotIndex <= 0) return
                    val decimalDigits = volume.length - dotIndex - 1
                    if (decimalDigits > 2) {
                        // Removes the third decimal digit, so "12.345" becomes "12.34". The
                        // delete runs this watcher again on the new text, so this pass stops here.
                        editable?.delete(dotIndex + 3, dotIndex + 4)
                        return
                    }
                    // Once the decimals fit, an integer part longer than three digits loses its
                    // last integer digit, so "1234.5" (dotIndex 4) becomes "123.5".
                    if (dotIndex > 3) {
                        editable?.delete(dotIndex - 1, dotIndex)
                    }
                } else if (volume.length > 3) {
                    // Without a dot, more than three digits drops the last one, so "1234" becomes
                    // "123".
                    editable?.delete(volume.length - 1, volume.length)
                }
                //更新seekbar进度
                if (mViewModel.isInputVolumeFromKeyBoard) {
                    // Runs only for typed or button input, so text written by the seek bar
                    // listener does not feed back into the progress.
                    updateSeekBarProgress(mContentBinding.etVolume.text.toString())
                }
            }
        }
    }

    // 同步选中产品
    private fun bindSelectedProduct() {
        // 根据 symbol 从产品列表获取产品数据
        selectedProduct = ShareMarketManager.getProductList().find { it.symbol == data?.symbol }

        // 将订单与手数边界值写入 VM
        mViewModel.data = data
        // If no product matches the symbol, the minimum and step fall back to "0.01". The maximum
        // is the whole position volume, or "0" when there is no order.
        mViewModel.minVolume = selectedProduct?.minVolume ?: "0.01"
        mViewModel.stepVolume = selectedProduct?.stepVolume ?: "0.01"
        mViewModel.maxVolume = data?.volume ?: "0"
    }

    // 绑定监听器
    private fun bindListeners() {
        // 点击空白处隐藏软键盘
        ViewClickUtils.clickNoRepeat(mContentBinding.root) {
            // Clearing focus also fires the focus listener, which clamps and reformats the typed
            // volume.
            KeyboardUtil.hideSoftInput(mContentBinding.etVolume)
            mContentBinding.etVolume.clearFocus()
        }

        // 手数输入框监听
        mContentBinding.etVolume.addTextChangedListener(volumeWatcher)
        mContentBinding.etVolume.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Marks input as keyboard-driven, so the watcher moves the seek bar to match the
                // text.
                mViewModel.isInputVolumeFromKeyBoard = true
            } else {
                // The clamp runs before reading the text again, so the next line formats the
                // clamped value. With maxVolume "1.00", a typed "3" becomes "1.00" first.
                checkMaxVolume(mContentBinding.etVolume.text.toString())
                val volume = formatVolume(mContentBinding.etVolume.text.toString())
                mContentBinding.etVolume.setText(volume)
            }
        }

        // 减号
        ViewClickUtils.clickNoRepeat(mContentBinding.btnVolumeSub) {
            // The flag is set before setText, so the watcher updates the seek bar for the new
            // value.
            val volume = mViewModel.volumeSub(mContentBinding.etVolume.text.toString())
            mViewModel.isInputVolumeFromKeyBoard = true
            mContentBinding.etVolume.setText(volume)
            ViewClickUtils.moveCursorToEnd(mContentBinding.etVolume)
        }

        // 加号
        ViewClickUtils.clickNoRepeat(mContentBinding.btnVolumeAdd) {
            // Mirrors the minus button, using volumeAdd.
            val volume = mViewModel.volumeAdd(mContentBinding.etVolume.text.toString())
            mViewModel.isInputVolumeFromKeyBoard = true
            mContentBinding.etVolume.setText(volume)
            ViewClickUtils.moveCursorToEnd(mContentBinding.etVolume)
        }

        // 进度条
        mContentBinding.volSeekBar.onSeekBarChangeListener = setOnSeekBarChangeListener@{ seekBar, progress, fromUser ->
            if (fromUser) {
                // A user drag turns the flag off, so the text written below does not move the seek
                // bar back through the watcher.
                KeyboardUtil.hideSoftInput(mContentBinding.etVolume)
                mContentBinding.etVolume.clearFocus()
                mViewModel.isInputVolumeFromKeyBoard = false
                trackVolumeControlClick()
            }
            // Programmatic progress changes made while input is keyboard-driven are ignored, which
            // avoids a loop between text and seek bar.
            if (mViewModel.isInputVolumeFromKeyBoard) return@setOnSeekBarChangeListener
            //滑动seekbar
            data?.let {
                // With a position volume of "2.00" at progress 37, this multiplies "2.00" by
                // "0.37" to get 0.74. calculateVolume then adjusts that value, and it is formatted
                // to two decimals.
                val percent = NumberFormatUtils.multiply(it.volume, (progress / 100f).toString())
                val percentVolume = mViewModel.calculateVolume(percent)
                val volume = NumberFormatUtils.format(percentVolume, 2)
                mContentBinding.etVolume.setText(volume)
                ViewClickUtils.moveCursorToEnd(mContentBinding.etVolume)
            }
        }

        // 键盘
        ViewClickUtils.clickNoRepeat(mContentBinding.btnKeyboard) {
            KeyboardUtil.showSoftInput(mContentBinding.etVolume)
        }

        // 确认按钮
        ViewClickUtils.clickNoRepeat(mContentBinding.btnConfirm) {
            // Checks run in order: empty input, zero or above the position volume, below the
            // minimum, then not a step multiple. Each failure shows the same toast and still
            // records the click.
            val orderVolume = mContentBinding.etVolume.text.toString()
            // 校验手数输入
            if (TextUtils.isEmpty(orderVolume)) {
                ToastUtils.showToast(context.getString(R.string.number_of_lots_re_enter))
                trackConfirmClick()
                return@clickNoRepeat
            }
            val formatVolume = NumberFormatUtils.toFloatOrDefault(orderVolume)
            if (formatVolume == 0f || formatVolume > NumberFormatUtils.toFloatOrDefault(mViewModel.data?.volume)) {
                ToastUtils.showToast(context.getString(R.string.number_of_lots_re_enter))
                trackConfirmClick()
                return@clickNoRepeat
            }
            // Volumes below the minimum or off the step grid pass when they equal the full
            // position volume. For example, with minVolume "0.10", entering "0.05" is accepted
            // only if the position itself is "0.05".
            if (NumberFormatUtils.compare(orderVolume, mViewModel.data?.minVolume ?: "0") == -1 &&
                NumberFormatUtils.compare(orderVolume, mViewModel.data?.volume) != 0
            ) {
                ToastUtils.showToast(context.getString(R.string.number_of_lots_re_enter))
                trackConfirmClick()
                return@clickNoRepeat
            }
            if (!NumberFormatUtils.isStepMultiple(orderVolume, mViewModel.stepVolume) &&
                NumberFormatUtils.compare(orderVolume, mViewModel.data?.volume) != 0
            ) {
                ToastUtils.showToast(context.getString(R.string.number_of_lots_re_enter))
                trackConfirmClick()
                return@clickNoRepeat
            }

            // The chosen volume is written onto the shared order object. If the account type is
            // not "1", the dialog closes and onCloseSuccess gets a "Partially Close" confirmation.
            // If it is "1", the dialog stays open and onCloseOrder gets the order. Nothing happens
            // when no order is set.
            mViewModel.data?.let {
                it.closeVolume = orderVolume
                if ("1" != UserSession.getAccountType()) {
                    dismiss()
                    onCloseSuccess?.invoke(ClosePositionConfirmData(it, orderVolume, "Partially Close"))
                    trackConfirmClick()
                    return@clickNoRepeat
                }
                onCloseOrder?.invoke(it)
                trackConfirmClick()
            }
        }

        // 监听屏幕高度，判断键盘是否弹出
        KeyboardUtil.registerSoftInputChangedListener(hostWindow) {
            // A reported height of 0 is treated as the keyboard being hidden. Clearing focus then
            // triggers the clamp and format step.
            if (it == 0) {
                mContentBinding.etVolume.clearFocus()
            }
        }
    }

    /**
     * Empty text stays empty, so a cleared field is not turned into a number.
     */
    private fun formatVolume(etVolumeStr: String): String {
        if (etVolumeStr.isEmpty()) return etVolumeStr
        return NumberFormatUtils.format(etVolumeStr, 2, false)
    }

    /**
     * A compare result of -1 means maxVolume is smaller than the typed value. For example, with
     * max "1.00", a typed "2" is reset to "1.00".
     */
    fun checkMaxVolume(etVolumeStr: String) {
        // 校正手数的最大值
        if (NumberFormatUtils.compare(mViewModel.maxVolume, etVolumeStr) == -1) {
            mContentBinding.etVolume.setText(mViewModel.maxVolume)
        }
    }

    /**
     * The title is the volume string followed by the lots unit in parentheses. Order fields are
     * bound only when an order exists.
     */
    open fun initViews() {
        // 初始化
        mContentBinding.tvVolumeTitle.text =
            context.getString(R.string.volume) + String.format(" (%s)", context.getString(R.string.lots))
        data?.let {
            // 初始化购买手数
            bindOrder(it)
        }
    }

    /**
     * A refresh updates only the price and profit, not the volume field.
     */
    override fun refreshData() {
        refreshProfit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher that bindListeners attached.
        mContentBinding.etVolume.removeTextChangedListener(volumeWatcher)
    }

    override fun createViewModel(): ClosePositionViewModel {
        // The view model is scoped to myViewModelStoreOwner from the base dialog.
        return ViewModelProvider(myViewModelStoreOwner)[ClosePositionViewModel::class.java]
    }

    /**
     * Shows the current price, then looks up the order with the same orderId in the market order
     * list. If none is found, it stops after updating the price.
     */
    fun refreshProfit() {
        //更新实时报价
        mContentBinding.tvCurrentPrice.text = mViewModel.currentPrice
        val orderData = ShareMarketManager.getOrderList().find {
            it.orderId == this.mViewModel.data?.orderId
        } ?: return

        // Profit is computed for the volume currently entered, not for the whole position.
        val profit = mViewModel.getProfit(orderData, mContentBinding.etVolume.text.toString().trim())
        val currency = UserSession.getCurrency()
        mContentBinding.tvProfit.text =
            StringUtils.ifNull(TextFormatUtils.formatBySeparator(profit + " " + currency, " "))

        // Positive profit shows green, negative shows red, and any other compare result uses the
        // theme color.
        val color = when {
            NumberFormatUtils.compare(profit, "0") == 1 ->
                ContextCompat.getColor(context, R.color.c00c79c)

            NumberFormatUtils.compare(profit, "0") == -1 ->
                ContextCompat.getColor(context, R.color.cf44040)

            else -> getDialogColorValue()
        }
        mContentBinding.tvProfit.setTextColor(color)
    }

    /**
     * The volume field is prefilled with the whole position at two decimals and the seek bar is
     * set to 100, so closing the whole position is the default.
     */
    fun bindOrder(orderData: ShareOrderData) {
        mContentBinding.tvSymbol.text = StringUtils.ifNull(orderData.baseSymbol)
        mContentBinding.tvOrderId.text = "#" + StringUtils.ifNull(orderData.orderId)
        mContentBinding.tvEntryPriceTitle.text = StringUtils.ifNull(
            TextFormatUtils.formatBySeparator(
                TextFormatUtils.formatBySeparator(context.getString(R.string.entry_price), " ") +
                        " (${StringUtils.ifNull(orderData.priceCurrency)})", " "
            )
        )
        mContentBinding.tvEntryPrice.text = NumberFormatUtils.format(orderData.openPrice, orderData.digits)
        mContentBinding.tvCurrentPriceTitle.text = StringUtils.ifNull(
            TextFormatUtils.formatBySeparator(
                TextFormatUtils.formatBySeparator(context.getString(R.string.current_price), " ") +
                        " (${StringUtils.ifNull(orderData.priceCurrency)})", " "
            )
        )
        // Buy orders show "B" on a green badge, and all other order types show "S" on a red badge.
        if (OrderTypes.isBuyOrder(orderData.orderType)) {
            mContentBinding.tvOrderDirection.text = "B"
            mContentBinding.tvOrderDirection.background =
                ContextCompat.getDrawable(context, R.drawable.shape_c00c79c_r4)
        } else {
            mContentBinding.tvOrderDirection.text = "S"
            mContentBinding.tvOrderDirection.background =
                ContextCompat.getDrawable(context, R.drawable.shape_cf44040_r4)
        }

        // 默认填入持仓手数
        val max = StringUtils.ifNull(orderData.volume, "0")
        mContentBinding.etVolume.setText(NumberFormatUtils.format(max, 2))
        mContentBinding.tvVolume.text = orderData.volumeUI.toString()
        mContentBinding.tvVolumeUnit.text = context.getString(R.string.lots)
        mContentBinding.volSeekBar.setProgress(100)
    }

    /**
     * Progress is volume × 100 ÷ maxVolume, rounded to zero decimals. With max "2.00", a typed
     * "0.5" gives 50 ÷ 2 = 25. Values above the maximum pin the bar to 100.
     */
    fun updateSeekBarProgress(etVolume: String) {
        if (NumberFormatUtils.compare(mViewModel.maxVolume, etVolume) == -1) {
            mContentBinding.volSeekBar.setProgress(100)
        } else {
            val sliderAmount =
                NumberFormatUtils.divide(NumberFormatUtils.multiply(etVolume, "100"), mViewModel.maxVolume, 0)
            mContentBinding.volSeekBar.setProgress(NumberFormatUtils.toIntOrDefault(sliderAmount, 0))
        }
    }

    /**
     * Limits are bound first because the views and listeners read them from the view model.
     * Listeners are attached after initViews, so bindOrder's initial setText does not reach the
     * watcher.
     */
    override fun onCreateContent() {
        super.onCreateContent()
        // 初始化控件
        bindSelectedProduct()
        initViews()
        bindListeners()
    }

    override fun isLiveEventEnabled(): Boolean {
        return true
    }

    /**
     * Recorded on every confirm tap, including taps that fail validation.
     */
    fun trackConfirmClick() {
        SensorsTracker.track("PositionClosePopup_Confirm")
    }

    /**
     * Recorded only when the user drags the seek bar.
     */
    fun trackVolumeControlClick() {
        SensorsTracker.track("PositionClosePopup_VolumeControl_Click")
    }

    /**
     * Collects the title, order and callbacks through chained setters that each return the
     * builder.
     */
    class DialogBuilder(activity: Activity) : BaseDialogBuilder<DialogBuilder>(activity) {

        private var title: CharSequence? = null
        private var order: ShareOrderData? = null
        private var onCloseSuccess: ((ClosePositionConfirmData) -> Unit)? = null
        private var onCloseOrder: ((ShareOrderData) -> Unit)? = null

        fun withTitle(title: CharSequence?): DialogBuilder {
            this.title = title
            return this
        }

        fun withOrder(data: ShareOrderData?): DialogBuilder {
            this.order = data
            return this
        }

        fun withCloseSuccess(onCloseSuccess: ((ClosePositionConfirmData) -> Unit)?): DialogBuilder {
            this.onCloseSuccess = onCloseSuccess
            return this
        }

        fun withCloseOrder(onCloseOrder: ((ShareOrderData) -> Unit)?): DialogBuilder {
            this.onCloseOrder = onCloseOrder
            return this
        }

        override fun build(): BottomClosePositionDialog {
            // The cast holds because createDialog always builds a BottomClosePositionDialog.
            return super.create() as BottomClosePositionDialog
        }

        override fun createDialog(context: Context): BaseDialog {
            // The Context must be a FragmentActivity, otherwise this cast throws
            // ClassCastException.
            return BottomClosePositionDialog(
                context as FragmentActivity, title, order, onCloseSuccess, onCloseOrder
            )
        }
    }
}
