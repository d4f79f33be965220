/*
 * Shows a centered dialog with an optional title, scrollable content whose links respond to taps,
 * and either one button or a start and end pair. The builder gathers settings, turns off dragging
 * in its config, and passes everything to the private constructor. onContentCreated then binds the
 * title, content and buttons. Every button runs its listener with its own TextView and then
 * dismisses the dialog, so listeners need not close it.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView

import androidx.core.view.isVisible

import cn.com.torrovo.databinding.DialogCenterActionScrollableBinding
import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialogBuilder
import unnamed.BaseDialog

@SuppressLint("ViewConstructor")
class ScrollableCenterActionDialog private constructor(
    context: Context,
    private var title: CharSequence?,
    private var content: CharSequence?,
    private var onStartListener: ((TextView) -> Unit)?,
    private var onEndListener: ((TextView) -> Unit)?,
    private var onSingleButtonListener: ((TextView) -> Unit)?,
    private var singleButtonText: CharSequence?,
    private var isSingleButton: Boolean,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    onCreateListener: ((DialogCenterActionScrollableBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : CenterDialog<DialogCenterActionScrollableBinding>(
    context = context,
    viewBinding = DialogCenterActionScrollableBinding::inflate,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    /**
     * A null or empty text keeps the layout's label, and the dismiss happens even when the
     * listener is null.
     */
    private fun bindButton(tvButton: TextView, text: CharSequence?, listener: ((TextView) -> Unit)?) {
        if (!text.isNullOrEmpty()) tvButton.text = text
        tvButton.setOnClickListener {
            listener?.invoke(tvButton)
            dismiss()
        }
    }

    /**
     * In single mode only the end button shows, with the single-button text and listener.
     * Otherwise the end button gets the end text and listener, and the start button gets the start
     * text and listener.
     */
    private fun initButtons() {
        // A single button is shown when requested or when a single-button listener is set
        val singleMode = isSingleButton || onSingleButtonListener != null
        setButtonVisible(singleMode)
        if (singleMode) {
            bindButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            bindButton(mContentBinding.tvEnd, endText, onEndListener)
            setSecondaryText(startText)
            bindConfirmClick()
        }
    }

    private fun initContent() {
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
        // Without LinkMovementMethod, clickable spans such as links in the content would show but
        // not react to taps.
        mContentBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Binds the start button: the start listener receives tvStart, and then the dialog dismisses.
     */
    private fun bindConfirmClick() {
        mContentBinding.tvStart.setOnClickListener {
            onStartListener?.invoke(mContentBinding.tvStart)
            dismiss()
        }
    }

    private fun initTitle() {
        // A null or empty title removes the title view from the layout.
        mContentBinding.tvTitle.isVisible = !title.isNullOrEmpty()
        mContentBinding.tvTitle.text = title
    }

    private fun setButtonVisible(isSingle: Boolean) {
        // The end button stays visible in both modes because it doubles as the single button.
        mContentBinding.tvStart.isVisible = !isSingle
        mContentBinding.tvEnd.isVisible = true
    }

    override fun onContentCreated() {
        super.onContentCreated()
        initTitle()
        initContent()
        initButtons()
    }


    /**
     * Ignores null or empty text so the start button keeps its current label; returns the dialog
     * for chaining.
     */
    fun setSecondaryText(startText: CharSequence?) = apply {
        if (!startText.isNullOrEmpty()) {
            this.startText = startText
            mContentBinding.tvStart.text = this.startText
        }
    }

    class ScrollableCenterActionDialogBuilder(activity: Activity) : BaseDialogBuilder<ScrollableCenterActionDialogBuilder>(activity) {

        init {
            // Replaces config with a copy that has enableDrag off; the other config values carry
            // over.
            config = config.copy(enableDrag = false)
        }

        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        private var onSingleButtonListener: ((TextView) -> Unit)? = null
        private var singleButtonText: CharSequence? = null
        private var isSingleButton = false
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null

        fun setTitle(title: CharSequence?): ScrollableCenterActionDialogBuilder = apply { this.title = title }

        fun setContent(content: CharSequence?): ScrollableCenterActionDialogBuilder = apply { this.content = content }

        /**
         * Single mode is also entered whenever a single-button listener is set, even if this flag
         * stays false.
         */
        fun setSingleButton(isSingleButton: Boolean): ScrollableCenterActionDialogBuilder =
            apply { this.isSingleButton = isSingleButton }

        fun setSingleButtonText(singleButtonText: CharSequence?): ScrollableCenterActionDialogBuilder =
            apply { this.singleButtonText = singleButtonText }

        fun setOnSingleButtonListener(listener: ((TextView) -> Unit)?): ScrollableCenterActionDialogBuilder =
            apply { onSingleButtonListener = listener }

        fun setStartText(startText: CharSequence?): ScrollableCenterActionDialogBuilder = apply { this.startText = startText }

        fun setEndText(endText: CharSequence?): ScrollableCenterActionDialogBuilder = apply { this.endText = endText }

        fun setOnStartListener(listener: ((TextView) -> Unit)?): ScrollableCenterActionDialogBuilder =
            apply { onStartListener = listener }

        fun setOnEndListener(listener: ((TextView) -> Unit)?): ScrollableCenterActionDialogBuilder =
            apply { onEndListener = listener }

        /**
         * Copies the builder's values and the config's create and dismiss listeners into a new
         * dialog.
         */
        override fun createDialog(context: Context): BaseDialog {
            return ScrollableCenterActionDialog(
                context = context,
                title = title,
                content = content,
                onStartListener = onStartListener,
                onEndListener = onEndListener,
                onSingleButtonListener = onSingleButtonListener,
                singleButtonText = singleButtonText,
                isSingleButton = isSingleButton,
                startText = startText,
                endText = endText,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener
            )
        }

        /**
         * Narrows the return types so callers get this dialog's setters without casting.
         */
        override fun create(): ScrollableCenterActionDialog {
            return super.create() as ScrollableCenterActionDialog
        }

        override fun build(): ScrollableCenterActionDialog = super.build() as ScrollableCenterActionDialog
    }

}
