/*
 * A titled text box with a prompt line and a live "typed/max" counter under it. Its title, hint,
 * prompt, maximum length, line limit and height come from XML attributes that are read once in
 * init and pushed to the views by applyAttributes. A TextWatcher refreshes the counter on each
 * change, and a focus listener swaps the container background. Both are attached in init, attached
 * again when the view joins a window and removed when it leaves, so the counter tracks edits only
 * between attach and detach.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import cn.com.torrovo.R
import unnamed.OpenAccountLengthBinding

/**
 * 视图组件
 */
@SuppressLint("CustomViewStyleable")
class OpenAccountLengthEditText(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding: OpenAccountLengthBinding = OpenAccountLengthBinding.inflate(LayoutInflater.from(context), this, true)
    private var hintText: String ?= ""
    private var maxLines: Int = 0
    private var heightPx = 0
    private var maxLength: Int = 10
    private var promptText: String? = ""
    private var titleText: String?= ""
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateCount()
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
    private val focusChangeListener: OnFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
        focusChangeListener(v, hasFocus)
    }

    /**
     * 从 XML 属性读取配置信息
     */
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Length_Text, 0, 0)
        hintText = ta.getString(R.styleable.OpenAccount_Option_Length_Text_hint_text) ?: ""
        titleText = ta.getString(R.styleable.OpenAccount_Option_Length_Text_title_text) ?: ""
        // Defaults to 10 characters when the attribute is absent; the same value feeds both the
        // input filter and the counter.
        maxLength = ta.getInt(R.styleable.OpenAccount_Option_Length_Text_edit_length, 10)
        // 0 leaves the EditText's own line setting untouched.
        maxLines = ta.getInt(R.styleable.OpenAccount_Option_Length_Text_edit_lines, 0)
        promptText = ta.getString(R.styleable.OpenAccount_Option_Length_Text_prompt_text) ?: ""
        //同时获取编辑框的高度设置
        this.heightPx = ta.getDimensionPixelSize(R.styleable.OpenAccount_Option_Length_Text_edit_height, LayoutParams.WRAP_CONTENT)
        // Runs before the listeners are attached, so it sets the counter text directly.
        applyAttributes()
        ta.recycle()
        attachListeners()
    }

    private fun focusChangeListener(v: View, hasFiews: Boolean) {
        // The stroked background shows while focused and the plain one otherwise.
        binding.editContainer.setBackgroundResource(if (hasFiews) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10 else R.drawable.draw_shape_c0a1e1e1e_c262930_r10)
    }

    val editText: EditText
        get() = binding.etContent

    /**
     * 绑定事件监听
     */
    private fun attachListeners() {
        // Removing first keeps the watcher from being registered twice when this runs again from
        // onAttachedToWindow.
        binding.etContent.removeTextChangedListener(textWatcher)
        binding.etContent.addTextChangedListener(textWatcher)

        binding.etContent.onFocusChangeListener = focusChangeListener
    }

    /**
     * 绑定设置的属性
     */
    private fun applyAttributes() {

        //标题文本内容
        binding.tvTitle.text = titleText
        //编辑框内默认hint文字内容
        binding.etContent.setHint(hintText)
        //提示文字内容
        binding.tvPrompt.text = promptText
        //已输入字数/最大长度
        binding.tvCount.text = "${binding.etContent.text?.length ?: 0}/$maxLength"
        //编辑框的最大长度设置
        binding.etContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        //编辑框的高度设置
        val layoutParams = binding.etContent.layoutParams
        // Without an edit_height attribute this is WRAP_CONTENT, so the field keeps wrapping its
        // content.
        layoutParams.height = heightPx
        binding.etContent.layoutParams = layoutParams
        //编译框的最大行数设置
        if (maxLines != 0) {
            binding.etContent.maxLines = maxLines
            if (maxLines == 1) {
                // A limit of one line also switches the field into single-line mode.
                binding.etContent.setSingleLine()
            }
        }
    }

    /**
     * 获取编辑框的内容
     */
    val textString: String
        get() = binding.etContent.text.toString()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachListeners()
        // Refreshes the counter for text set while detached, when no watcher was listening.
        updateCount()
    }

    override fun onDetachedFromWindow() {
        // remove listeners
        binding.etContent.removeTextChangedListener(textWatcher)
        binding.etContent.onFocusChangeListener = null
        super.onDetachedFromWindow()
    }

    fun setPromptText(content: String) {
        binding.tvPrompt.text = content
    }

    fun setPromptVisible(isVisible: Boolean) {
        binding.tvPrompt.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * 设置编辑框内容
     *
     * @param content 内容值
     */
    fun setText(content: String) {
        // While attached, the watcher updates the counter as a result of this call.
        binding.etContent.setText(content)
    }

    fun setTitle(title: String) {
        binding.tvTitle.text=title
    }

    private fun updateCount() {
        // Example: three typed characters with maxLength 10 show "3/10"; any exception raised
        // while setting it is swallowed.
        try {
            // 已输入字数/最大长度
            binding.tvCount.text = "${binding.etContent.text?.length ?: 0}/$maxLength"
        } catch (ignore: Exception) {
        }
    }
}
