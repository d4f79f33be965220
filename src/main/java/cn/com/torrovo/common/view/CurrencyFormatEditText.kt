/*
 * Keeps a numeric amount field normalized as the user types, using the currency type to decide how
 * many decimal places are allowed. The text watcher rewrites unwanted text with setText, which
 * runs the watcher again on the new text; only a pass that needs no rewrite tells callback whether
 * the text is non-empty. setCurrencyType sets both the precision the watcher uses and the keyboard
 * input type, and affects only later edits.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import unnamed.InputCallback
import unnamed.ifNull

class CurrencyFormatEditText : AppCompatEditText, Verifiable {
    private var currencyType: String = ""
    override var callback: InputCallback? = null

    constructor(context: Context) : super(context) {
        setupTextWatcher()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupTextWatcher()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupTextWatcher()
    }

    private fun setupTextWatcher() {
        // Overwrites any filters from XML, capping input at 20 characters.
        filters = arrayOf(
            InputFilter.LengthFilter(20)
        )
        // 添加输入变化监听
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val charSequence = s ?: ""
                // Decimal places allowed: 0 for JPY and USC, 8 for ETH and BTC, 2 for anything
                // else, including the default empty type.
                val digits = when (currencyType) {
                    "JPY", "USC" -> 0
                    "ETH","BTC" -> 8
                    else -> 2
                }
                // Example with 2 places: "12.345" has 3 characters after the dot at index 2, so it
                // is cut to 2 + 2 + 1 = 5 characters, giving "12.34".
                if (charSequence.toString().contains(".") && (charSequence.length - 1 - charSequence.toString()
                        .indexOf(".")) > digits
                ) {
                    val subSequence = charSequence.toString()
                        .subSequence(
                            0,
                            charSequence.toString().indexOf(".") + digits + 1
                        )
                    setText(subSequence)
                    setSelection(subSequence.length.coerceAtMost(text?.length.ifNull()))
                } else if (charSequence.toString().trim().startsWith(".")) {
                    val s1 = "0$charSequence"
                    setText(s1)
                    setSelection(s1.length.coerceAtMost(text?.length.ifNull()))
                } else if (charSequence.toString().startsWith("0")
                    && charSequence.toString().trim().length > 1
                    && !charSequence.toString().contains(".")
                ) {
                    // Only reached for text with no dot, so "007" becomes "7" while "0.5" is left
                    // alone.
                    val trimLeadingZeros = trimLeadingZeros(charSequence)
                    setText(trimLeadingZeros)
                    setSelection(trimLeadingZeros.length.coerceAtMost(text?.length.ifNull()))
                } else {
                    callback?.onCallback(charSequence.isNotEmpty())
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
    }

    /**
     * Strips one leading '0' per recursive call; an all-zero input such as "00" is emptied and
     * returns "0".
     */
    fun trimLeadingZeros(textStr: CharSequence): CharSequence {
        if (textStr.isEmpty()) {
            return "0"
        }
        if (!textStr.startsWith("0")) {
            return textStr
        }
        return trimLeadingZeros(textStr.subSequence(1, textStr.length).toString())
    }

    /**
     * True when any text is present, whether or not it forms a valid amount.
     */
    override val verify: Boolean get() {
        return text.toString().isNotEmpty()
    }

    override fun setCallbacks(callback: InputCallback?) {
        super.setCallbacks(callback)
    }

    fun setCurrencyType(currencyType: String) {
        this.currencyType = currencyType
        // JPY and USC get a number keyboard without the decimal flag, matching their 0 decimal
        // places.
        if (currencyType == "JPY" || currencyType == "USC") {
            inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
    }
}
