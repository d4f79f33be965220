/*
 * An edit text that reports, on every text change, whether it holds any characters, and exposes
 * the same non-empty check through verify. Each constructor adds the watcher.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import unnamed.InputCallback

class EditTextVerifyComponent : androidx.appcompat.widget.AppCompatEditText, Verifiable {
    constructor(context: Context) : super(context) {
        addVerifyListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addVerifyListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addVerifyListener()
    }

    /**
     * Whitespace counts as content; only an empty field fails.
     */
    override val verify: Boolean get() {
        val content = this.text.toString()
        return content.length > 0
    }

    override var callback: InputCallback? = null

    private fun addVerifyListener() {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // A callback set after text is already present hears nothing until the next change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                callback?.onCallback(s.toString().length > 0)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }
}
