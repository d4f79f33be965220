/*
 * Shows a bottom dialog with one text field, optional content and sub-content lines, and either
 * two buttons or one. onCreateContent binds the text views, installs a length filter, chooses the
 * button mode, loads the initial text and clear button, and then sets the content margin. The
 * start button hands back the field text and dismisses. The end button and the single button hand
 * back the dialog and the text without dismissing, so those callbacks decide when to close. The
 * nested builder stores options and passes them, plus the shared config's create and dismiss
 * listeners, to the constructor.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import unnamed.DensityUtil.dp
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import unnamed.DialogBottomInputBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.dp2px

/**
 * 底部输入对话框，支持自定义输入框、按钮文本、最大长度等。
 *
 * @property content 对话框内容文本
 * @property hint 输入框提示文本
 * @property subContent 对话框副内容文本
 * @property onStartListener 左侧按钮点击回调，携带输入框内容，回调后关闭对话框
 * @property onEndListener 右侧按钮点击回调，携带对话框与输入框内容
 * @property isSingleButton 是否仅显示单按钮
 * @property onSingleButtonListener 单按钮点击回调，携带输入框内容
 * @property singleButtonText 单按钮文本
 * @property startText 左侧按钮文本
 * @property endText 右侧按钮文本
 * @property maxInputLength 输入框最大长度
 * @property hasClearButton 是否显示清除按钮
 * @constructor 创建底部输入对话框。
 * @see BottomDialog
 * @see BaseDialogBuilder
 */
