/*
 * A plain EditText that tells the VerifyCallback, set through setCallback, on every text change
 * whether it holds any text; getVerify gives the same check on demand.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import unnamed.VerifyCallback

/**
 * @description: 实现验证的组建（没有特殊处理的EditText）
 */
class EditTextVerifyComponent : AppCompatEditText,VerifiableCallbackView {

    constructor(context: Context) : super(context) {
        setupTextWatcher()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupTextWatcher()
    }


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupTextWatcher()
    }

    /**
     * Null until setCallback runs, so edits made before that are not reported.
     */
    private var callback: VerifyCallback? = null

    fun getCallback(): VerifyCallback? = callback

    private fun setupTextWatcher() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on each change, including text set in code.
                getCallback()?.onVerifyChanged("$s".isNotEmpty())
            }
        })
    }

    override fun setCallback(callback: VerifyCallback?) {
        this.callback = callback
    }

    override fun setCallbacks(verifyCallback: VerifyCallback?)= super.setCallbacks(verifyCallback)

    override fun getVerify(): Boolean {
        return text.toString().isNotEmpty()
    }

}
