/*
 * Editable text field whose title shows the hint, plus a "*" when must_fill is set; can_edit
 * decides whether it accepts input. A text watcher reports every change to callback as empty or
 * not, and a focus listener swaps the border drawable between focused and unfocused states.
 * setEnableEdit and clear re-run updateViews, which rebuilds the title, hint, enabled state and
 * background from the stored fields.
 */
package cn.com.selnorix.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.OpenAccountLayoutBinding
import unnamed.StringUtils
import unnamed.VerifyCallback

@SuppressLint("CustomViewStyleable")
class OpenAccountEditText(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), VerifiableCallbackView {
    private val binding: OpenAccountLayoutBinding =
        OpenAccountLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var hint: String = ""
    private var mustFill: Boolean = false
    private var enabled: Boolean = true

    override var callback: VerifyCallback? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = ta.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        enabled = ta.getBoolean(R.styleable.OpenAccount_Option_Text_can_edit, true)
        hint = ta.getString(R.styleable.OpenAccount_Option_Text_hint_text).orEmpty()

        updateViews()
        setupListeners()

        ta.recycle()
    }

    private fun setupListeners() {
        binding.etContent.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            v.setBackgroundResource(if (hasFocus) R.drawable.draw_shape_stroke_ca63d3d3d_c61ffffff_r10 else R.drawable.draw_shape_stroke_c333d3d3d_c1effffff_r10)
        }

        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // EditText.setText also triggers this watcher, so setText and clear notify
                // callback through here rather than directly.
                callback?.onVerify(StringUtils.ifNull(s).toString().isNotEmpty())
            }

        })
    }

    private fun updateViews() {
        binding.tvTitle.text = hint + if (mustFill) "*" else ""
        binding.etContent.hint = hint
        binding.etContent.isEnabled = enabled
        binding.etContent.isFocusable = enabled
        binding.etContent.isFocusableInTouchMode = enabled
        // Resets to the unfocused border every time this runs, even while the field holds focus.
        binding.etContent.setBackgroundResource(R.drawable.draw_shape_stroke_c333d3d3d_c1effffff_r10)
    }

    fun clear() {
        // Clearing the text fires the watcher, which reports false to callback before editing is
        // re-enabled.
        setText("")
        binding.etContent.isFocusable = true
        binding.etContent.isFocusableInTouchMode = true
        setEnableEdit(true)
        binding.etContent.requestFocus()
        KeyboardUtils.l(binding.etContent)
    }

    fun getText(): String = binding.etContent.text.toString()

    override fun setCallbacks(callback: VerifyCallback) {
        bindCallbacks(callback)
    }

    fun setEnableEdit(can: Boolean) {
        this.enabled = can
        updateViews()
    }

    fun setText(str: String) {
        binding.etContent.setText(str)
    }

    fun setTitle(str: String) {
        // Any later updateViews, for example from setEnableEdit or clear, replaces this title with
        // the hint-based one.
        binding.tvTitle.text = str
    }

    /**
     * Reads the field live, so it agrees with the last value the watcher reported.
     */
    override val verify: Boolean
        get() = getText().isNotEmpty()
}
