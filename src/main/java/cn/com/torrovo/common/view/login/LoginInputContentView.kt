/*
 * Wraps an EditText with a clear button and an underline inside one ConstraintLayout, for free
 * text or email entry on login screens. The constructor reads the hint and email flag from XML and
 * then runs setupViews, which is also rerun by setEnable. Each setupViews pass applies the type,
 * hint, enabled state and text color, then swaps in a fresh text watcher and attaches focus, touch
 * and clear-click listeners. Text and focus changes go out through replaceable callbacks that do
 * nothing by default.
 */
package cn.com.torrovo.common.view.login

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.LoginInputContentBinding
import unnamed.getAttrColor
import unnamed.ifNull
import unnamed.moveCursorToEnd

class LoginInputContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private companion object {
        /**
         * Reading binding.value inflates the layout on first use, so setupViews in init triggers
         * inflation and every later call reuses the same views.
         */
        private inline fun LoginInputContentView.getBinding() = binding.value

        private fun defaultTextCallback(inputText: String) {}

        private fun defaultFocusCallback(isFocus: Boolean) {}

        /**
         * Returns false so the touch is not consumed and the EditText still handles it normally.
         */
        private fun defaultTouchCallback(event: MotionEvent): Boolean = false
    }


    private val binding = lazy { inflateBinding() }

    //编辑框内容改变的监听
    private var textChangeCallback: (inputText: String) -> Unit =
        ::defaultTextCallback

    /**
     * Drives the input's enabled flag, its text color and whether the clear button may appear;
     * after construction only setEnable changes it.
     */
    private var enable: Boolean = true

    //获取焦点的监听
    private var focusChangeCallback: (Boolean) -> Unit = ::defaultFocusCallback

    private var touchCallback: (event: MotionEvent) -> Boolean =
        ::defaultTouchCallback


    private var hintText: String? = null

    /**
     * Read once from XML; when true, every setupViews pass forces the email text input type.
     */
    private var isInputEmail: Boolean = false

    /**
     * Kept so setupViews can detach the watcher it added last time; without that each setEnable
     * call would stack another watcher and textChangeCallback would fire several times per edit.
     */
    private var textWatcher: TextWatcher? = null


    init {

        // 获取自定义属性的值
        context.obtainStyledAttributes(
            attrs,
            R.styleable.LoginInputContentView,
            0,
            0
        ).apply {

            hintText = getString(R.styleable.LoginInputContentView_icv_hintText)

            isInputEmail =
                getBoolean(R.styleable.LoginInputContentView_icv_isInputEmail, false)

            recycle()
        }

        // Runs after the attributes are read because it applies hintText and isInputEmail.
        setupViews()
    }

    private fun inflateBinding() = LoginInputContentBinding.inflate(LayoutInflater.from(context), this)


    fun getEditTextView(): EditText = getBinding().input

    fun setTextChangeCallback(callback: (inputText: String) -> Unit) {
        textChangeCallback = callback
    }

    /**
     * Reruns the whole setup, so an email type or a non-blank hint from XML is applied again and
     * replaces values set through setInputType or setHintText.
     */
    fun setEnable(enable:Boolean) {
        this.enable = enable
        setupViews()
    }

    fun setFilter(filter: InputFilter){
        getBinding().input.setFilters(arrayOf(filter))
    }

    fun setHintText(hintText:String?){
        getBinding().input.setHint(hintText)
    }

    /**
     * Trims the text, so "  abc " comes back as "abc" and all-space input as an empty string.
     */
    fun getInputText() = getBinding().input.text.toString().trim()

    /**
     * setText notifies the text watcher, so textChangeCallback and the clear button update before
     * the cursor moves to the end.
     */
    fun setInputText(number:String?) = getBinding().input.setText(number.ifNull()).also {
        getBinding().input.moveCursorToEnd()
    }

    /**
     * 设置输入框类型
     * @see android.text.InputType
     */
    fun setInputType(inputType: Int) = getBinding().input.setInputType(inputType)

    /**
     * Clearing also goes through the watcher, which passes an empty string to textChangeCallback
     * and hides the clear button.
     */
    fun clearInput() = getBinding().input.text.clear()

    fun setFocusChangeCallback(callback: (isFocus: Boolean) -> Unit) {
        focusChangeCallback = callback
    }

    private fun setupViews() {
        // 初始化控件
        getBinding().apply {
            if (isInputEmail) {
                getBinding().input.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS//邮箱输入类型
            }
            if (!hintText.isNullOrBlank()) {
                getBinding().input.setHint(hintText)
            }
            // 设置自定义样式
            getBinding().input.isEnabled = enable
            // The color attribute is chosen by the enabled state and resolved from the current
            // theme.
            getBinding().input.setTextColor(context.getAttrColor(if (enable) R.attr.color_c1e1e1e_cebffffff else R.attr.color_c731e1e1e_c61ffffff))
            // 设置文本监听器，用于控制清除按钮的显示和隐藏
            textWatcher?.let { getBinding().input.removeTextChangedListener(it) }
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    textChangeCallback(s.toString())
                    // Hidden for blank text or while disabled; with enable true, "a" shows it and
                    // " " hides it.
                    getBinding().clear.visibility =
                        if (s.isNullOrBlank() || !enable) View.GONE else View.VISIBLE
                }
            }
            getBinding().input.addTextChangedListener(textWatcher)
            // 设置焦点变化监听器，用于控制下划线和清除按钮的显示和隐藏
            getBinding().input.setOnFocusChangeListener { _, hasFocus ->
                clear.visibility =
                    if (hasFocus && !input.text.isNullOrBlank()) View.VISIBLE else View.GONE
                underline.isSelected = hasFocus
                focusChangeCallback.invoke(hasFocus)
            }
            // touchCallback has no setter here, so it keeps the default that returns false and
            // leaves touch handling to the EditText.
            getBinding().input.setOnTouchListener { _, event ->
                touchCallback.invoke(event)
            }
            // 设置清除按钮点击事件监听器，用于清除输入框内容
            clear.setOnClickListener {
                input.text.clear()
            }
        }
    }

}
