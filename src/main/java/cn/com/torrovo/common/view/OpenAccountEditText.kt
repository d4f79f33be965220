/*
 * Wraps an OpenAccountEditTextBinding as a titled text input that takes its hint, required mark,
 * editability, numeric keyboard and clear control from XML attributes. applyState pushes the
 * current fields onto the views and is re-run by setHintText and setEnableEdit, each time
 * resetting c's background and e's text. The TextWatcher added in bindListeners drives b's
 * visibility, the text listener and the Verifiable callback, so every text change, including
 * setText and reset, reports through it. Focus changes swap c's background and then reach
 * focusListener.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.util.KeyboardUtil
import unnamed.InputCallback
import unnamed.OpenAccountEditTextBinding

@SuppressLint("CustomViewStyleable")
class OpenAccountEditText(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), Verifiable {
    override var callback: InputCallback? = null
    private lateinit var binding: OpenAccountEditTextBinding

    private var hintText: String = ""

    /**
     * The value -1 means keyboardType was not set, which leaves the layout's own input type alone.
     */
    private var inputType: Int = -1

    private var mustFill: Boolean = false

    private var focusListener: ((Boolean) -> Unit)? = null

    private var textListener: ((String) -> Unit)? = null

    /**
     * Also decides whether b can show; applyState copies it onto c's enabled and focusable flags.
     */
    private var enabled: Boolean = true

    private var showClear: Boolean = false

    init {
        val mLayoutInflater = LayoutInflater.from(context)
        binding = OpenAccountEditTextBinding.inflate(mLayoutInflater, this, true)

        val a = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = a.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        enabled = a.getBoolean(R.styleable.OpenAccount_Option_Text_can_edit, true)
        hintText = a.getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: ""
        inputType = a.getInt(R.styleable.OpenAccount_Option_Text_keyboardType, -1)
        showClear = a.getBoolean(R.styleable.OpenAccount_Option_Text_show_clear, false)

        applyState()
        bindListeners()
        a.recycle()
    }

    private fun bindListeners() {
        // The stroked shape marks the focused state; losing focus restores the plain one.
        binding.c.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundResource(if (hasFocus) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10 else R.drawable.draw_shape_c0a1e1e1e_c262930_r10)
            focusListener?.invoke(hasFocus)
        }
        // Clicking b clears c, so the watcher reports empty text; it then makes c focusable again,
        // focuses it and calls KeyboardUtil.showSoftInput on it.
        binding.b.setOnClickListener {
            binding.c.setText("")
            binding.c.run {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
            KeyboardUtil.showSoftInput(binding.c)
        }
        binding.c.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Without show_clear, b's visibility is not touched here; with it, b shows only
                // for non-blank text in an enabled field.
                if (showClear) {
                    binding.b.visibility =  if (s.isNullOrBlank() || !enabled) GONE else VISIBLE
                }
                textListener?.invoke("$s")
                // Whitespace-only text reports false here, although verify counts it as filled.
                callback?.onCallback(!s.isNullOrBlank())
            }
        })
    }

    private fun applyState() {
        binding.e.text = hintText + if (mustFill) "*" else ""
        binding.c.hint = hintText + if (mustFill) "*" else ""
        binding.c.isEnabled = enabled
        binding.c.isFocusable = enabled
        binding.c.isFocusableInTouchMode = enabled
        // Runs on every applyState, so a background from setEditTextBg is lost after the next
        // setEnableEdit or setHintText.
        binding.c.setBackgroundResource(R.drawable.select_login_et_bg)
        if (inputType != -1) {
            // 0 selects plain digits and 1 digits with a decimal point; any other value leaves the
            // input type unchanged.
            when (inputType) {
                0 -> binding.c.inputType = InputType.TYPE_CLASS_NUMBER
                1 -> binding.c.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    override val verify: Boolean
        get() = binding.c.text.toString().isNotEmpty()

    fun getText(): String = binding.c.text.toString()

    fun focusAndEdit() {
        setEnableEdit(true)
        binding.c.requestFocus()
        // The caret goes to the end of the existing text, e.g. index 6 after six characters.
        binding.c.setSelection(getText().length)
        KeyboardUtil.showSoftInput(binding.c)
    }

    fun reset() {
        // Clearing first lets the watcher report empty to callback before the field is re-enabled
        // and focused.
        setText("")
        setEnableEdit(true)
        binding.c.requestFocus()
        KeyboardUtil.showSoftInput(binding.c)
    }

    fun setEditFilters(filters: Array<InputFilter>) {
        // Replaces the whole filter array, so this and setEtMaxLength overwrite each other and the
        // later call wins.
        binding.c.filters = filters
    }

    fun setEditTextBg(resid: Int) {
        binding.c.setBackgroundResource(resid)
    }

    fun setEditTextColor(resid: Int) {
        binding.c.setTextColor(ContextCompat.getColor(context, resid))
    }

    fun setEnableEdit(enable: Boolean) {
        enabled = enable
        applyState()
    }

    fun setEtMaxLength(editLength: Int) {
        binding.c.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(editLength))
    }

    fun setHintText(hint: String) {
        hintText = hint
        applyState()
    }

    fun setOnFocusChangeListener(listener: ((Boolean) -> Unit)?) {
        focusListener = listener
    }

    fun setText(txt: String) {
        // No direct callback call is needed here; the watcher reports the change.
        binding.c.setText(txt)
    }

    fun setTextChangeListener(watcher: TextWatcher) {
        // Adds the watcher next to the internal one rather than replacing it, and each call adds
        // another.
        binding.c.addTextChangedListener(watcher)
    }

    fun setTitle(title: String) {
        // applyState rewrites e, so a later setHintText or setEnableEdit replaces this title.
        binding.e.text = title
    }

    fun setVisibleArrow(isShow: Boolean) {
        binding.d.visibility = if (isShow) VISIBLE else GONE
    }
}
