/*
 * Drives the pending-order price inputs: a market-price view, an at-price field and a stop-limit
 * field, shown by the view model's tradeTypeIndex. The two fields sit in view stubs whose bindings
 * exist only after first inflation, so every access to them is null-safe. Observers on the view
 * model recompute default prices and bounds, refill the fields and recolour them, while each
 * keystroke is trimmed, stored in the view model and checked against the defaults. initViewModel
 * must run before anything reads mViewModel, and the hosting context must be a MainActivity for
 * the observers to register.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import unnamed.OrderInputBinding
import unnamed.OrderPendingViewBinding
import unnamed.comparePrice
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.nullToZero
import unnamed.roundPrice

/**
 * Shows a limit or stop price field and, for tradeTypeIndex 3, a second stop-limit field, with a
 * range hint while focused and an error label once the typed value passes the default.
 */
@SuppressLint("NotifyDataSetChanged")
open class OrderPendingViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The strings are resolved on first use and serve as field titles and as prefixes of the hint
     * and error texts.
     */
    private val strStopPrice: String by lazy { context.getString(R.string.stop_price) }
    private val strLimitPrice: String by lazy { context.getString(R.string.limit_price) }
    private val strMaxValue: String by lazy { context.getString(R.string.max_value) }
    private val strMinValue: String by lazy { context.getString(R.string.min_value) }
    private val atPriceSelectOpenOrderEtBg by lazy { ContextCompat.getDrawable(context, R.drawable.select_open_order_et_bg) }
    private val stopLimitPriceSelectOpenOrderEtBg by lazy { ContextCompat.getDrawable(context, R.drawable.select_open_order_et_bg) }
    /**
     * The error background, set on whichever field holds a value past its default; the other two
     * drawables are the normal backgrounds that follow the selected state.
     */
    private val drawShapeStrokeCf44040SolidC0a1e1e1eC262930C6 by lazy { ContextCompat.getDrawable(context, R.drawable.draw_shape_stroke_cf44040_solid_c0a1e1e1e_c262930_r6) }

    // Throws until initViewModel has been called
    var mViewModel: OrderViewModel? = null
        get() {
            if (field == null) {
                throw RuntimeException("OpenOrderView 未初始化，请调用initOpenOrderView初始化")
            }
            return field
        }

    /**
     * Inflating attaches the layout to this view, and the first access happens in init through
     * bindInputListeners.
     */
    private val mBinding by lazy { OrderPendingViewBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Both bindings stay null until the matching stub is first inflated by being made visible in
     * the trade-type observer.
     */
    var vsAtPriceBinding: OrderInputBinding? = null
    var vsStopLimitBinding: OrderInputBinding? = null

    /**
     * The last symbol seen; a different one triggers a price reset, and clearing it in market mode
     * makes the next product count as new.
     */
    private var symbol: String? = ""
    /**
     * The view model's default price, its rounded form used in labels, and the same pair for the
     * stop-limit field, all refreshed by updateDefaultPrices.
     */
    private var defaultAtPrice = ""
    private var atPriceBound = ""
    private var defaultStopLimitPrice = ""
    private var stopLimitBound = ""
    /**
     * True while the at-price field must still be overwritten with the default; it stays true as
     * long as that field is blank.
     */
    private var priceNeedsReset = false
    /**
     * Focus flags decide whether the range hint is visible once a value is back within bounds.
     */
    private var atPriceFocused = false
    private var stopLimitFocused = false

    /**
     * Clears the stop-limit field so that restoreInputValues refills it, and marks the at-price
     * for reset; a null product or the same symbol does nothing.
     */
    fun onProductChanged(shareProductData: ShareProductData?) {
        if (shareProductData != null && symbol != shareProductData.symbol) {
            symbol = shareProductData.symbol
            vsStopLimitBinding?.inputView?.setEtInputValue("")
            priceNeedsReset = true
            refreshPrices()
        }
    }

    /**
     * Reads an empty string while the stub is not inflated, so the blank checks below also cover a
     * missing field.
     */
    private val atPrice: String
        get() = vsAtPriceBinding?.inputView?.getInputText() ?: ""

    private val stopLimitPrice: String
        get() = vsStopLimitBinding?.inputView?.getInputText() ?: ""

    /**
     * The inflate listeners must be set before any stub is made visible, or the bindings would
     * never be captured.
     */
    init {
        bindInputListeners()
    }

    /**
     * Each call registers another set of observers, so it is meant to run once per view model.
     */
    fun initViewModel(viewModel: OrderViewModel) {
        this.mViewModel = viewModel
        registerObservers()
    }

    /**
     * Market mode (index 0) never needs a price; otherwise the field is ready only when shown, not
     * blank and with no error label visible.
     */
    fun isAtPriceInputReady(): Boolean {
        if (mViewModel?.tradeTypeIndex == 0) {
            return true
        }
        val rangeLabel = vsAtPriceBinding?.rangeLabel ?: return false
        if (rangeLabel.visibility == View.VISIBLE) {
            return false
        }
        val inputView = vsAtPriceBinding?.inputView ?: return false
        if (inputView.visibility != View.VISIBLE) {
            return false
        }
        return atPrice.isNotBlank()
    }

    /**
     * Only tradeTypeIndex 3 uses the stop-limit field, so every other index reports it ready.
     */
    fun isStopLimitInputReady(): Boolean {
        if (mViewModel?.tradeTypeIndex != 3) {
            return true
        }
        val rangeLabel = vsStopLimitBinding?.rangeLabel ?: return false
        if (rangeLabel.visibility == View.VISIBLE) {
            return false
        }
        val inputView = vsStopLimitBinding?.inputView ?: return false
        if (inputView.visibility != View.VISIBLE) {
            return false
        }
        return stopLimitPrice.isNotBlank()
    }

    /**
     * Recomputes defaults, then refills the fields if a reset is pending and checks whichever
     * stubs are visible against the new defaults.
     */
    fun refreshPrices() {
        if (mViewModel?.tradeTypeIndex == 0) {
            return
        }
        updateDefaultPrices {
            if (priceNeedsReset) {
                refreshInputValues()
                // Stays pending if the field is still empty, for example when no default price is
                // available yet.
                priceNeedsReset = atPrice.isBlank()
            }
            if (mBinding.vsAtPrice.visibility == View.VISIBLE) {
                updateAtPriceState()
            }
            if (mBinding.vsStopLimit.visibility == View.VISIBLE) {
                updateStopLimitState()
            }
            refreshLabels()
        }
    }

    private fun registerObservers() {
        if (mViewModel == null) {
            return
        }
        // The cast ties these observers to the activity's lifecycle; a new product snapshot
        // refreshes defaults and bounds.
        mViewModel?.refreshProductDataLiveData?.observe(context as MainActivity) { data ->
            if (data != null) {
                refreshPrices()
            }
        }
        mViewModel?.buyOrSellChangeLiveData?.observe(context as MainActivity) { buyOrSell ->
            if (buyOrSell != null) {
                // Changing this value updates the defaults, but refreshInputValues overwrites the
                // at-price only while a reset is pending, so a typed value is kept.
                updateDefaultPrices {
                    refreshInputValues()
                }
            }
        }
        mViewModel?.tradeTypeChangeLiveData?.observe(context as MainActivity) { tradeTypeIndex ->
            if (tradeTypeIndex == null) {
                return@observe
            }
            // Index 0 shows the market view; indices 1 and 2 show the at-price field titled with
            // the limit or stop string; index 3 also shows the stop-limit field. Making a stub
            // visible inflates it synchronously, so its binding is set before the title is
            // applied.
            when (tradeTypeIndex) {
                0 -> {
                    symbol = ""
                    mBinding.marketPriceView.visibility = View.VISIBLE
                    mBinding.vsAtPrice.visibility = View.GONE
                    mBinding.vsStopLimit.visibility = View.GONE
                }
                1 -> {
                    mBinding.marketPriceView.visibility = View.GONE
                    mBinding.vsAtPrice.visibility = View.VISIBLE
                    mBinding.vsStopLimit.visibility = View.GONE
                    vsAtPriceBinding?.inputView?.setInputTitleText(strLimitPrice)
                    vsAtPriceBinding?.inputView?.showInputView()
                }
                2 -> {
                    mBinding.marketPriceView.visibility = View.GONE
                    mBinding.vsAtPrice.visibility = View.VISIBLE
                    mBinding.vsStopLimit.visibility = View.GONE
                    vsAtPriceBinding?.inputView?.setInputTitleText(strStopPrice)
                    vsAtPriceBinding?.inputView?.showInputView()
                }
                3 -> {
                    mBinding.marketPriceView.visibility = View.GONE
                    mBinding.vsAtPrice.visibility = View.VISIBLE
                    mBinding.vsStopLimit.visibility = View.VISIBLE
                    vsAtPriceBinding?.inputView?.setInputTitleText(strStopPrice)
                    vsAtPriceBinding?.inputView?.showInputView()
                    vsStopLimitBinding?.inputView?.showInputView()
                }
            }
            // For index 0 both steps skip their work, because they check tradeTypeIndex
            // themselves.
            updateDefaultPrices {
                refreshInputValues()
                priceNeedsReset = atPrice.isBlank()
            }
        }
    }

    /**
     * Wires both fields the same way: focus toggles the selected state, reformats the value on
     * leaving and shows the hint; text changes are trimmed and stored; the step buttons go through
     * the view model.
     */
    private fun bindInputListeners() {
        mBinding.vsAtPrice.setOnInflateListener { _, inflated ->
            vsAtPriceBinding = OrderInputBinding.bind(inflated)
            vsAtPriceBinding?.inputView?.setOnFocus {
                vsAtPriceBinding?.inputView?.let { inputView ->
                    inputView.isSelected = it
                    // When focus leaves a non-blank field, the value is padded or cut to the
                    // symbol's digits, with a null digits value counted as 0.
                    if (!it && atPrice.isNotBlank()) {
                        inputView.setEtInputValue(atPrice.formatDecimal(mViewModel?.digits.nullToZero(), false))
                    }
                }
                atPriceFocused = it
                vsAtPriceBinding?.rangeText?.let { rangeText ->
                    rangeText.visibility = if (it && vsAtPriceBinding?.rangeLabel?.visibility != View.VISIBLE) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                updateAtPriceTitle()
            }
            // Trimming edits the Editable in place and also reruns both bound checks, so the error
            // state follows each keystroke.
            vsAtPriceBinding?.inputView?.setOnTextChanged {
                mViewModel?.atPriceInput = trimAtPriceInput(it).toString()
            }
            vsAtPriceBinding?.inputView?.setOnSubClick {
                subAtPrice(it)
            }
            vsAtPriceBinding?.inputView?.setOnAddClick {
                addAtPrice(it)
            }
        }
        mBinding.vsStopLimit.setOnInflateListener { _, inflated ->
            vsStopLimitBinding = OrderInputBinding.bind(inflated)
            // This title is fixed here at inflation; the trade-type observer never changes it.
            vsStopLimitBinding?.inputView?.setInputTitleText(context.getString(R.string.limit_price))
            vsStopLimitBinding?.inputView?.setOnFocus {
                vsStopLimitBinding?.inputView?.let { inputView ->
                    inputView.isSelected = it
                    if (!it && stopLimitPrice.isNotBlank()) {
                        inputView.setEtInputValue(stopLimitPrice.formatDecimal(mViewModel?.digits.nullToZero(), false))
                    }
                }
                stopLimitFocused = it
                vsStopLimitBinding?.rangeText?.let { rangeText ->
                    rangeText.visibility = if (it && vsStopLimitBinding?.rangeLabel?.visibility != View.VISIBLE) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                updateStopLimitTitle()
            }
            // The stop-limit field uses the same trimming as the at-price field, with the same
            // digit and nine-digit limits.
            vsStopLimitBinding?.inputView?.setOnTextChanged {
                mViewModel?.stopLimitPriceInput = trimAtPriceInput(it).toString()
            }
            vsStopLimitBinding?.inputView?.setOnSubClick {
                subStopLimitPrice(it)
            }
            vsStopLimitBinding?.inputView?.setOnAddClick {
                addStopLimitPrice(it)
            }
        }
    }

    /**
     * The at-price is overwritten only on a pending reset; the stop-limit field in index 3 is also
     * refilled whenever it is blank.
     */
    private fun restoreInputValues() {
        if (priceNeedsReset) {
            vsAtPriceBinding?.inputView?.setEtInputValue(defaultAtPrice)
        }
        if (mViewModel?.tradeTypeIndex == 3 && (priceNeedsReset || stopLimitPrice.isBlank())) {
            vsStopLimitBinding?.inputView?.setEtInputValue(defaultStopLimitPrice)
        }
    }

    /**
     * endFlow runs even in market mode, where the defaults are left unchanged.
     */
    fun updateDefaultPrices(endFlow: (() -> Unit)?) {
        if (mViewModel?.tradeTypeIndex != 0) {
            defaultAtPrice = mViewModel?.defaultAtPrice.ifNull()
            // A null digits value is passed as -1 to roundPrice.
            atPriceBound = roundPrice(defaultAtPrice, mViewModel?.digits ?: -1)
            // The stop-limit default is derived from the price the user will actually see: the
            // default while a reset is pending or the field is empty, otherwise the typed value.
            val resolvedAtPrice = if (priceNeedsReset || atPrice.isBlank()) {
                defaultAtPrice
            } else {
                atPrice
            }
            defaultStopLimitPrice = mViewModel?.getStopLimitPrice(resolvedAtPrice).ifNull()
            stopLimitBound = roundPrice(defaultStopLimitPrice, mViewModel?.digits ?: -1)
        }
        endFlow?.invoke()
    }

    /**
     * Market mode has no fields to fill, so nothing happens there.
     */
    fun refreshInputValues() {
        if (mViewModel?.tradeTypeIndex != 0) {
            restoreInputValues()
            refreshLabels()
        }
    }

    fun refreshLabels() {
        updateAtPriceTitle()
        updateStopLimitTitle()
    }

    /**
     * The view model steps from the default at-price; a null result becomes the ifNull fallback,
     * and setting the text fires the text-change path, so the new value is trimmed and checked.
     */
    fun addAtPrice(action: String) {
        vsAtPriceBinding?.inputView?.setEtInputValue(mViewModel?.addPendingPrice(action, defaultAtPrice).ifNull())
    }

    fun addStopLimitPrice(action: String) {
        vsStopLimitBinding?.inputView?.setEtInputValue(mViewModel?.addPendingPrice(action, defaultStopLimitPrice).ifNull())
    }

    /**
     * For tradeType "1", index 1 rejects values below the default and indices 2 and 3 reject
     * values above it; other trade types do the reverse.
     */
    fun updateAtPriceState() {
        if (mViewModel?.tradeType == "1") {
            if (mViewModel?.tradeTypeIndex == 1) {
                updateAtPriceMinState()
            } else {
                updateAtPriceMaxState()
            }
        } else {
            if (mViewModel?.tradeTypeIndex == 1) {
                updateAtPriceMaxState()
            } else {
                updateAtPriceMinState()
            }
        }
    }

    // Caps the decimals at the symbol's digits and the integer part at nine characters
    fun trimAtPriceInput(edt: Editable): Editable {
        // Example with 2 digits: "12.345" has the dot at 2 and three decimals, so end = 2+2+2 = 6
        // and delete(5, 6) leaves "12.34".
        val curOldData = edt.toString()
        if (curOldData.contains(".")) {
            val temp = curOldData.indexOf(".")
            if (curOldData.length - temp - 1 > mViewModel?.digits.nullToZero()) {
                val end = temp + 2 + mViewModel?.digits.nullToZero()
                if (end <= edt.length) {
                    edt.delete(mViewModel?.digits.nullToZero() + temp + 1, end)
                }
            }
            // Example: "1234567890.5" has the dot at 10, so delete(9, 10) removes the tenth
            // integer digit, giving "123456789.5".
            if (temp > 9) {
                val start = temp - 1
                if (start >= 0 && start <= edt.length && temp >= 0 && temp <= edt.length) {
                    edt.delete(start, temp)
                }
            }
        } else if (curOldData.length > 9) {
            edt.delete(curOldData.length - 1, curOldData.length)
        }
        // Both fields are rechecked because either may have changed against its default.
        updateAtPriceState()
        updateStopLimitState()
        return edt
    }

    /**
     * A comparePrice result of 1 counts as above the default: the label shows the max-value string
     * with the rounded bound, the hint is hidden and the error background is applied. Otherwise
     * the label is removed and the hint follows focus.
     */
    fun updateAtPriceMaxState() {
        val compareResult = atPrice.comparePrice(defaultAtPrice)
        if (compareResult == 1) {
            vsAtPriceBinding?.rangeLabel?.text = strMaxValue + " : " + atPriceBound
            vsAtPriceBinding?.rangeText?.visibility = View.INVISIBLE
            vsAtPriceBinding?.rangeLabel?.visibility = View.VISIBLE
            vsAtPriceBinding?.inputView?.background = drawShapeStrokeCf44040SolidC0a1e1e1eC262930C6
        } else {
            vsAtPriceBinding?.rangeText?.visibility = if (atPriceFocused) View.VISIBLE else View.INVISIBLE
            vsAtPriceBinding?.rangeLabel?.visibility = View.GONE
            vsAtPriceBinding?.inputView?.background = atPriceSelectOpenOrderEtBg
            vsAtPriceBinding?.inputView?.setSelected(atPriceFocused)
        }
    }

    /**
     * Mirror of the max check: a result of -1 counts as below the default and shows the min-value
     * label.
     */
    fun updateAtPriceMinState() {
        val compareResult = atPrice.comparePrice(defaultAtPrice)
        if (compareResult == -1) {
            vsAtPriceBinding?.rangeLabel?.text = strMinValue + " : " + atPriceBound
            vsAtPriceBinding?.rangeText?.visibility = View.INVISIBLE
            vsAtPriceBinding?.rangeLabel?.visibility = View.VISIBLE
            vsAtPriceBinding?.inputView?.background = drawShapeStrokeCf44040SolidC0a1e1e1eC262930C6
        } else {
            vsAtPriceBinding?.rangeText?.visibility = if (atPriceFocused) View.VISIBLE else View.INVISIBLE
            vsAtPriceBinding?.rangeLabel?.visibility = View.GONE
            vsAtPriceBinding?.inputView?.background = atPriceSelectOpenOrderEtBg
            vsAtPriceBinding?.inputView?.setSelected(atPriceFocused)
        }
    }

    /**
     * Only the trade direction matters here: tradeType "1" requires at least the default, anything
     * else at most the default.
     */
    fun updateStopLimitState() {
        if (mViewModel?.tradeType == "1") {
            updateStopLimitMinState()
        } else {
            updateStopLimitMaxState()
        }
    }

    fun updateStopLimitMaxState() {
        val compareResult = stopLimitPrice.comparePrice(defaultStopLimitPrice)
        if (compareResult == 1) {
            vsStopLimitBinding?.rangeLabel?.text = strMaxValue + " : " + stopLimitBound
            vsStopLimitBinding?.rangeText?.visibility = View.INVISIBLE
            vsStopLimitBinding?.rangeLabel?.visibility = View.VISIBLE
            vsStopLimitBinding?.inputView?.background = drawShapeStrokeCf44040SolidC0a1e1e1eC262930C6
        } else {
            vsStopLimitBinding?.rangeText?.visibility = if (stopLimitFocused) View.VISIBLE else View.INVISIBLE
            vsStopLimitBinding?.rangeLabel?.visibility = View.GONE
            vsStopLimitBinding?.inputView?.background = stopLimitPriceSelectOpenOrderEtBg
            vsStopLimitBinding?.inputView?.setSelected(stopLimitFocused)
        }
    }

    fun updateStopLimitMinState() {
        val compareResult = stopLimitPrice.comparePrice(defaultStopLimitPrice)
        if (compareResult == -1) {
            vsStopLimitBinding?.rangeLabel?.text = strMinValue + " : " + stopLimitBound
            vsStopLimitBinding?.rangeText?.visibility = View.INVISIBLE
            vsStopLimitBinding?.rangeLabel?.visibility = View.VISIBLE
            vsStopLimitBinding?.inputView?.background = drawShapeStrokeCf44040SolidC0a1e1e1eC262930C6
        } else {
            vsStopLimitBinding?.rangeText?.visibility = if (stopLimitFocused) View.VISIBLE else View.INVISIBLE
            vsStopLimitBinding?.rangeLabel?.visibility = View.GONE
            vsStopLimitBinding?.inputView?.background = stopLimitPriceSelectOpenOrderEtBg
            vsStopLimitBinding?.inputView?.setSelected(stopLimitFocused)
        }
    }

    /** Drops the focus from the at-price and stop-limit fields. */
    fun clearInputFocus() {
        vsAtPriceBinding?.inputView?.clearInputFocus()
        vsStopLimitBinding?.inputView?.clearInputFocus()
    }

    /**
     * Clears focus from the stop-limit field first, then from the at-price field.
     */
    fun clearInputs() {
        vsStopLimitBinding?.inputView?.clearInputFocus()
        vsAtPriceBinding?.inputView?.clearInputFocus()
    }

    /**
     * Writes the hint only while it is visible. Its inequality matches the check chosen in
     * updateAtPriceState; for example, tradeType "1" with index 1 gives the limit-price string, "
     * ≥ " and the rounded default.
     */
    open fun updateAtPriceTitle() {
        val rangeText = vsAtPriceBinding?.rangeText ?: return
        if (rangeText.visibility != View.VISIBLE) {
            return
        }
        val title = if (mViewModel?.tradeType == "1") {
            if (mViewModel?.tradeTypeIndex == 1) {
                strLimitPrice + " \u2265 " + atPriceBound
            } else {
                strStopPrice + " \u2264 " + atPriceBound
            }
        } else {
            if (mViewModel?.tradeTypeIndex == 1) {
                strLimitPrice + " \u2264 " + atPriceBound
            } else {
                strStopPrice + " \u2265 " + atPriceBound
            }
        }
        rangeText.text = title
    }

    /**
     * Same rule as the at-price hint, but only tradeType decides the direction, and the title
     * always uses the limit-price string.
     */
    open fun updateStopLimitTitle() {
        val rangeText = vsStopLimitBinding?.rangeText ?: return
        if (rangeText.visibility != View.VISIBLE) {
            return
        }
        val title = if (mViewModel?.tradeType == "1") {
            strLimitPrice + " \u2265 " + stopLimitBound
        } else {
            strLimitPrice + " \u2264 " + stopLimitBound
        }
        rangeText.text = title
    }

    /**
     * Like addAtPrice, but the view model steps down from the default at-price.
     */
    fun subAtPrice(action: String) {
        vsAtPriceBinding?.inputView?.setEtInputValue(mViewModel?.subPendingPrice(action, defaultAtPrice).ifNull())
    }

    fun subStopLimitPrice(action: String) {
        vsStopLimitBinding?.inputView?.setEtInputValue(mViewModel?.subPendingPrice(action, defaultStopLimitPrice).ifNull())
    }
}
