/*
 * Wraps a price text field with a floating title, add and subtract buttons, a tips line and a
 * state-driven background. Typed text passes through a watcher that trims it to the configured
 * number of decimals, toggles the title and forwards the text to the change listener. Focus
 * changes repaint the background and reformat the value. Add and subtract taps only hand the
 * current raw text to their listeners; the view changes no value itself. The decimal count set
 * through setData governs both the input filter and the formatting.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import unnamed.DensityUtil.dp
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.com.torrovo.R
import unnamed.CallbackTextWatcher
import unnamed.EditState
import unnamed.NumberFormatUtils
import unnamed.PriceInputBinding
import unnamed.applyDecimalFilter
import unnamed.applyVisibility
import unnamed.clickNoRepeat
import unnamed.dp2px

class PriceInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflation happens on the first read of binding.value, which happens during init through
     * initListeners.
     */
    private val binding = lazy { inflateBinding(context) }

    /**
     * Must be assigned before initListeners registers it, which is why init calls initTextWatcher
     * first; reading it earlier throws.
     */
    private lateinit var textWatcher: CallbackTextWatcher

    private var onAddClickListener: ((String) -> Unit)? = null

    private var onSubClickListener: ((String) -> Unit)? = null

    private var onPriceTextChangedListener: ((String) -> Unit)? = null

    /**
     * Trimmed, unlike the raw text passed to the add and subtract listeners.
     */
    fun getPriceText(): String {
        return binding.value.etPrice.text.toString().trim()
    }

    /**
     * Decimal places for the filter and formatting; stays 0 until setData is called.
     */
    private var decimalDigits: Int = 0

    init {
        initTextWatcher()
        initListeners()
    }

    private fun initListeners() {
        binding.value.etPrice.addTextChangedListener(textWatcher)
        // Runs on both gaining and losing focus, so the value is reformatted each time and,
        // through setPriceText, the text watcher fires again.
        binding.value.etPrice.setOnFocusChangeListener { v, hasFocus ->
            refreshEditState()
            formatPriceText()
        }
        binding.value.ivAdd.clickNoRepeat {
            onAddClickListener?.invoke(binding.value.etPrice.text.toString())
        }
        binding.value.ivSub.clickNoRepeat {
            onSubClickListener?.invoke(binding.value.etPrice.text.toString())
        }
    }

    private fun setPriceText(text: String) {
        binding.value.etPrice.setText(text)
        try {
            // Moves the cursor to the end of the new text; an empty field keeps its default
            // position, and any exception from setSelection is only printed.
            val inputLength = binding.value.etPrice.text?.length ?: 0
            if (inputLength > 0) {
                binding.value.etPrice.setSelection(inputLength)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initTextWatcher() {
        textWatcher = CallbackTextWatcher(enabled = true) { lastInit, editable ->
            val text = editable.toString()
            editable.applyDecimalFilter(decimalDigits)
            // The floating title is GONE while the field is empty and visible as soon as it holds
            // any text.
            binding.value.tvPriceTitle.applyVisibility(if (text.isEmpty()) View.GONE else View.VISIBLE)
            onPriceTextChangedListener?.invoke(text)
        }
    }

    private fun inflateBinding(context: Context) =
        PriceInputBinding.inflate(LayoutInflater.from(context), this)

    /**
     * 刷新输入框状态
     */
    fun refreshEditState(): Boolean {
        // Also called from the focus listener; returns the current focus so callers can branch on
        // it.
        val isFocused = binding.value.etPrice.hasFocus()
        val state = if (isFocused) EditState.FOCUS else EditState.NORMAL
        binding.value.flBg.setBackgroundResource(state.editBackground)
        return binding.value.etPrice.hasFocus()
    }

    /**
     * 清除输入框焦点
     */
    fun clearPriceFocus() {
        binding.value.etPrice.clearFocus()
    }

    /**
     * 更新提示高度
     */
    fun updateTipsHeight(height: Int) {
        // Copies the current constraints of this layout, changes only the height of tvTips and
        // applies them back, leaving every other constraint as it was.
        ConstraintSet().run {
            clone(this@PriceInputView)
            constrainHeight(R.id.tvTips, height)
            applyTo(this@PriceInputView)
        }
    }

    /**
     * 数值格式化
     */
    fun formatPriceText() {
        // Formats the trimmed text to decimalDigits places, then writes it back, which moves the
        // cursor to the end.
        val formatStr = NumberFormatUtils.format(
            getPriceText(), decimalDigits, false
        )
        setPriceText(formatStr)
    }

    fun setData(digits: Int) {
        decimalDigits = digits
    }

    fun setOnAddClickListener(listener: (String) -> Unit) {
        onAddClickListener = listener
    }

    fun setOnPriceTextChangedListener(listener: (String) -> Unit) {
        onPriceTextChangedListener = listener
    }

    fun setOnSubClickListener(listener: (String) -> Unit) {
        onSubClickListener = listener
    }

    fun setPrice(text: String){
        setPriceText(text)
    }

    fun setPriceEditState(editState:EditState){
        binding.value.flBg.setBackgroundResource(editState.editBackground)
    }

    fun setPriceHint(hint: String){
        binding.value.etPrice.hint = hint
    }

    fun setPriceTitleText(priceTitle: String){
        binding.value.tvPriceTitle.text = priceTitle
    }

    fun setTipsTextColor(color: Int){
        binding.value.tvTips.setTextColor(color)
    }

    fun showTips(show: Boolean, tips: CharSequence? = "") {
        binding.value.tvTips.text = tips
        // When hidden, the tips view is INVISIBLE and keeps its place in the layout, with a height
        // of 16dp and no top padding; when shown, it gets 8dp of top padding and a height of 38dp.
        binding.value.tvTips.visibility = if (show) View.VISIBLE else View.INVISIBLE
        binding.value.tvTips.setPadding(0, if (show) 8.dp else 0, 0, 0)
        updateTipsHeight(if (show) 38.dp else 16.dp)
    }
}
