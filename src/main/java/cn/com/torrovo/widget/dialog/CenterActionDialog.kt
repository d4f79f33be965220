/*
 * Builds a centered dialog that shows an optional title, optional content and either one or two
 * action buttons. The nested builder collects the texts, a single-button flag and the click
 * callbacks, and createDialog passes them all to the constructor. onContentCreated then fills the
 * binding's views from those fields. Every button click runs its callback with the clicked
 * TextView, dismisses the dialog and reports the click to Sensors Data. A null or empty button
 * text leaves the label the layout already has.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import cn.com.torrovo.widget.dialog.base.CenterDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialogBuilder
import unnamed.BaseDialog
import unnamed.DialogCenterActionBinding

@SuppressLint("ViewConstructor")
class CenterActionDialog(
    context: Context,
    var title: CharSequence?,
    var content: CharSequence?,
    private var onStartListener: ((tvButton: TextView) -> Unit)?,
    private var onEndListener: ((tvButton: TextView) -> Unit)?,
    private var onSingleButtonListener: ((tvButton: TextView) -> Unit)?,
    private var singleButtonText: CharSequence?,
    private var isSingleButton: Boolean,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    onCreateListener: ((DialogCenterActionBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : CenterDialog<DialogCenterActionBinding>(
    context,
    viewBinding = CenterActionDialogInflater,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {
    /**
     * Each step reads the current field values. Calling this again, as setContent does, rebinds
     * every view and replaces each click listener instead of adding new ones.
     */
    override fun onContentCreated() {
        super.onContentCreated()
        updateTitle()
        updateContent()
        updateButtons()
    }

    private fun updateTitle() {
        // A null or empty title hides the view. The text is still assigned, which clears any
        // earlier title.
        mContentBinding.tvTitle.isVisible = !title.isNullOrEmpty()
        mContentBinding.tvTitle.text = title
    }

    private fun updateContent() {
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
    }

    private fun updateButtons() {
        // The flag or a non-null single listener selects one-button mode. For example, with
        // isSingleButton false and onSingleButtonListener set, only one button shows, and endText
        // and onEndListener are ignored.
        val isSingle = isSingleButton || onSingleButtonListener != null
        setButtonVisible(isSingle)

        if (isSingle) {
            // In single mode tvEnd is the only button. tvStart stays hidden and gets no click
            // listener.
            bindButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            bindButton(mContentBinding.tvEnd, endText, onEndListener)
            // The start label goes through setStartText, so a null or empty startText keeps the
            // layout's label.
            setStartText(startText)
            bindStartClick()
        }
    }

    private fun bindStartClick() {
        mContentBinding.tvStart.setOnClickListener { onStartClick(this, it) }
    }

    /**
     * The text is set only when it is non-empty. A click listener is always installed, so a button
     * with no callback still dismisses the dialog and is tracked.
     */
    private fun bindButton(
        tvButton: TextView,
        text: CharSequence?,
        listener: ((TextView) -> Unit)?
    ) {
        tvButton.apply {
            text?.let {
                if (it.isEmpty()) return@let
                setText(it)
            }
            setOnClickListener { onButtonClick(listener, tvButton, this@CenterActionDialog, it) }
        }
    }

    private fun setButtonVisible(isSingle: Boolean) {
        mContentBinding.tvStart.isVisible = !isSingle
        mContentBinding.tvEnd.isVisible = true
    }

    /**
     * Stores the new content and reruns the whole onContentCreated pass, including the base call,
     * so the title and buttons are rebound as well.
     */
    fun setContent(content: CharSequence?): CenterActionDialog = apply {
        this.content = content
        onContentCreated()
    }

    /**
     * Null or empty input is ignored, and the field and view keep their previous text. Any other
     * value updates both.
     */
    fun setStartText(startText: CharSequence?): CenterActionDialog = apply {
        startText?.let {
            if (it.isEmpty()) return@let
            this.startText = it
            mContentBinding.tvStart.text = this.startText
        }
    }

    class CenterActionDialogBuilder(activity: Activity) : BaseDialogBuilder<CenterActionDialogBuilder>(activity) {
        /**
         * Dialogs from this builder default to not cancelable; the rest of config is copied
         * unchanged.
         */
        init {
            config = config.copy(cancelable = false)
        }

        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var singleButtonText: CharSequence? = null
        private var isSingleButton = false
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        private var onSingleButtonListener: ((TextView) -> Unit)? = null

        fun setTitle(title: CharSequence?): CenterActionDialogBuilder = apply { this.title = title }

        fun setContent(content: CharSequence?): CenterActionDialogBuilder = apply { this.content = content }

        fun setStartText(startText: CharSequence?): CenterActionDialogBuilder = apply { this.startText = startText }

        fun setEndText(endText: CharSequence?): CenterActionDialogBuilder = apply { this.endText = endText }

        fun setSingleButtonText(singleButtonText: CharSequence?): CenterActionDialogBuilder =
            apply { this.singleButtonText = singleButtonText }

        fun setSingleButton(isSingleButton: Boolean): CenterActionDialogBuilder =
            apply { this.isSingleButton = isSingleButton }

        fun setOnStartListener(listener: ((TextView) -> Unit)?): CenterActionDialogBuilder =
            apply { onStartListener = listener }

        fun setOnEndListener(listener: ((TextView) -> Unit)?): CenterActionDialogBuilder =
            apply { onEndListener = listener }

        fun setOnSingleButtonListener(listener: ((TextView) -> Unit)?): CenterActionDialogBuilder =
            apply { onSingleButtonListener = listener }

        /**
         * Passes every collected value plus the create and dismiss callbacks from config. Fields
         * that were never set arrive as null or false.
         */
        override fun createDialog(context: Context): BaseDialog {
            return CenterActionDialog(
                context, title, content, onStartListener, onEndListener, onSingleButtonListener,
                singleButtonText, isSingleButton, startText, endText,
                config.onCreateListener, config.onDismissListener
            )
        }

        /**
         * Only narrows the return type. The cast throws ClassCastException if super returns
         * anything other than a CenterActionDialog.
         */
        override fun create(): CenterActionDialog = super.create() as CenterActionDialog

        override fun build(): CenterActionDialog = super.build() as CenterActionDialog
    }

    companion object {
        private fun onButtonClick(
            listener: ((tvButton: TextView) -> Unit)?,
            tvButton: TextView,
            dialog: CenterActionDialog,
            view: View
        ) {
            // The callback runs while the dialog is still showing, before dismiss, and tracking
            // comes last.
            listener?.invoke(tvButton)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onStartClick(
            dialog: CenterActionDialog,
            view: View
        ) {
            // Reads onStartListener from the dialog when the click happens and passes it the start
            // TextView. It then dismisses and tracks in the same order as onButtonClick.
            dialog.onStartListener?.invoke(dialog.mContentBinding.tvStart)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
