/*
 * Combines an area code label, a phone number EditText, a clear button and an underline into one
 * ConstraintLayout for login screens. Three XML attributes set whether typing is allowed, the hint
 * and whether the area code can be picked, and refreshViews applies them once in init.
 * updateInputState either restores typing and attaches the click, text, focus, touch and clear
 * listeners, or saves the input type and blocks typing. updateCodeSelectState can only switch the
 * area code off, so its enabled state depends on which of the two updates ran last. Callers
 * receive text, focus and area code clicks through replaceable callbacks that do nothing by
 * default.
 */
package cn.com.torrovo.common.view.login

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.LoginInputMobileBinding
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.moveCursorToEnd

/**
 * Suppresses the lint warning raised because setAreaCodeText builds its display text by
 * concatenation.
 */
@SuppressLint("SetTextI18n")
class LoginInputMobileView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private companion object {

        /**
         * Reading binding.value inflates the layout on first use, so refreshViews in init triggers
         * inflation and later calls reuse the same views.
         */
        private inline fun LoginInputMobileView.getBinding() = binding.value

        private fun defaultClickCallback() {}

        private fun defaultTextCallback(inputText: String) {}

        private fun defaultFocusCallback(isFocus: Boolean) {}

        private fun defaultTouchCallback(event: MotionEvent): Boolean = false
    }

    private val binding = lazy { inflateBinding() }

    // 输入框是否可以输入
    private var canInput = true

    // 输入框提示文本
    private var hintText: String? = null

    // 是否可以选择区号
    private var canSelectCode = true

    // 当前添加到输入框的文本监听器
    private var inputWatcher: TextWatcher? = null

    // 禁止输入前输入框的输入类型
    private var enabledInputType: Int? = null

    // 点击事件
    private var areaCodeClickCallback: () -> Unit = ::defaultClickCallback

    // 输入框内容改变的监听
    private var textChangeCallback: (inputText: String) -> Unit =
        ::defaultTextCallback

    //获取焦点的监听
    private var focusChangeCallback: (Boolean) -> Unit = ::defaultFocusCallback

    /**
     * Has no setter here, so it keeps the default that returns false and leaves touch handling to
     * the EditText.
     */
    private var touchCallback: (event: MotionEvent) -> Boolean =
        ::defaultTouchCallback


    init {
        // 获取自定义属性的值
        context.obtainStyledAttributes(
            attrs,
            R.styleable.LoginInputMobileView,
            0,
            0
        ).apply {
            // Uses the field's current value as the fallback, so a missing attribute leaves
            // canInput true; canSelectCode below works the same way.
            canInput = getBoolean(R.styleable.LoginInputMobileView_imv_canInput, canInput)
            hintText = getString(R.styleable.LoginInputMobileView_imv_hintText)
            canSelectCode = getBoolean(R.styleable.LoginInputMobileView_imv_canSelectCode, canSelectCode)
            recycle()
        }

        // Runs after the attributes are read because it applies all three of them.
        refreshViews()
    }

    private fun inflateBinding() = LoginInputMobileBinding.inflate(LayoutInflater.from(context), this)

    fun setTextChangeCallback(callback: (inputText: String) -> Unit) {
        textChangeCallback = callback
    }

    // 设置点击事件
    fun setAreaCodeClickCallback(callback: () -> Unit) {
        areaCodeClickCallback = callback
    }

    /**
     * 区号
     */
    fun getAreaCodeText() = getBinding().areaCode.text.toString().trim()

    /**
     * Adds a "+" prefix: "86" shows "+86" and null shows "+44", so getAreaCodeText then returns
     * the code with its "+".
     */
    fun setAreaCodeText(areaCode: String?) {
        getBinding().areaCode.setText("+".plus(areaCode ?: "44"))
    }

    fun getEditTextView(): EditText = getBinding().input

    fun setCanInput(canInput: Boolean) {
        this.canInput = canInput
        // Reapplies the whole input state: enabling restores focus, the saved input type and the
        // listeners, while disabling blocks typing.
        updateInputState()
    }

    fun setCanSelectCode(canSelectCode: Boolean) {
        this.canSelectCode = canSelectCode
        // Can only switch the area code off; after setCanSelectCode(false) and then
        // setCanSelectCode(true) it stays disabled until setCanInput(true) reruns
        // updateInputState.
        updateCodeSelectState()
    }

    // 输入框内容
    fun getInputText(): String {
        return getBinding().input.text.toString().trim()
    }

    fun setHintText(hintNumber: String?){
        getBinding().input.setHint(hintNumber)
    }

    fun setInputText(number:String?) = getBinding().input.setText(number.ifNull()).also {
        // The cursor only moves while typing is allowed; setText itself still runs any watcher
        // attached during an earlier enabled pass.
        if (canInput) {
            getBinding().input.moveCursorToEnd()
        }
    }

    // 清空输入框内容
    fun clearInput() {
        getBinding().input.text.clear()
    }


    /**
     * The area code stays enabled only if both canInput and canSelectCode are true. Each update
     * may disable it, and only the input update enables it again.
     */
    private fun refreshViews() {

        if (!hintText.isNullOrBlank()) {
            getBinding().input.setHint(hintText)
        }

        updateInputState()

        updateCodeSelectState()
    }

    private fun updateInputState() {
        if (canInput) {
            // 设置区号点击和输入框的监听
            getBinding().apply {
                input.isFocusable = true
                input.isFocusableInTouchMode = true
                // Restores the type saved when input was last disabled; on the first enable it is
                // null and the layout's type stays.
                enabledInputType?.let { input.inputType = it }
                areaCode.isEnabled = canSelectCode
                // Registers the click each time input is enabled; the callback field is read at
                // click time, so a later setAreaCodeClickCallback still takes effect.
                areaCode.clickNoRepeat {
                    areaCodeClickCallback.invoke()
                }
                // 设置文本监听器，用于控制清除按钮的显示和隐藏
                input.removeTextChangedListener(inputWatcher)
                inputWatcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Blank text hides the clear button and any other text shows it, before
                        // the caller is told of the change.
                        getBinding().clear.visibility =
                            if (s.isNullOrBlank()) View.GONE else View.VISIBLE
                        textChangeCallback.invoke(s.toString())
                    }
                }.also { input.addTextChangedListener(it) }
                // 设置焦点变化监听器，用于控制下划线和清除按钮的显示和隐藏
                input.setOnFocusChangeListener { _, hasFocus ->
                    clear.visibility =
                        if (hasFocus && !input.text.isNullOrBlank()) View.VISIBLE else View.GONE
                    // The underline is selected exactly while the input has focus, and the caller
                    // is notified after the clear button is updated.
                    underline.isSelected = hasFocus
                    focusChangeCallback.invoke(hasFocus)
                }
                input.setOnTouchListener { _, event ->
                    touchCallback.invoke(event)
                }
                // 设置清除按钮点击事件监听器，用于清除输入框内容
                clear.setOnClickListener {
                    input.text.clear()
                }
            }
        } else {
            // 设置编辑框不可输入
            with(getBinding().input) {
                isFocusable = false
                isFocusableInTouchMode = false
                // Saves the type only once: with TYPE_CLASS_PHONE, disabling stores PHONE, and a
                // second disable keeps PHONE instead of capturing TYPE_NULL, so re-enabling
                // restores the phone keyboard.
                enabledInputType = enabledInputType ?: inputType
                // TYPE_NULL, together with focus turned off, stops keyboard entry.
                inputType = InputType.TYPE_NULL
            }
            // The area code and clear button are switched off whatever canSelectCode or the
            // current text is.
            getBinding().areaCode.isEnabled = false
            getBinding().clear.visibility = View.GONE
        }
    }

    private fun updateCodeSelectState() {
        if (!canSelectCode) {
            // 设置区号不可点击
            getBinding().areaCode.isEnabled = false
        }
    }
}
