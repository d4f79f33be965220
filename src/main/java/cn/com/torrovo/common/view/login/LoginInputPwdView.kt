/*
 * Provides a password EditText with a clear button, a show/hide eye button and an underline inside
 * one ConstraintLayout for login screens. init reads the hint from XML and runs setupViews once,
 * which attaches a text watcher, focus, touch, clear-click and eye-click listeners. The watcher
 * and focus listener keep the clear button and underline in step with the text and focus, and they
 * pass changes to replaceable callbacks that do nothing by default. The eye button switches the
 * transformation method between masked and plain text.
 */
package cn.com.torrovo.common.view.login

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.LoginInputPwdBinding
import unnamed.ifNull
import unnamed.moveCursorToEnd

class LoginInputPwdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private companion object {

        /**
         * Reading binding.value inflates the layout on first use, so setupViews in init triggers
         * inflation and every later call reuses the same views.
         */
        private inline fun LoginInputPwdView.getBinding() = binding.value
        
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

    //获取焦点的监听
    private var focusChangeCallback: (Boolean) -> Unit = ::defaultFocusCallback

    private var touchCallback: (event: MotionEvent) -> Boolean =
        ::defaultTouchCallback


    /**
     * Read from XML in init and applied only when non-blank; otherwise the layout's own hint
     * stays.
     */
    private var hintText: String? = null


    init {

        // 获取自定义属性的值
        context.obtainStyledAttributes(
            attrs,
            R.styleable.LoginInputPwdView,
            0,
            0
        ).apply {

            hintText = getString(R.styleable.LoginInputPwdView_ipv_hintText)

            recycle()
        }

        // setupViews runs only here, once, so its watcher is added without first removing an older
        // one.
        setupViews()
    }

    private fun inflateBinding() = LoginInputPwdBinding.inflate(LayoutInflater.from(context), this)

    fun getEditTextView(): EditText = getBinding().input

    fun setTextChangeCallback(callback: (inputText: String) -> Unit) {
        textChangeCallback = callback
    }

    fun setFilter(filter: InputFilter){
        getBinding().input.setFilters(arrayOf(filter))
    }

    fun setHintText(hintText:String?){
        getBinding().input.setHint(hintText)
    }

    /**
     * Trims the text, so a password typed as " pw " is returned as "pw".
     */
    fun getInputText() = getBinding().input.text.toString().trim()

    /**
     * setText notifies the watcher, so textChangeCallback and the clear button update before the
     * cursor moves to the end.
     */
    fun setInputText(number:String?) = getBinding().input.setText(number.ifNull()).also {
        getBinding().input.moveCursorToEnd()
    }

    fun setFocusChangeCallback(callback: (isFocus: Boolean) -> Unit) {
        focusChangeCallback = callback
    }

    private fun setupViews() {
        // 初始化控件
        getBinding().apply {
            if (!hintText.isNullOrBlank()) {
                getBinding().input.setHint(hintText)
            }
            // 设置文本监听器，用于控制清除按钮的显示和隐藏
            getBinding().input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The callback runs first, then blank text hides the clear button and any other
                // text shows it.
                override fun afterTextChanged(s: Editable?) {
                    textChangeCallback(s.toString())
                    getBinding().clear.visibility =
                        if (s.isNullOrBlank()) View.GONE else View.VISIBLE
                }
            })
            // 设置焦点变化监听器，用于控制下划线和清除按钮的显示和隐藏
            getBinding().input.setOnFocusChangeListener { _, hasFocus ->
                clear.visibility =
                    if (hasFocus && !input.text.isNullOrBlank()) View.VISIBLE else View.GONE
                underline.isSelected = hasFocus
                focusChangeCallback.invoke(hasFocus)
            }
            // touchCallback has no setter here, so it keeps the default that returns false.
            getBinding().input.setOnTouchListener { _, event ->
                touchCallback.invoke(event)
            }
            // 设置清除按钮点击事件监听器，用于清除输入框内容
            clear.setOnClickListener {
                input.text.clear()
            }
            // 设置眼睛按钮点击事件监听器，用于切换密码显示和隐藏
            eye.setOnClickListener {
                // Only the plain-text state is matched by identity; any other method, including
                // the layout's initial one, counts as masked, so the first tap reveals the text
                // unless it started with HideReturnsTransformationMethod.
                if (input.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                    eye.setImageResource(R.drawable.draw_bitmap2_password_hide_c731e1e1e_c61ffffff)
                    input.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    eye.setImageResource(R.drawable.draw_bitmap2_password_show_c731e1e1e_c61ffffff)
                    input.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // Keeps the caret at the end of the password after the display mode switches.
                input.moveCursorToEnd()
            }
        }
    }

}
