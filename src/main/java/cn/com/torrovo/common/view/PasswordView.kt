package cn.com.torrovo.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.util.KeyboardUtil
import unnamed.DensityUtil
import unnamed.ThemeUtils

/**
 * 验证码输入框：一排格子各显示一位数字，输入由一个看不见的输入框接收；输满时通知监听者
 */
class PasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Callbacks of the code input; each has a default, so a listener overrides only what it needs.
     */
    interface PasswordListener {
        /** The entered text changed. */
        fun onPasswordChanged(changeText: String?) {}

        /** Every cell is filled. */
        fun onPasswordComplete() {}

        /** The entered text changed; [isComplete] tells whether every cell is filled. */
        fun onPasswordInput(password: String?, isComplete: Boolean) {}

        /** The first digit was entered into an empty input. */
        fun onInputStart() {}

        /** The input was cleared by [clearInput]. */
        fun onPasswordCleared() {}
    }

    private val cells = ArrayList<TextView>(LENGTH)
    private var listener: PasswordListener? = null
    private var errorState = false

    private val input = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        isCursorVisible = false
        background = null
        setTextColor(ContextCompat.getColor(context, R.color.transparent))
        alpha = 0f
        isClickable = false
    }

    /** The digits entered so far. */
    val password: String get() = input.text?.toString().orEmpty()

    init {
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val gap = DensityUtil.dp2px(8).toInt()
        repeat(LENGTH) { index ->
            val cell = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 20f
                setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
            }
            cells.add(cell)
            row.addView(cell, LinearLayout.LayoutParams(0, DensityUtil.dp2px(48).toInt(), 1f).apply {
                if (index > 0) marginStart = gap
            })
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        input.addTextChangedListener(object : TextWatcher {
            private var before = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                before = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                onInputChanged(before)
            }
        })
        setOnClickListener { showKeyboard() }
        drawCells()
    }

    /** A tap anywhere on the cells opens the keyboard: the hidden input under them takes no tap itself. */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = true

    fun setPasswordListener(listener: PasswordListener?) {
        this.listener = listener
    }

    /** Whether every cell holds a digit. */
    fun isFilled(): Boolean = password.length == LENGTH

    /** Puts [code] into the cells as typing it would; digits past [LENGTH] are dropped. */
    fun setPassword(code: CharSequence) {
        input.setText(code)
    }

    /** Empties every cell and leaves the error look. */
    fun clearInput() {
        errorState = false
        input.text?.clear()
        drawCells()
        listener?.onPasswordCleared()
    }

    /** Draws the cells in the error colour until the next digit or [clearInput]. */
    fun setErrorState(error: Boolean) {
        errorState = error
        drawCells()
    }

    /** Focuses the input and opens the soft keyboard. */
    fun showKeyboard() {
        input.requestFocus()
        KeyboardUtil.showSoftInput(input, context)
    }

    fun hideKeyboard() {
        KeyboardUtil.hideSoftInput(input)
    }

    private fun onInputChanged(lengthBefore: Int) {
        val text = password
        if (text.isNotEmpty()) errorState = false
        drawCells()
        val listener = listener ?: return
        if (lengthBefore == 0 && text.length == 1) listener.onInputStart()
        listener.onPasswordChanged(text)
        listener.onPasswordInput(text, text.length == LENGTH)
        if (text.length == LENGTH) listener.onPasswordComplete()
    }

    /** Each cell shows its digit; the next cell to fill gets the highlight colour, errors their own. */
    private fun drawCells() {
        val text = password
        val normal = ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
        val highlight = ContextCompat.getColor(context, R.color.ce35728)
        val error = ContextCompat.getColor(context, R.color.cf44040)
        cells.forEachIndexed { index, cell ->
            cell.text = text.getOrNull(index)?.toString().orEmpty()
            val stroke = when {
                errorState -> error
                index == text.length -> highlight
                else -> normal
            }
            cell.background = GradientDrawable().apply {
                cornerRadius = DensityUtil.dp2px(6f)
                setStroke(DensityUtil.dp2px(1).toInt(), stroke)
            }
        }
    }

    companion object {
        /** Verification codes have six digits. */
        const val LENGTH = 6
    }
}