@SuppressLint("ViewConstructor")
class BottomInputDialog(
    context: Context,
    title: CharSequence? = null,
    content: CharSequence? = null,
    hint: CharSequence? = null,
    subContent: CharSequence? = null,
    editTextContent: CharSequence? = null,
    private var onStartListener: ((text: Editable?) -> Unit)? = null,
    private var onEndListener: ((dialog: BaseDialog, text: Editable?) -> Unit)? = null,
    private var isSingleButton: Boolean = false,
    private var onSingleButtonListener: ((dialog: BaseDialog, text: Editable?) -> Unit)? = null,
    private var singleButtonText: CharSequence? = null,
    private var startText: CharSequence? = null,
    private var endText: CharSequence? = null,
    private var maxInputLength: Int = 0,
    private var hasClearButton: Boolean = true,
    onCreateListener: ((DialogBottomInputBinding) -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null
) : BottomDialog<DialogBottomInputBinding>(
    context,
    DialogBottomInputBinding::inflate,
    title,
    onCreateListener,
    onDismissListener
) {
    /** 内容文本。 */
    private var content = content

    /** 提示语。 */
    private var hint = hint

    /** 副内容。 */
    private var subContent = subContent

    /** 输入框初始内容。 */
    private var editTextContent = editTextContent

    override fun onCreateContent() {
        // applyMaxLength runs before bindInputField, so the filter also limits the initial text;
        // with a limit of 5, an initial "abcdefg" becomes "abcde".
        super.onCreateContent()
        bindTitle()
        bindHint()
        bindSubContent()
        applyMaxLength()
        updateButtons()
        bindInputField()
        updateContentMargin()
    }

    /**
     * 更新内容区域上边距。
     */
    fun updateContentMargin() {
        val logContent = mContentBinding.c
        val layoutParams = logContent.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // The title flag here tests content, not the title passed to the base class.
            val isTitleEmpty = content.isNullOrEmpty()
            val isSubContentEmpty = subContent.isNullOrEmpty()
            // Worked cases: content and sub-content both present give 8 dp, only content gives 12
            // dp, only sub-content gives 8 dp, and neither gives 0.
            if (!isTitleEmpty && !isSubContentEmpty) {
                layoutParams.topMargin = 8.dp
            } else if (!isTitleEmpty) {
                layoutParams.topMargin = 12.dp
            } else if (!isSubContentEmpty) {
                layoutParams.topMargin = 8.dp
            } else {
                layoutParams.topMargin = 0
            }

            // The params are assigned back to the view so the new margin is applied.
            logContent.layoutParams = layoutParams
        }
    }

    /**
     * 绑定副内容说明。
     */
    fun bindSubContent() {
        // Null and empty sub-content both hide its view.
        mContentBinding.e.visibility = if (subContent.isNullOrEmpty()) View.GONE else View.VISIBLE
        mContentBinding.e.text = subContent
    }

    /**
     * 绑定内容文本。
     */
    private fun bindTitle() {
        // The content text goes into view f, which is hidden when the content is null or empty.
        mContentBinding.f.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        mContentBinding.f.text = content
    }

    /**
     * 绑定输入框提示文本。
     */
    fun bindHint() {
        mContentBinding.b.hint = hint
    }

    /**
     * 应用输入框最大长度。
     */
    fun applyMaxLength() {
        // Only a positive limit installs a filter; 0 or a negative value leaves the field's
        // filters unchanged. A positive limit replaces the whole filter array.
        if (maxInputLength > 0) {
            mContentBinding.b.filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
        }
    }

    /**
     * 更新底部按钮状态与文本。
     */
    private fun updateButtons() {
        // A non-null single-button listener forces single mode even when isSingleButton is false.
        val showSingle = isSingleButton || onSingleButtonListener != null
        setButtonVisible(showSingle)
        if (showSingle) {
            // In single mode, view g takes the single-button text and listener, and falls back to
            // onEndListener when no single-button listener was given.
            bindButton(mContentBinding.g, singleButtonText, onSingleButtonListener ?: onEndListener)
        } else {
            setStartText(startText)
            bindStartButton()
            setEndText(endText)
            bindEndButton()
        }
    }

    /**
     * 设置底栏按钮可见性。
     *
     * @param showSingle 是否显示单按钮。
     */
    private fun setButtonVisible(showSingle: Boolean) {
        mContentBinding.g.visibility = View.VISIBLE
        // View g is shown in both modes; only the start button h is hidden in single mode.
        mContentBinding.h.visibility = if (showSingle) View.GONE else View.VISIBLE
    }

    /**
     * 绑定底栏左按钮。
     */
    private fun bindStartButton() {
        mContentBinding.h.setOnClickListener {
            // The start button passes only the text and always dismisses, whereas the end button
            // leaves dismissal to its callback.
            onStartListener?.invoke(mContentBinding.b.text)
            dismissDialog()
        }
    }

    /**
     * 绑定底栏右按钮。
     */
    private fun bindEndButton() {
        mContentBinding.g.setOnClickListener {
            // The end callback receives this dialog so it can close it, for example after checking
            // the input.
            onEndListener?.invoke(this, mContentBinding.b.text)
        }
    }

    /**
     * 绑定底栏按钮文案。
     *
     * @param tvButton 按钮视图。
     * @param text 按钮文案。
     * @param listener 按钮点击监听。
     */
    fun bindButton(
        tvButton: TextView,
        text: CharSequence?,
        listener: ((dialog: BaseDialog, text: Editable?) -> Unit)?
    ) {
        // Null or empty text keeps whatever label the layout already gives the button.
        if (!text.isNullOrEmpty()) {
            tvButton.text = text
        }

        tvButton.setOnClickListener {
            // The field text is read when the button is clicked, not when the listener is bound.
            listener?.invoke(this, mContentBinding.b.text)
        }
    }

    /**
     * 绑定输入框内容与清空按钮。
     */
    fun bindInputField() {
        if (!editTextContent.isNullOrEmpty()) {
            mContentBinding.b.setText(editTextContent)
            // Places the cursor after the initial text; for example, with "abc" it sits at index
            // 3.
            mContentBinding.b.setSelection(mContentBinding.b.text?.length ?: 0)
        }

        // An empty field uses INVISIBLE rather than GONE, so the clear button keeps its space and
        // the layout does not shift when it appears.
        mContentBinding.d.visibility = if (mContentBinding.b.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        mContentBinding.d.setOnClickListener {
            // With a watcher installed, clearing the text triggers afterTextChanged, which hides
            // the button again.
            mContentBinding.b.setText("")
        }

        if (hasClearButton) {
            mContentBinding.b.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // hasClearButton is read on each change, so setting it to false later hides
                    // the button on the next edit.
                    if (!hasClearButton) {
                        mContentBinding.d.visibility = View.GONE
                    } else {
                        mContentBinding.d.visibility = if (mContentBinding.b.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                    }
                }
            })
        } else {
            // 当不显示清除按钮时，确保它保持隐藏状态
            mContentBinding.d.visibility = View.GONE
        }
    }

    /**
     * 设置左按钮文本。
     *
     * @param startText 左按钮文本。
     */
    fun setStartText(startText: CharSequence?): BottomInputDialog {
        // Null or empty input is ignored, keeping both the stored text and the current label.
        if (!startText.isNullOrEmpty()) {
            this.startText = startText
            mContentBinding.h.text = this.startText
        }
        return this
    }

    /**
     * 设置右按钮文本。
     *
     * @param endText 右按钮文本。
     */
    fun setEndText(endText: CharSequence?): BottomInputDialog {
        if (!endText.isNullOrEmpty()) {
            this.endText = endText
            mContentBinding.g.text = this.endText
        }
        return this
    }

    /**
     * 底部输入对话框构建器。
     *
     * @param activity 上下文。
     */
    class BottomInputDialogBuilder(activity: Activity) : BaseDialogBuilder<BottomInputDialogBuilder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var hint: CharSequence? = null
        private var subContent: CharSequence? = null
        private var editTextContent: CharSequence? = null
        private var onStartListener: ((text: Editable?) -> Unit)? = null
        private var onEndListener: ((dialog: BaseDialog, text: Editable?) -> Unit)? = null
        private var isSingleButton = false
        private var onSingleButtonListener: ((dialog: BaseDialog, text: Editable?) -> Unit)? = null
        private var singleButtonText: CharSequence? = null
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        /**
         * A limit of 0 means no length filter is installed by the dialog.
         */
        private var maxInputLength = 0
        private var hasClearButton = true

        fun setTitle(title: CharSequence?): BottomInputDialogBuilder = apply { this.title = title }

        /** Text the field starts with. */
        fun setDefaultText(text: CharSequence?): BottomInputDialogBuilder = apply { editTextContent = text }

        fun setMaxLength(maxLength: Int): BottomInputDialogBuilder = apply { maxInputLength = maxLength }

        fun setSingleButton(isSingleButton: Boolean): BottomInputDialogBuilder =
            apply { this.isSingleButton = isSingleButton }

        fun setEndText(endText: CharSequence?): BottomInputDialogBuilder = apply { this.endText = endText }

        fun setOnEndListener(listener: ((dialog: BaseDialog, text: Editable?) -> Unit)?): BottomInputDialogBuilder =
            apply { onEndListener = listener }

        /**
         * 创建对话框实例。
         */
        override fun createDialog(context: Context): BaseDialog {
            // Builder fields that have no setter here reach the constructor at their initial
            // values.
            return BottomInputDialog(
                context,
                title,
                content,
                hint,
                subContent,
                editTextContent,
                onStartListener,
                onEndListener,
                isSingleButton,
                onSingleButtonListener,
                singleButtonText,
                startText,
                endText,
                maxInputLength,
                hasClearButton,
                config.onCreateListener,
                config.onDismissListener
            )
        }

        /**
         * 获取当前 [BottomInputDialog]。
         */
        override fun build(): BottomInputDialog {
            // Narrows the return type so callers get BottomInputDialog without casting.
            return super.build() as BottomInputDialog
        }
    }
}
