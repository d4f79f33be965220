/*
 * Shows the take-profit and stop-loss price fields of an order form, filters what the user types
 * into them, and mirrors the view model's validation back onto the screen. Listeners are wired in
 * init, but they only act once initViewModel supplies a view model and subscribes to its LiveData.
 * A keystroke goes through handleInputText, which trims the text and asks the view model to check
 * it. The resulting error string arrives through an observer and toggles the error text and the
 * field background. Error-text visibility is the shared state: backgrounds, estimate visibility
 * and the is...ErrorShown queries all read it, so it must be set before they run.
 */
package cn.com.torrovo.trade.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.BottomActionDialog

import unnamed.NumberFormatUtils
import unnamed.OrderTpSlViewBinding
import unnamed.ProductState
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.onClick
import unnamed.withSeparator

/**
 * Subclasses may override initInputTitles and onCheckboxToggle, the only open members;
 * initInputTitles runs from init, before any subclass property initialisers have run.
 */
open class OrderTpSlViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null until initViewModel; every use goes through ?., so calls made before then are skipped.
     */
    var mViewModel: OrderViewModel? = null

    /**
     * Inflated on first access, which happens in the init block, with this view passed as the
     * parent.
     */
    val mBinding: OrderTpSlViewBinding by lazy { OrderTpSlViewBinding.inflate(LayoutInflater.from(context), this) }
    private val icon2CbSquareUncheck by lazy {
        ThemeUtils.getAttrResId(context, R.attr.icon2CbSquareUncheck)
    }
    /**
     * Colour for a positive estimate; cf44040 is used for a negative one, and the theme colour
     * color_cebffffff_c1e1e1e for anything else.
     */
    val c00c79c by lazy {
        context.getColor(R.color.c00c79c)
    }
    val cf44040 by lazy {
        context.getColor(R.color.cf44040)
    }
    val color_cebffffff_c1e1e1e by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_cebffffff_c1e1e1e)
    }

    /**
     * Listeners are bound before any view model exists. Until initViewModel runs, each callback's
     * mViewModel?. calls do nothing.
     */
    init {
        initInputTitles()
        bindInputListeners()
    }

    /**
     * 重置输入框状态
     */
    fun resetInputStates() {
        // Resets only the initial-input state; unlike resetInputs, text and status stay as they
        // are.
        mBinding.takeProfitInput.resetInitState()
        mBinding.stopLossInput.resetInitState()
    }

    fun initViewModel(viewModel: OrderViewModel?) {
        // The callbacks bound in init start acting from here, because they read mViewModel at call
        // time.
        this.mViewModel = viewModel
        initLiveDataObservers()
    }

    open fun initInputTitles() {
        mBinding.takeProfitInput.setInputTitleText(context.getString(R.string.take_profit))
        mBinding.stopLossInput.setInputTitleText(context.getString(R.string.stop_loss))
    }

    private fun initLiveDataObservers() {
        // Observers need both a view model and a MainActivity as lifecycle owner; with any other
        // context nothing is observed, and errors and estimates never update from the view model.
        val vm = mViewModel ?: return
        val mainActivity = context as? MainActivity ?: return
        // Each call to initViewModel registers another set of these observers.
        vm.productDataChangeLieData?.observe(mainActivity) { onProductDataChanged(it) }
        vm.productStateLiveData?.observe(mainActivity) { onProductStateChanged(it) }
        vm.takeProfitCheckLiveData?.observe(mainActivity) { onTakeProfitCheckChanged(it) }
        vm.stopLessCheckLiveData?.observe(mainActivity) { onStopLessCheckChanged(it) }
        vm.refreshProductDataLiveData?.observe(mainActivity) { onRefreshProductData(it) }
    }

    // region LiveData observer handlers

    private fun onProductDataChanged(shareProductData: ShareProductData?) {
        // Any emission, including null, clears both fields and their states.
        resetInputs()
    }

    private fun onProductStateChanged(productState: ProductState?) {
        if (productState == ProductState.Reset) {
            resetInputs()
        }
    }

    private fun onTakeProfitCheckChanged(it: String?) {
        // An empty or null message hides the error text; the background is updated afterwards
        // because it reads this visibility.
        mBinding.takeProfitErrorText.visibility = if (it.isNullOrEmpty()) GONE else VISIBLE
        mBinding.takeProfitErrorText.text = it
        updateTakeProfitBackground()
    }

    private fun onStopLessCheckChanged(it: String?) {
        mBinding.stopLossErrorText.visibility = if (it.isNullOrEmpty()) GONE else VISIBLE
        mBinding.stopLossErrorText.text = it
        updateStopLossBackground()
    }

    private fun onRefreshProductData(it: ShareProductData?) {
        // Only fields that hold a value are rechecked, and only estimates already visible are
        // recomputed, so a refresh does not reveal estimates for idle fields.
        if (mBinding.takeProfitInput.hasInputValue()) {
            mViewModel?.checkTakeProfit(mBinding.takeProfitInput.getInputText())
        }

        if (mBinding.stopLossInput.hasInputValue()) {
            mViewModel?.checkStopLess(mBinding.stopLossInput.getInputText())
        }

        if (mBinding.stopLossEstimateLayout.visibility == VISIBLE) {
            updateStopLossEstimate()
        }
        if (mBinding.takeProfitEstimateLayout.visibility == VISIBLE) {
            updateTakeProfitEstimate()
        }
    }

    // endregion

    // region OrderInputView callback registration

    private fun bindInputListeners() {
        // Runs on a field's first input; both fields ask the view model for the same shared range.
        mBinding.takeProfitInput.setOnInitInput {
            requestTakeProfitRange()
        }
        mBinding.stopLossInput.setOnInitInput {
            requestStopLossRange()
        }

        mBinding.takeProfitInput.setOnTextChanged { edt ->
            handleInputText(edt, true)
        }
        mBinding.stopLossInput.setOnTextChanged { edt ->
            handleInputText(edt, false)
        }
        mBinding.takeProfitInput.setOnAddClick {
            // The view model returns the stepped value; without one, ifNull(it) keeps the current
            // text.
            mBinding.takeProfitInput.setEtInputValue(
                mViewModel?.addTakeProfit(it).ifNull(it)
            )
        }
        mBinding.takeProfitInput.setOnSubClick {
            mBinding.takeProfitInput.setEtInputValue(
                mViewModel?.subTakeProfit(it).ifNull(it)
            )
        }
        mBinding.stopLossInput.setOnAddClick {
            mBinding.stopLossInput.setEtInputValue(
                mViewModel?.addStopLoss(it).ifNull(it)
            )
        }
        mBinding.stopLossInput.setOnSubClick {
            mBinding.stopLossInput.setEtInputValue(
                mViewModel?.subStopLoss(it).ifNull(it)
            )
        }
        mBinding.takeProfitInput.setOnFocus {
            mBinding.takeProfitInput.isSelected = it
            if (it) {
                updateTakeProfitEstimate()
            } else {
                // Leaving a field rewrites its text through formatTpSl, or sets "0" when there is
                // no view model.
                mBinding.takeProfitInput.setEtInputValue(
                    mViewModel?.formatTpSl(mBinding.takeProfitInput.getInputText())
                        ?: "0"
                )
            }
        }
        mBinding.stopLossInput.setOnFocus {
            mBinding.stopLossInput.isSelected = it
            if (it) {
                updateStopLossEstimate()
            } else {
                mBinding.stopLossInput.setEtInputValue(
                    mViewModel?.formatTpSl(mBinding.stopLossInput.getInputText())
                        ?: "0"
                )
            }
        }
        mBinding.tpSlCheckImage.onClick { onCheckboxToggle() }

        // Additional click listeners
        mBinding.tpSlTipView.onClick { showTpSlDialog() }
    }

    /**
     * Core input logic — handles digit truncation, max-length enforcement
     * for both take-profit and stop-loss inputs.
     */
    fun handleInputText(edt: Editable, isTP: Boolean) {
        // Edits the live Editable in place. With digits = 2, "1.234" gives idx 1 and last 3, so
        // delete(4, 5) leaves "1.23"; each call removes only one character, the one right after
        // the allowed decimals.
        val inputStr = edt.toString()
        if (inputStr.contains(".")) {
            val idx = inputStr.indexOf(".")
            val last = inputStr.length - idx - 1
            if (last > mViewModel?.digits.ifNull()) {
                val start = mViewModel?.digits.ifNull() + idx + 1
                val end = idx + 2 + mViewModel?.digits.ifNull()
                edt.delete(start, end)
            }

            // An integer part longer than nine digits loses the character before the dot:
            // "1234567890.5" (idx 10) becomes "123456789.5".
            if (idx > 9) {
                val length = edt.length
                val delStart = idx - 1
                val delEnd = idx
                if (delStart >= 0 && delStart <= length && delEnd >= 0 && delEnd <= edt.length) {
                    edt.delete(delStart, delEnd)
                }
            }

        } else if (inputStr.length > 9) {
            // Without a dot, text longer than nine characters loses its last one: "1234567890"
            // becomes "123456789".
            edt.delete(inputStr.length - 1, inputStr.length)
        }

        // Validation and the estimate use the trimmed text, read back from edt after the
        // deletions.
        if (isTP) {
            mViewModel?.checkTakeProfit(edt.toString())
            updateTakeProfitEstimate()
        } else {
            mViewModel?.checkStopLess(edt.toString())
            updateStopLossEstimate()
        }
    }

    // endregion

    fun resetInputs() {
        // Called on any product change, on a Reset state, and when the checkbox is turned off.
        mBinding.takeProfitInput.setEtInputValue("")
        mBinding.stopLossInput.setEtInputValue("")
        mBinding.takeProfitInput.clearStatus()
        mBinding.stopLossInput.clearStatus()
        mBinding.takeProfitInput.resetInitState()
        mBinding.stopLossInput.resetInitState()
    }

    /** Drops the focus from both price fields. */
    fun clearInputFocus() {
        mBinding.takeProfitInput.clearInputFocus()
        mBinding.stopLossInput.clearInputFocus()
    }

    fun isStopLossErrorShown(): Boolean {
        // Reads the visibility set by the check observer, so it reflects the last validation
        // message.
        return mBinding.stopLossErrorText.visibility == VISIBLE
    }

    fun isTakeProfitErrorShown(): Boolean {
        return mBinding.takeProfitErrorText.visibility == VISIBLE
    }

    fun updateStopLossBackground() {
        // The red-stroked drawable marks an invalid field; otherwise the normal selector
        // background is restored.
        if (mBinding.stopLossErrorText.visibility == VISIBLE) {
            mBinding.stopLossInput.setBackgroundResource(R.drawable.draw_shape_stroke_cf44040_solid_c0a1e1e1e_c262930_r6)
        } else {
            mBinding.stopLossInput.setBackgroundResource(R.drawable.select_open_order_et_bg)
        }
    }

    fun updateTakeProfitBackground() {
        if (mBinding.takeProfitErrorText.visibility == VISIBLE) {
            mBinding.takeProfitInput.setBackgroundResource(R.drawable.draw_shape_stroke_cf44040_solid_c0a1e1e1e_c262930_r6)
        } else {
            mBinding.takeProfitInput.setBackgroundResource(R.drawable.select_open_order_et_bg)
        }
    }

    fun updateStopLossEstimate() {
        // The estimate shows only while the field is active, non-empty and free of errors;
        // otherwise it is hidden and nothing is computed.
        mBinding.stopLossEstimateLayout.visibility = if (
            mBinding.stopLossInput.isInputActive() &&
            mBinding.stopLossInput.getInputText().isNotEmpty() &&
            mBinding.stopLossErrorText.visibility != VISIBLE
        ) {
            VISIBLE
        } else {
            GONE
        }
        if (mBinding.stopLossEstimateLayout.visibility != VISIBLE) return
        val tpEstimated = mViewModel?.getTpEstimated(mBinding.stopLossInput.getInputText())
        var colorValue = color_cebffffff_c1e1e1e
        var signedEstimate: String?
        if (-1 == NumberFormatUtils.compare(tpEstimated, "0")) {
            colorValue = cf44040
            signedEstimate = tpEstimated
        } else if (1 == NumberFormatUtils.compare(tpEstimated, "0")) {
            colorValue = c00c79c
            signedEstimate = "+" + tpEstimated
        } else {
            signedEstimate = tpEstimated
        }
        mBinding.stopLossEstimateText.setTextColor(colorValue)
        // A null estimate prints "0"; the amount is followed by the user's currency type.
        mBinding.stopLossEstimateText.text = " ${
            signedEstimate?.let { NumberFormatUtils.formatAmount(it) } ?: "0"
        } ${
            UserSession.getCurrencyType()
        }".withSeparator(" ")
    }

    fun updateTakeProfitEstimate() {
        // Follows the same rules as updateStopLossEstimate, applied to the take-profit field and
        // its error text.
        mBinding.takeProfitEstimateLayout.visibility = if (
            mBinding.takeProfitInput.isInputActive() &&
            mBinding.takeProfitInput.getInputText().isNotEmpty() &&
            mBinding.takeProfitErrorText.visibility != VISIBLE
        ) {
            VISIBLE
        } else {
            GONE
        }
        if (mBinding.takeProfitEstimateLayout.visibility != VISIBLE) return
        val tpEstimated = mViewModel?.getTpEstimated(mBinding.takeProfitInput.getInputText())
        var colorValue = color_cebffffff_c1e1e1e
        var signedEstimate: String?
        if (-1 == NumberFormatUtils.compare(tpEstimated, "0")) {
            colorValue = cf44040
            signedEstimate = tpEstimated
        } else if (1 == NumberFormatUtils.compare(tpEstimated, "0")) {
            colorValue = c00c79c
            signedEstimate = "+" + tpEstimated
        } else {
            signedEstimate = tpEstimated
        }
        mBinding.takeProfitEstimateText.setTextColor(colorValue)
        mBinding.takeProfitEstimateText.text = " ${
            signedEstimate?.let { NumberFormatUtils.formatAmount(it) } ?: "0"
        } ${
            UserSession.getCurrencyType()
        }".withSeparator(" ")
    }

    fun requestStopLossRange() {
        mViewModel?.initTpSlRange()
    }

    fun requestTakeProfitRange() {
        mViewModel?.initTpSlRange()
    }

    fun showTpSlDialog() {
        // Needs an Activity context; the cast throws for any other context.
        BottomActionDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.tp_sl))
            .setContent(getContext().getString(R.string.set_a_take_a_position))
            .setSingleButton(true)
            .setSingleButtonText(context.getString(R.string.ok))
            .build()
            .show()
    }

    open fun onCheckboxToggle() {
        // With no view model nothing is flipped, and the unchecked branch below runs.
        mViewModel?.tpSlIsCheckEd =
            !mViewModel?.tpSlIsCheckEd.ifNull()
        if (mViewModel?.tpSlIsCheckEd == true) {
            mBinding.tpSlCheckImage.setImageResource(R.drawable.icon2_cb_square)
            mBinding.tpSlInputLayout.visibility = VISIBLE
        } else {
            // Unchecking clears both fields, hides the input and detail layouts, and recomputes
            // the backgrounds from whatever error text is still visible.
            mBinding.tpSlCheckImage.setImageResource(icon2CbSquareUncheck)
            resetInputs()
            mBinding.tpSlInputLayout.visibility = GONE
            mBinding.tpSlDetailLayout.visibility = GONE
            updateTakeProfitBackground()
            updateStopLossBackground()
        }
    }
}
