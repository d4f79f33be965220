/*
 * Edits one take-profit or stop-loss entry: a title with a checkbox that shows or hides the
 * inputs, a price field with minus and plus buttons, and a second field whose meaning follows
 * currentComputeMode. The host supplies behavior through the setter callbacks: text and focus
 * changes of each field, selection toggles, the title action and the step operators. Two
 * CallbackTextWatchers forward user typing to the host. The host writes values back through
 * setPriceTextNotUpdateModeText and setModeTextNotUpdatePriceText, which pause that field's own
 * watcher so the write is not reported back. bindData supplies the price decimals used to limit
 * and reformat the price.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.CallbackTextWatcher
import unnamed.ComputeMode
import unnamed.EditState
import unnamed.NumberFormatUtils
import unnamed.TakeProfitStopLossItemBinding
import unnamed.ViewClickUtils
import unnamed.backgroundRes
import unnamed.limitDecimals
import unnamed.setupModeEditText

open class TakeProfitStopLossItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val bindingLazy = lazy {
        TakeProfitStopLossItemBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    }
    private val mBinding: TakeProfitStopLossItemBinding
        get() = bindingLazy.value

    private var orderData: ShareOrderData? = null
    private var productData: ShareProductData? = null
    private var onPriceTextChanged: ((CharSequence) -> Unit)? = null
    private var onComputeModeTextChanged: ((CharSequence) -> Unit)? = null
    private var onTitleActionClick: ((ComputeMode) -> Unit)? = null
    private var selected = false
    private var onSelectedItemChanged: ((Boolean) -> Unit)? = null
    private var onPriceFocusChanged: ((Boolean) -> Unit)? = null
    private var onModeFocusChanged: ((Boolean) -> Unit)? = null
    /**
     * Price decimal places. This is 0 until bindData gives a product, and it is used both to cap
     * typed decimals and to reformat the price when focus changes.
     */
    private var digits = 0
    private var subOperator: ((String, ComputeMode) -> Unit)? = null
    private var addOperator: ((String, ComputeMode) -> Unit)? = null


    /**
     * Both watchers are created in initTextWatchers during init; the !! uses elsewhere rely on
     * that.
     */
    private var priceTextWatcher: CallbackTextWatcher? = null
    private var modeTextWatcher: CallbackTextWatcher? = null
    private var ignoreTextChange = false


    val priceEditText: String
        get() = mBinding.etPrice.text.toString().trim()

    val modeEditText: String
        get() = mBinding.etMode.text.toString().trim()

    /**
     * Setting the mode rewrites the action label, the second field's title and its hint. The
     * initial PNL value does not run this setter, so those texts stay as the layout defines them
     * until the first assignment.
     */
    var currentComputeMode: ComputeMode = ComputeMode.PNL
        set(value) {
            field = value
            setTitleActionText(value.actionText(context))
            setComputeModeEditTitle(value.title(context))
            setModeEditHint(value.title(context))
        }

    /**
     * initTextWatchers must run first, since bindListeners registers the watchers it creates.
     */
    init {
        initTextWatchers()
        bindListeners()
    }

    /**
     * The background follows focus, using FOCUS while the price field is focused and NORMAL
     * otherwise; the same focus state is returned.
     */
    fun refreshPriceFocusState(): Boolean {
        val editState = when {
            mBinding.etPrice.hasFocus() -> {
                EditState.FOCUS
            }

            else -> {
                EditState.NORMAL
            }
        }
        mBinding.clPriceEdit.setBackgroundResource(
            editState.backgroundRes()
        )
        return mBinding.etPrice.hasFocus()
    }

    fun clearEditFocus() {
        mBinding.etPrice.clearFocus()
        mBinding.etMode.clearFocus()
    }

    /**
     * Reformats the typed price to digits decimals with the price watcher paused, so the
     * reformatting is not forwarded as a price change.
     */
    private fun refreshPriceText() {
        setPriceTextNotUpdateModeText(
            NumberFormatUtils.format(priceEditText, digits, false)
        )
    }

    private fun bindListeners() {
        mBinding.etPrice.addTextChangedListener(priceTextWatcher)
        // On either focus gain or loss, the background is refreshed and the price is normalized
        // before the host is notified.
        mBinding.etPrice.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            refreshPriceFocusState()
            refreshPriceText()
            if (null != onPriceFocusChanged) {
                onPriceFocusChanged!!.invoke(hasFocus)
            }
        }
        mBinding.etMode.setupModeEditText()
        mBinding.etMode.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            mBinding.clModeEdit.isSelected = hasFocus
            onModeFocusChanged?.invoke(hasFocus)
        }
        mBinding.etMode.addTextChangedListener(modeTextWatcher)
        mBinding.ivTitleSelect.setOnClickListener(this)
        mBinding.tvTitle.setOnClickListener(this)
        mBinding.tvTitleAction.setOnClickListener(this)
        mBinding.ivPriceEditSub.setOnClickListener(this)
        mBinding.ivPriceEditAdd.setOnClickListener(this)
    }

    // Each watcher pauses the other one while forwarding its change, so the two fields don't update each other in a loop
    private fun initTextWatchers() {
        priceTextWatcher = CallbackTextWatcher(true) { isPriceFocusChange, s ->
            val sText = s.toString()
            // Typed decimals are capped at digits, and the title label above the field is shown
            // only while the field holds text.
            s.limitDecimals(digits)
            ViewClickUtils.updateVisibility(
                mBinding.tvPriceEditTitle,
                if (sText.isEmpty()) View.GONE else View.VISIBLE
            )
            // The label update above runs for every change, but only changes flagged true by the
            // watcher, with ignoreTextChange false, reach onPriceTextChanged.
            if (!isPriceFocusChange) {
                return@CallbackTextWatcher
            }
            if (ignoreTextChange) {
                return@CallbackTextWatcher
            }
            modeTextWatcher!!.setEnabled(false)
            onPriceTextChanged?.invoke(sText)
            modeTextWatcher!!.setEnabled(true)
            ignoreTextChange = false
        }

        modeTextWatcher = CallbackTextWatcher(true) { isModeFocusChange, s ->
            val sText = s.toString()
            // The mode field's decimal cap comes from the current mode, not from the product
            // digits.
            s.limitDecimals(currentComputeMode.decimals())
            ViewClickUtils.updateVisibility(
                mBinding.tvModeEditTitle,
                if (sText.isEmpty()) View.GONE else View.VISIBLE
            )
            if (!isModeFocusChange) {
                return@CallbackTextWatcher
            }
            if (ignoreTextChange) {
                return@CallbackTextWatcher
            }
            priceTextWatcher!!.setEnabled(false)
            onComputeModeTextChanged?.invoke(sText)
            priceTextWatcher!!.setEnabled(true)
            ignoreTextChange = false
        }
    }

    fun isSelectedItem(): Boolean {
        return selected
    }

    override fun onClick(v: View?) {
        val id = v?.id

        when (id) {
            // Tapping either the checkbox or the title flips the selection and reports the new
            // state.
            R.id.ivTitleSelect, R.id.tvTitle -> {
                setSelectedItem(!selected)
                onSelectedItemChanged?.invoke(selected)
            }

            R.id.tvTitleAction -> {
                onTitleActionClick?.invoke(currentComputeMode)
            }

            // Minus and plus each pass the trimmed price text and the current mode to the host's
            // operator; nothing happens if none is set.
            R.id.ivPriceEditSub -> if (null != subOperator) {
                subOperator!!.invoke(priceEditText, currentComputeMode)
            }

            R.id.ivPriceEditAdd -> if (null != addOperator) {
                addOperator!!.invoke(priceEditText, currentComputeMode)
            }
        }
        // Every click is reported to the analytics tracker, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps a watcher from being registered twice, since init already
        // added both and a view can be attached again after being detached.
        mBinding.etPrice.removeTextChangedListener(priceTextWatcher)
        mBinding.etPrice.addTextChangedListener(priceTextWatcher)
        mBinding.etMode.removeTextChangedListener(modeTextWatcher)
        mBinding.etMode.addTextChangedListener(modeTextWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detached view keeps no watchers; onAttachedToWindow restores them.
        mBinding.etPrice.removeTextChangedListener(priceTextWatcher)
        mBinding.etMode.removeTextChangedListener(modeTextWatcher)
    }

    fun bindData(productData: ShareProductData?, orderBean: ShareOrderData?) {
        this.productData = productData
        orderData = orderBean
        // A null product gives 0 digits for the price cap and for reformatting.
        digits = if (productData == null) 0 else productData.digits
    }

    fun setAddOperator(operator: (String, ComputeMode) -> Unit) {
        addOperator = operator
    }

    fun setSubOperator(operator: (String, ComputeMode) -> Unit) {
        subOperator = operator
    }

    fun setOnComputeModeTextChangedListener(listener: (CharSequence) -> Unit) {
        onComputeModeTextChanged = listener
    }

    fun setOnModeFocusChangeListener(listener: (Boolean) -> Unit) {
        onModeFocusChanged = listener
    }

    fun setOnPriceFocusChangeListener(listener: (Boolean) -> Unit) {
        onPriceFocusChanged = listener
    }

    fun setOnPriceTextChangedListener(listener: (CharSequence) -> Unit) {
        onPriceTextChanged = listener
    }

    fun setOnSelectedItemListener(listener: (Boolean) -> Unit) {
        onSelectedItemChanged = listener
    }

    fun setOnTitleActionClickListener(listener: (ComputeMode) -> Unit) {
        onTitleActionClick = listener
    }

    fun setPriceEditHint(hint: String) {
        mBinding.etPrice.hint = hint
    }

    fun setPriceEditState(editState: EditState) {
        mBinding.clPriceEdit.setBackgroundResource(
            editState.backgroundRes()
        )
    }

    fun setPriceEditTitle(title: String) {
        mBinding.tvPriceEditTitle.text = title
    }

    fun setPriceTextNotUpdateModeText(text: String) {
        // Pausing the price watcher keeps this write from reaching onPriceTextChanged, and so from
        // recomputing the mode field.
        priceTextWatcher!!.setEnabled(false)
        setPriceEditText(text)
        priceTextWatcher!!.setEnabled(true)
    }

    fun setModeTextNotUpdatePriceText(text: String) {
        // This mirrors the price setter: the mode watcher is paused so that
        // onComputeModeTextChanged is not fired.
        modeTextWatcher!!.setEnabled(false)
        setComputeModeEditText(text)
        modeTextWatcher!!.setEnabled(true)
    }

    private fun setComputeModeEditText(text: String?) {
        mBinding.etMode.setText(text)
        // The cursor is moved to the end of the new text.
        mBinding.etMode.setSelection(mBinding.etMode.text.toString().length)
    }

    private fun setComputeModeEditTitle(title: String?) {
        mBinding.tvModeEditTitle.text = title
    }

    private fun setModeEditHint(hint: String?) {
        mBinding.etMode.hint = hint
    }

    private fun setPriceEditText(text: String?) {
        mBinding.etPrice.setText(text)
        mBinding.etPrice.setSelection(
            mBinding.etPrice.text.toString().length
        )
    }

    private fun setTitleActionText(title: String?) {
        mBinding.tvTitleAction.text = title
    }

    @SuppressLint("SetTextI18n")
    fun setSelectedItem(select: Boolean) {
        // Selection shows or hides the inputs group and the tips together, and swaps the checkbox
        // icon.
        selected = select
        val show = if (select) View.VISIBLE else View.GONE
        mBinding.groupContent.visibility = show
        mBinding.ivTitleSelect.setImageResource(
            if (select) R.drawable.icon2_cb_square else R.drawable.draw_shape_stroke_c731e1e1e_c61ffffff_r2_s14
        )
        mBinding.tvTips.visibility = show

        if (select) {
            // Selecting clears the price while the price watcher is still enabled, so the watcher
            // sees this change.
            mBinding.etPrice.setText("")
        }
    }

    fun setTipsTextColor(color: Int) {
        mBinding.tvTips.setTextColor(color)
    }

    fun setTitle(title: String) {
        mBinding.tvTitle.text = title
    }

    /**
     * The text is replaced on every call, so calling with show true and no tips argument leaves
     * the tips empty.
     */
    fun showTips(show: Boolean, tips: CharSequence? = "") {
        mBinding.tvTips.text = tips
        mBinding.tvTips.visibility = if (show) View.VISIBLE else View.GONE
    }
}
