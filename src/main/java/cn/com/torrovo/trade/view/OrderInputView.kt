/*
 * A compact order-entry field that starts as a title only and expands into a text input with plus
 * and minus buttons. Tapping the title or a button, or calling showInputView or focusInput, makes
 * the input visible and shrinks the title to 12dp. Losing focus with an empty field collapses it
 * back to a 14dp title. The view never changes the number itself: it hands the current text to
 * onAddClick and onSubClick, reports edits through onTextChanged and focus through onFocus, and
 * callers write results back with setEtInputValue.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.util.KeyboardUtil
import unnamed.OrderInputViewBinding
import com.google.android.material.internal.TextWatcherAdapter
import unnamed.clickNoRepeat

/**
 * 通用下单输入视图组件
 *
 * 包含的子视图：
 * 1. 标题文本
 * 2. 输入框
 * 3. 加号和减号按钮
 */
class OrderInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated on first access, which happens in init through initListeners, so the child views
     * exist once construction ends.
     */
    private val mBinding by lazy {
        OrderInputViewBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Each callback is nullable and is skipped when unset; the listeners read these properties
     * when an event fires, so they can be assigned at any time.
     */
    var onFocus: ((Boolean) -> Unit)? = null
    var onTextChanged: ((Editable) -> (Unit))? = null
    var onInitInput: (() -> Unit)? = null
    var onAddClick: ((String) -> Unit)? = null
    var onSubClick: ((String) -> Unit)? = null

    init {
        initListeners()
    }

    private fun initListeners() {
        // 标题点击事件
        mBinding.tvTitle.clickNoRepeat {
            onTitleClick()
        }

        // 输入框文本变化监听
        mBinding.etInput.addTextChangedListener(object : TextWatcherAdapter() {
            // Fires for user typing and also for programmatic setText calls such as
            // setEtInputValue.
            override fun afterTextChanged(s: Editable) {
                onTextChanged?.invoke(s)
            }
        })

        // 焦点变化监听
        mBinding.etInput.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(hasFocus) }

        // 加减按钮点击事件
        mBinding.viewAdd.clickNoRepeat {
            onAddClicked()
        }
        mBinding.viewSub.clickNoRepeat {
            onSubClicked()
        }
    }

    /** 标题点击事件 */
    private fun onTitleClick() {
        focusInput()
    }

    /** 输入框焦点变化 */
    private fun onFocusChanged(hasFocus: Boolean) {
        onFocus?.invoke(hasFocus)
        // Only a lost focus collapses the field, and only when it is empty; a field holding text
        // stays expanded.
        if (!hasFocus) {
            hideInputIfEmpty()
        }
    }

    /** 点击加号事件 */
    private fun onAddClicked() {
        // When the field was hidden, showInputView runs first, so onInitInput fires before
        // onAddClick; the callback then receives the field's current text, an empty string if
        // nothing was entered.
        if (!isInputVisible()) {
            showInputView()
        }
        onAddClick?.invoke(mBinding.etInput.text.toString())
    }

    /** 点击减号事件 */
    private fun onSubClicked() {
        if (!isInputVisible()) {
            showInputView()
        }
        onSubClick?.invoke(mBinding.etInput.text.toString())
    }

    /** 获取输入框文本 */
    fun getInputText(): String {
        return mBinding.etInput.text.toString()
    }

    /** 清除输入框焦点 */
    fun clearInputFocus() {
        // If the field had focus, clearing it fires onFocusChanged(false), which collapses the
        // field when it is empty.
        mBinding.etInput.clearFocus()
    }

    /** 判断输入框是否可见 */
    fun isInputVisible(): Boolean {
        return mBinding.etInput.visibility == VISIBLE
    }

    /** 显示输入框视图 */
    fun showInputView() {
        // 设置输入框可见
        mBinding.etInput.visibility = VISIBLE
        // 设置标题样式
        mBinding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        onInitInput?.invoke()
    }

    /** 设置输入框内容 */
    fun setEtInputValue(value: String) {
        mBinding.etInput.setText(value)
        // Places the cursor after the last character; setText has already triggered onTextChanged
        // through the watcher.
        mBinding.etInput.setSelection(mBinding.etInput.text.toString().length)
    }

    /** 更新标题文本 */
    fun setInputTitleText(titleTx: String) {
        mBinding.tvTitle.text = titleTx
    }

    /** 判断输入框是否获得焦点 */
    fun hasInputFocus(): Boolean {
        return mBinding.etInput.hasFocus()
    }

    /** 隐藏输入框（当输入框失去焦点且内容为空时） */
    fun hideInputIfEmpty() {
        // Only a truly empty field collapses; a field holding just spaces stays open.
        if (mBinding.etInput.text.isNullOrEmpty()) {
            mBinding.etInput.visibility = GONE
            mBinding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    /** Listener setters for callers that pass a lambda; the JVM names keep clear of the property setters. */
    @JvmName("assignOnFocus")
    fun setOnFocus(listener: (Boolean) -> Unit) {
        onFocus = listener
    }

    @JvmName("assignOnTextChanged")
    fun setOnTextChanged(listener: (Editable) -> Unit) {
        onTextChanged = listener
    }

    @JvmName("assignOnInitInput")
    fun setOnInitInput(listener: () -> Unit) {
        onInitInput = listener
    }

    @JvmName("assignOnAddClick")
    fun setOnAddClick(listener: (String) -> Unit) {
        onAddClick = listener
    }

    @JvmName("assignOnSubClick")
    fun setOnSubClick(listener: (String) -> Unit) {
        onSubClick = listener
    }

    /** Whether the field holds any text. */
    fun hasInputValue(): Boolean = getInputText().isNotEmpty()

    /** Whether the field is open for entry (shown under its title). */
    fun isInputActive(): Boolean = isInputVisible()

    /** Drops the focus from the field. */
    fun clearStatus() {
        clearInputFocus()
    }

    /** Returns to the first look: field hidden, title at 14dp. */
    fun resetInitState() {
        // Unlike hideInputIfEmpty, this hides the field even when it holds text, and that text is
        // kept.
        mBinding.etInput.visibility = GONE
        mBinding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    }

    /** 聚焦输入框并显示键盘 */
    fun focusInput() {
        // 设置输入框可见
        mBinding.etInput.visibility = VISIBLE
        // 设置标题样式
        mBinding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        // 显示键盘
        KeyboardUtil.showSoftInput(mBinding.etInput)
        // Same visible state as showInputView plus the soft keyboard; onInitInput runs here too,
        // so a title tap and a first plus or minus tap both trigger it.
        onInitInput?.invoke()
    }
}
