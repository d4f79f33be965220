/*
 * Keeps typed amounts in a shape that fits the chosen currency. It applies a 20-character limit,
 * and on each change the watcher cuts extra fraction digits, puts 0 before a leading point, or
 * strips leading zeros from whole numbers. Each correction calls setText, which re-enters the
 * watcher, so the callback hears about the text only on a pass where no branch fires.
 * setCurrencyType sets both the decimal limit read by the watcher and the keyboard type.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import unnamed.VerifyCallback

class CurrencyFormatEditText : AppCompatEditText,VerifiableCallbackView {
    /**
     * Empty until setCurrencyType runs, which leaves the default of 2 decimals.
     */
    private var currencyType : String = ""
    private var callback: VerifyCallback? = null
    constructor(context: Context) : super(context) {
        setupTextWatcher()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupTextWatcher()
    }


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupTextWatcher()
    }


    private fun setupTextWatcher() {
        // 限制输入长度为 20
        filters = arrayOf(InputFilter.LengthFilter(20))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val input = s ?: ""

                // 各币种允许的小数位数
                val maxDecimals = when (currencyType) {
                    "USC" -> 0
                    "JPY" -> 0
                    "ETH" -> 8
                    "BTC" -> 8
                    else -> 2
                }
                // Example with 2 decimals: "12.345" has its point at index 2 and 3 digits after
                // it, so it is cut to subSequence(0, 5) = "12.34". With 0 decimals, "5.1" becomes
                // "5.".
                if (input.contains(".") && ((input.length - 1) - input.indexOf(".") > maxDecimals)) {
                    val sb = input.toString().subSequence(0, 1 + maxDecimals + input.indexOf("."))
                    setText(sb)
                    setSelection(sb.length.coerceAtMost(text?.length ?: 0))
                }else if (input.toString().trim().startsWith(".")) {
                    val sb = "0${input}"
                    setText(sb)
                    setSelection(sb.length.coerceAtMost(text?.length ?: 0))
                }  else if (input.toString().startsWith("0") && input.toString().trim().length > 1 && !input.contains(".")) {
                    val sb = stripLeadingZeros(input)
                    setText(sb)
                    setSelection(sb.length.coerceAtMost(text?.length ?: 0))
                }else{
                    getCallback()?.onVerifyChanged(s?.isNotEmpty()?:false)
                }
            }

            // Removes one leading '0' per call. An all-zero input such as "00" ends empty and
            // comes back as "0".
            private fun stripLeadingZeros(input: CharSequence): CharSequence {
                if (input.isEmpty()) return "0"
                if (input.startsWith("0")) {
                    val stripped = input.subSequence(1, input.length)
                    return stripLeadingZeros(stripped.toString())
                }
                return input
            }


        })
    }

    fun getCallback(): VerifyCallback? = callback

    override fun setCallback(callback: VerifyCallback?) {
        this.callback = callback
    }

    override fun setCallbacks(verifyCallback: VerifyCallback?)= super.setCallbacks(verifyCallback)

    override fun getVerify(): Boolean {
        return text.toString().isNotEmpty()
    }

    /**
     * Existing text is not reformatted here, so the new limit applies from the next edit on. JPY
     * and USC get a digits-only keyboard.
     */
    fun setCurrencyType(type : String){
        currencyType = type
        when (type) {
            "JPY", "USC" -> {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER
            }
            else -> {
                inputType =
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_CLASS_NUMBER
            }
        }
    }


}
