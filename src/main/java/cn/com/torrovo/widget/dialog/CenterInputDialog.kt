/*
 * Shows a centered dialog with an optional message, a text field and either one button or a cancel
 * and confirm pair, configured through the nested builder. The builder collects settings, and
 * createDialog hands them to the private constructor. When the base dialog calls onContentCreated,
 * the message, hint, length limit, buttons and field are bound in that order. A text watcher keeps
 * the clear icon and the end button in step with the field, so the end button is disabled and
 * restyled whenever the field is empty. Button callbacks receive the field's current text at click
 * time.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import cn.com.torrovo.R
import cn.com.torrovo.databinding.DialogCenterInputBinding
import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.getAttrColor

/**
 * Holds the builder's settings as mutable fields; a maxInputLength of zero or less means no length
 * filter is added.
 */
@SuppressLint("ViewConstructor")
class CenterInputDialog private constructor(
    context: Context,
    private var content: CharSequence? = null,
    private var hint: CharSequence? = null,
    private var editTextContent: CharSequence? = null,
    private var onStartListener: ((CharSequence?) -> Unit)? = null,
    private var onEndListener: ((CenterInputDialog, CharSequence?) -> Unit)? = null,
    private var isSingleButton: Boolean = false,
    private var onSingleButtonListener: ((CenterInputDialog, CharSequence?) -> Unit)? = null,
    private var singleButtonText: CharSequence? = null,
    private var startText: CharSequence? = null,
    private var endText: CharSequence? = null,
    private var maxInputLength: Int = 0,
    onCreateListener: ((DialogCenterInputBinding) -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null
) : CenterDialog<DialogCenterInputBinding>(
    context = context,
    viewBinding = DialogCenterInputBinding::inflate,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    /**
     * Sets the label only for non-empty text, so null or empty keeps the layout's label. The click
     * passes this dialog and the live field text to the listener and does not dismiss, so the
     * listener decides when to close.
     */
    private fun bindButton(
        tvButton: TextView,
        text: CharSequence?,
        listener: ((CenterInputDialog, CharSequence?) -> Unit)?
    ) {
        if (!text.isNullOrEmpty()) {
            tvButton.text = text
        }
        tvButton.setOnClickListener {
            listener?.invoke(this, mContentBinding.etInput.text)
        }
    }

    /**
     * In single mode the end button is the only button and carries the single-button text and
     * listener. Otherwise the start button reports and dismisses, and the end button confirms
     * without dismissing.
     */
    private fun initButtons() {
        // A single button is shown when requested or when a single-button listener is set
        val singleMode = isSingleButton || onSingleButtonListener != null
        setButtonVisible(singleMode)
        if (singleMode) {
            bindButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            setStartText(startText)
            bindCancelClick()
            setEndText(endText)
            bindConfirmClick()
        }
    }

    private fun initTitle() {
        // A null or empty message removes the view from the layout instead of leaving a blank
        // line.
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
    }

    private fun initEditText() {
        // Only non-empty initial text is set, with the cursor placed at its end so typing appends
        // to it.
        editTextContent?.takeIf { it.isNotEmpty() }?.let {
            mContentBinding.etInput.setText(it)
            mContentBinding.etInput.setSelection(it.length)
        }
        // isInvisible keeps the clear icon's space in the layout, so the field does not shift when
        // the icon comes and goes.
        mContentBinding.ivClear.isInvisible = mContentBinding.etInput.text.isNullOrEmpty()
        // Runs once here so the end button starts disabled when there is no initial text, since
        // the watcher only fires on later edits.
        updateSubmitState()
        mContentBinding.ivClear.setOnClickListener {
            // The watcher is registered by the time this can be clicked, so clearing also hides
            // the icon and disables the end button.
            mContentBinding.etInput.setText("")
        }
        mContentBinding.etInput.addTextChangedListener(object : TextWatcher {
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
                mContentBinding.ivClear.isInvisible = mContentBinding.etInput.text.isNullOrEmpty()
                updateSubmitState()
            }

        })
    }

    private fun applyHint() {
        mContentBinding.etInput.hint = hint
    }

    private fun applyMaxLength(){
        // A limit of zero or less adds no filter, leaving the field's filters as they are.
        if (maxInputLength > 0) {
            mContentBinding.etInput.filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
        }
    }


    /**
     * Reports the current text to the start listener, then always dismisses, even when no listener
     * is set.
     */
    private fun bindCancelClick() {
        mContentBinding.tvStart.setOnClickListener {
            onStartListener?.invoke(mContentBinding.etInput.text)
            dismiss()
        }
    }

    private fun bindConfirmClick() {
        mContentBinding.tvEnd.setOnClickListener {
            onEndListener?.invoke(this, mContentBinding.etInput.text)
        }
    }

    /**
     * The end button is visible in both modes because it doubles as the single button.
     */
    private fun setButtonVisible(isSingle: Boolean) {
        mContentBinding.tvEnd.isVisible = true
        if (isSingle) {
            mContentBinding.tvStart.isVisible = false
        } else {
            mContentBinding.tvStart.isVisible = true
        }

    }

    /**
     * initEditText runs after initButtons, so the enabled state and styling from updateSubmitState
     * are applied last to the end button.
     */
    override fun onContentCreated() {
        super.onContentCreated()
        initTitle()
        applyHint()
        applyMaxLength()
        initButtons()
        initEditText()
    }

    /**
     * Ignores null or empty text and keeps the current label; returns the dialog for chaining.
     */
    fun setStartText(startText: CharSequence?) = apply {
        if (!startText.isNullOrEmpty()) {
            this.startText = startText
            mContentBinding.tvStart.text = this.startText
        }
    }

    fun setEndText(endText: CharSequence?) = apply {
        if (!endText.isNullOrEmpty()) {
            this.endText = endText
            mContentBinding.tvEnd.text = this.endText
        }
    }

    /**
     * Stores the limit and applies it right away; zero or less stores the value without touching
     * the field's filters.
     */
    fun setMaxInputLength(maxInputLength: Int) {
        this.maxInputLength = maxInputLength
        if (maxInputLength > 0) {
            mContentBinding.etInput.filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
        }
    }

    /**
     * In single mode this also disables the single button while the field is empty. For example,
     * typing one character enables it, and deleting that character disables it again.
     */
    fun updateSubmitState() {
        val hasInput = !mContentBinding.etInput.text.isNullOrEmpty()
        if (hasInput) {
            mContentBinding.tvEnd.isEnabled = true
            mContentBinding.tvEnd.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            mContentBinding.tvEnd.setTextColor(context.getAttrColor(R.attr.color_cebffffff_c1e1e1e))
        } else {
            mContentBinding.tvEnd.isEnabled = false
            mContentBinding.tvEnd.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            mContentBinding.tvEnd.setTextColor(context.getAttrColor(R.attr.color_c1e1e1e_cebffffff))
        }
    }

    /**
     * Each setter returns the builder for chaining; createDialog copies the collected values and
     * the config's create and dismiss listeners into a new dialog.
     */
    class CenterInputDialogBuilder(activity: Activity) : BaseDialogBuilder<CenterInputDialogBuilder>(activity) {
        private var content: CharSequence? = null
        private var hint: CharSequence? = null
        private var editTextContent: CharSequence? = null
        private var onStartListener: ((CharSequence?) -> Unit)? = null
        private var onEndListener: ((CenterInputDialog, CharSequence?) -> Unit)? = null
        private var isSingleButton = false
        private var onSingleButtonListener: ((CenterInputDialog, CharSequence?) -> Unit)? = null
        private var singleButtonText: CharSequence? = null
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var maxInputLength = 0

        fun setContent(content: CharSequence?): CenterInputDialogBuilder = apply { this.content = content }

        fun setHint(hint: CharSequence?): CenterInputDialogBuilder = apply { this.hint = hint }

        fun setStartText(startText: CharSequence?): CenterInputDialogBuilder = apply { this.startText = startText }

        fun setEndText(endText: CharSequence?): CenterInputDialogBuilder = apply { this.endText = endText }

        /** The listener gets the dialog and the input, and closes the dialog itself. */
        fun setOnEndListener(listener: ((CenterInputDialog, CharSequence?) -> Unit)?): CenterInputDialogBuilder =
            apply { onEndListener = listener }

        override fun createDialog(context: Context): BaseDialog {
            return CenterInputDialog(
                context = context,
                content = content,
                hint = hint,
                editTextContent = editTextContent,
                onStartListener = onStartListener,
                onEndListener = onEndListener,
                isSingleButton = isSingleButton,
                onSingleButtonListener = onSingleButtonListener,
                singleButtonText = singleButtonText,
                startText = startText,
                endText = endText,
                maxInputLength = maxInputLength,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener,
            )

        }

        /**
         * Narrows the return type so callers can use this dialog's methods without casting.
         */
        override fun create(): CenterInputDialog {
            return super.create() as CenterInputDialog
        }

        override fun build(): CenterInputDialog = super.build() as CenterInputDialog
    }

}
