/*
 * Shows a centered consent dialog with a content message, a tappable agree line and reject and
 * agree buttons. The agree line's left drawable switches between a tick and an empty circle.
 * isAgree is the only state that changes after creation: each checkbox tap flips it and redraws
 * the drawable. The reject button only dismisses. The agree button passes the dialog and the
 * current isAgree to onSelectListener and leaves dismissing to that listener. The builder sets the
 * content, agree text and listener, and isAgree starts false.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.CenterDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogCenterAutoRejectBinding

@SuppressLint("ViewConstructor")
class CenterAgreeRejectDialog(
    context: Context,
    var content: CharSequence?,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    isAgree: Boolean,
    private var agreeText: CharSequence?,
    private var onSelectListener: ((dialog: CenterAgreeRejectDialog, isAgree: Boolean) -> Unit)?,
    onCreateListener: ((DialogCenterAutoRejectBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : CenterDialog<DialogCenterAutoRejectBinding>(
    context,
    CenterAgreeRejectDialogInflater,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    /**
     * Held as a property so the checkbox can flip it; the constructor parameter only supplies the
     * first value.
     */
    private var isAgree: Boolean = isAgree

    /**
     * Each drawable loads the first time updateCheckbox needs it and is reused on every later
     * toggle.
     */
    private val unSelectDrawable by lazy { createStrokeDrawable(context) }
    private val selectDrawable by lazy { createTickDrawable(context) }

    override fun onContentCreated() {
        super.onContentCreated()
        updateTitle()
        setupCheckbox()
        updateTexts()
    }

    private fun updateTitle() {
        // The content goes into tvContent, and null or empty content hides that view.
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
    }

    private fun setupCheckbox() {
        updateAgreeText()
        updateCheckbox()
        bindCheckboxClick()
    }

    private fun updateAgreeText() {
        mContentBinding.cbContent.apply {
            // The agree line is hidden when agreeText is null or empty, but its click handler is
            // still bound.
            isVisible = !agreeText.isNullOrEmpty()
            text = agreeText
        }
    }

    private fun bindCheckboxClick() {
        mContentBinding.cbContent.setOnClickListener { onCheckboxClick(this, it) }
    }

    private fun updateCheckbox() {
        if (isAgree) {
            // setCompoundDrawables draws with each drawable's existing bounds. A null drawable
            // leaves that side empty.
            mContentBinding.cbContent.setCompoundDrawables(selectDrawable, null, null, null)
        } else {
            mContentBinding.cbContent.setCompoundDrawables(unSelectDrawable, null, null, null)
        }
    }

    private fun updateTexts() {
        setTextIfNotEmpty(mContentBinding.tvStart, startText)

        setTextIfNotEmpty(mContentBinding.tvEnd, endText)

        bindButtons()
    }

    private fun bindButtons() {
        mContentBinding.tvStart.setOnClickListener { onRejectClick(this, it) }

        mContentBinding.tvEnd.setOnClickListener {onAgreeClick(this, it) }
    }

    /**
     * Null or empty text keeps the layout's label. For example, startText = null leaves the reject
     * button's default text.
     */
    private fun setTextIfNotEmpty(tvButton: TextView, text: CharSequence?) {
        tvButton.apply {
            text?.let {
                if (it.isEmpty()) return@let
                setText(it)
            }
        }
    }

    class CenterAgreeRejectDialogBuilder(activity: Activity) : BaseDialogBuilder<CenterAgreeRejectDialogBuilder>(activity) {
        /**
         * Dialogs from this builder are not cancelable by default.
         */
        init {
            config = config.copy(cancelable = false)
        }

        private var content: CharSequence? = null
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var agreeText: CharSequence? = null
        private var isAgree: Boolean = false
        private var onSelectListener: ((CenterAgreeRejectDialog, Boolean) -> Unit)? = null

        fun setContent(content: CharSequence?): CenterAgreeRejectDialogBuilder {
            this.content = content
            return this
        }

        fun setAgreeText(agreeText: String): CenterAgreeRejectDialogBuilder {
            this.agreeText = agreeText
            return this
        }

        fun setOnSelectListener(listener: ((CenterAgreeRejectDialog, Boolean) -> Unit)?): CenterAgreeRejectDialogBuilder {
            this.onSelectListener = listener
            return this
        }

        /**
         * This builder has no setters for startText, endText or isAgree, so they arrive as null,
         * null and false. The buttons keep their layout texts and the tick starts unchecked.
         */
        override fun createDialog(context: Context): BaseDialog {
            return CenterAgreeRejectDialog(
                context, content, startText, endText, isAgree, agreeText, onSelectListener,
                config.onCreateListener, config.onDismissListener
            )
        }

        override fun build(): CenterAgreeRejectDialog = super.create() as CenterAgreeRejectDialog
    }

    companion object {
        private fun createTickDrawable(context: Context): Drawable? = ContextCompat.getDrawable(
            context, R.drawable.icon2_cb_tick_circle_c15b374
        )?.also {
            // Bounds are set to the intrinsic size because setCompoundDrawables does not set them.
            // The ?.also block is skipped when getDrawable returns null.
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }

        private fun createStrokeDrawable(context: Context): Drawable? = ContextCompat.getDrawable(
                context, R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
            )?.also {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }

        private fun onCheckboxClick(
            dialog: CenterAgreeRejectDialog,
            view: View
        ) {
            // Only toggles the state and redraws the drawable; onSelectListener is not called
            // until the agree button is tapped.
            dialog.isAgree = !dialog.isAgree
            dialog.updateCheckbox()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onRejectClick(
            dialog: CenterAgreeRejectDialog,
            view: View
        ) {
            // Rejecting only closes the dialog; no callback runs.
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onAgreeClick(
            dialog: CenterAgreeRejectDialog,
            view: View
        ) {
            // For example, isAgree starts false, one checkbox tap makes it true, and tapping tvEnd
            // then calls the listener with (dialog, true). The dialog stays open, so the listener
            // must dismiss it when needed.
            dialog.onSelectListener?.invoke(dialog, dialog.isAgree)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
