/*
 * Shows a bottom sheet dialog made of a title, content text, subtitle, sub-content, an optional
 * custom view, one or two action buttons, a text link and a top link. Builder collects every
 * value, and createDialog hands them all to the private constructor, while BottomDialog receives
 * the binding inflater, the title and the create/dismiss callbacks. onCreateContent runs after the
 * base setup and calls each bind method once. Text sections with null or empty text are set to
 * GONE. Buttons and the link dismiss the dialog only when isAutoDismiss is set, but the top link
 * always dismisses it.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import unnamed.DensityUtil.dp
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.torrovo.databinding.DialogBottomActionBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog

import unnamed.BaseDialogBuilder
import unnamed.BaseDialog
import unnamed.LogUtil
import com.lxj.xpopup.enums.PopupStatus
import unnamed.dp2px

@SuppressLint("ViewConstructor")
class BottomActionDialog private constructor(
    context: Context,
    title: CharSequence?,
    private var content: CharSequence?,
    private var subTitle: CharSequence?,
    private var subContent: CharSequence?,
    private var onStartListener: ((TextView) -> Unit)?,
    private var onEndListener: ((TextView) -> Unit)?,
    private var isSingleButton: Boolean,
    private var isAutoDismiss: Boolean,
    private var onSingleButtonListener: ((TextView) -> Unit)?,
    private var singleButtonText: CharSequence?,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    private var linkText: CharSequence?,
    private var isLinkStyle: Boolean,
    private var topLinkText: CharSequence?,
    private var onLinkListener: ((TextView) -> Unit)?,
    private var onTopLinkListener: ((TextView) -> Unit)?,
    private var customView: View?,
    onCreateListener: ((DialogBottomActionBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : BottomDialog<DialogBottomActionBinding>(
    context,
    DialogBottomActionBinding::inflate,
    title,
    onCreateListener,
    onDismissListener
) {

    /**
     * Binds every section from the constructor values after the base class has done its own setup,
     * then watches the content layout so the sheet is reopened when its height changes.
     */
    override fun onCreateContent() {
        super.onCreateContent()

        bindContent()
        bindSubTitle()
        bindSubContent()
        bindCustomView()
        bindButtons()
        bindLink()
        bindTopLink()

        // Only a height change counts: if the content grows from 300 to 360 px while the popup is
        // Show or Showing, open() is called again, but a move or a width-only change is ignored.
        rootBinding.contentLayout.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

            if (popupStatus == PopupStatus.Show || popupStatus == PopupStatus.Showing) {
                // 显示中内容高度变化时重新展开弹窗
                if (bottom - top != oldBottom - oldTop) {
                    LogUtil.log("zl_log", "BaseMvvmBottomDialog: addOnLayoutChangeListener: open")
                    bottomPopupContainer.open()
                }
            }

        }
    }

    /**
     * All existing children are removed first, so calling this again replaces the custom view
     * instead of stacking a second one. A non-null view must not already have a parent, because
     * ViewGroup.addView throws in that case.
     */
    fun bindCustomView() {
        mContentBinding.customContainer.removeAllViews()

        if (customView == null) {
            mContentBinding.customContainer.visibility = View.GONE
        } else {
            mContentBinding.customContainer.addView(customView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            )

            mContentBinding.customContainer.visibility = View.VISIBLE
        }
    }

    private fun bindContent() {
        // The text is assigned even when the view is hidden, so an empty value also clears any old
        // text.
        mContentBinding.tvContent.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        mContentBinding.tvContent.text = content
    }

    fun bindButtons() {
        // Single mode is chosen either by the flag or by having a single-button listener. For
        // example, setSingleButtonListener without setSingleButton(true) still hides the start
        // button and puts singleButtonText on tvEnd with a 24dp top margin. Otherwise tvEnd uses
        // endText and onEndListener with a 16dp margin.
        val singleOrLeft = if (isSingleButton || onSingleButtonListener != null) true else false
        // 配置按钮显示、间距
        setButtonVisible(singleOrLeft)

        if (singleOrLeft) {
            setEndButtonInterval(24)
            bindButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            setEndButtonInterval(16)
            bindButton(mContentBinding.tvEnd, endText, onEndListener)
            setStartText(startText)
            bindStartClick()
        }
    }

    /**
     * A null or empty text leaves the text from the layout in place. A click runs the listener if
     * there is one, then dismisses when isAutoDismiss is true, so a null listener with
     * auto-dismiss just closes the dialog.
     */
    fun bindButton(tvButton: TextView,
                   text: CharSequence?,
                   listener: ((TextView) -> Unit)?) {
        if (!text.isNullOrEmpty()) {
            tvButton.text = text
        }

        tvButton.setOnClickListener {
            listener?.let { it.invoke(tvButton) }
            if (isAutoDismiss) {
                dismiss()
            }
        }
    }

    /**
     * The parameter shadows the field of the same name and receives the combined single-mode
     * result. tvEnd is always shown, and only tvStart is toggled.
     */
    private fun setButtonVisible(isSingleButton: Boolean) {
        mContentBinding.tvEnd.visibility = View.VISIBLE
        mContentBinding.tvStart.visibility = if (isSingleButton) View.GONE else View.VISIBLE
    }

    /**
     * The interval is in dp and converted to pixels. Nothing changes unless tvEnd sits in a
     * ConstraintLayout. The params are reassigned so the view picks up the new margin.
     */
    private fun setEndButtonInterval(interval: Int) {
        val params = mContentBinding.tvEnd.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.topMargin = interval.dp.toInt()
            mContentBinding.tvEnd.layoutParams = params
        }
    }

    private fun bindLink() {
        bindLinkText()
        bindLinkClick()
    }

    /**
     * Behaves like the buttons: the optional listener runs first, then the dialog dismisses only
     * if isAutoDismiss is true.
     */
    private fun bindLinkClick() {
        mContentBinding.tvLink.setOnClickListener {
            onLinkListener?.let { it.invoke(mContentBinding.tvLink) }
            if (isAutoDismiss) {
                dismiss()
            }
        }
    }

    /**
     * Lets the link text be changed on a dialog that has already been built. It rebinds only the
     * text and visibility, and the click handler stays as it was.
     */
    fun setLinkText(linkText: CharSequence?): BottomActionDialog {
        this.linkText = linkText
        bindLinkText()
        return this
    }

    /**
     * The underline flag is only ever OR-ed in, never cleared here, so a link that was underlined
     * once keeps its underline on later rebinds.
     */
    private fun bindLinkText() {
        val gone = linkText.isNullOrEmpty()
        mContentBinding.tvLink.visibility = if (gone) View.GONE else View.VISIBLE
        mContentBinding.tvLink.text = linkText
        if (!gone && isLinkStyle) {
            mContentBinding.tvLink.paintFlags = mContentBinding.tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    fun bindStartClick() {
        mContentBinding.tvStart.setOnClickListener {
            onStartListener?.let { it.invoke(mContentBinding.tvStart) }
            if (isAutoDismiss) {
                dismiss()
            }
        }
    }

    /**
     * Null or empty input is ignored, so the stored text and the label both keep their previous
     * value. For example, setStartText("") after "Cancel" still shows "Cancel".
     */
    fun setStartText(startText: CharSequence?): BottomActionDialog {
        if (!startText.isNullOrEmpty()) {
            this.startText = startText
            mContentBinding.tvStart.text = this.startText
        }
        return this
    }

    fun bindSubContent() {
        mContentBinding.tvSubContent.visibility =
            if (subContent.isNullOrEmpty()) View.GONE else View.VISIBLE
        mContentBinding.tvSubContent.text = subContent
    }

    fun bindSubTitle() {
        mContentBinding.tvSubTitle.visibility =
            if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        mContentBinding.tvSubTitle.text = subTitle
    }

    /**
     * Unlike the other clickable items, this one dismisses the dialog without checking
     * isAutoDismiss.
     */
    fun bindTopLinkClick() {
        mContentBinding.tvTopLink.setOnClickListener {
            onTopLinkListener?.let { it.invoke(mContentBinding.tvTopLink) }
            dismiss()
        }
    }

    fun bindTopLinkText() {
        val gone = topLinkText.isNullOrEmpty()
        mContentBinding.tvTopLink.visibility = if (gone) View.GONE else View.VISIBLE
        mContentBinding.tvTopLink.text = topLinkText
    }

    fun bindTopLink() {
        bindTopLinkText()
        bindTopLinkClick()
    }


    // Builder
    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        protected var title: CharSequence? = null
        protected var content: CharSequence? = null
        private var subTitle: CharSequence? = null
        private var subContent: CharSequence? = null
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        /**
         * Both settings default to true: clicks close the dialog, and a visible link is underlined
         * unless turned off.
         */
        protected var isSingleButton = false
        protected var isAutoDismiss = true
        protected var onSingleButtonListener: ((TextView) -> Unit)? = null
        protected var singleButtonText: CharSequence? = null
        protected var startText: CharSequence? = null
        protected var endText: CharSequence? = null
        private var linkText: CharSequence? = null
        protected var isLinkStyle = true
        protected var topLinkText: CharSequence? = null
        private var onLinkListener: ((TextView) -> Unit)? = null
        protected var onTopLinkListener: ((TextView) -> Unit)? = null
        private var customView: View? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            this.content = content
            return this
        }

        fun setSubTitle(subTitle: String?): Builder {
            this.subTitle = subTitle
            return this
        }

        fun setSubContent(subContent: CharSequence?): Builder {
            this.subContent = subContent
            return this
        }

        /** The word the content is about (a name, a code), shown on its own in bold under the content. */
        fun setHighlightContent(highlightContent: CharSequence?): Builder {
            // Writes the same field as setSubTitle, so whichever of the two is called last wins.
            this.subTitle = highlightContent
            return this
        }

        /** A hint line shown under the content, above any custom view. */
        fun setTips(tips: CharSequence?): Builder {
            // Writes the same field as setSubContent, so whichever of the two is called last wins.
            this.subContent = tips
            return this
        }

        fun setSingleButton(isSingleButton: Boolean): Builder {
            this.isSingleButton = isSingleButton
            return this
        }

        fun setAutoDismiss(isAutoDismiss: Boolean): Builder {
            this.isAutoDismiss = isAutoDismiss
            return this
        }

        fun setSingleButtonListener(listener: ((TextView) -> Unit)?): Builder {
            onSingleButtonListener = listener
            return this
        }

        fun setSingleButtonText(text: CharSequence?): Builder {
            singleButtonText = text
            return this
        }

        fun setLinkText(text: CharSequence?): Builder {
            linkText = text
            return this
        }

        fun setLinkStyle(style: Boolean): Builder {
            isLinkStyle = style
            return this
        }

        fun setTopLinkText(text: CharSequence?): Builder {
            topLinkText = text
            return this
        }

        fun setCustomView(view: View?): Builder {
            customView = view
            return this
        }

        fun setTopLinkListener(listener: ((TextView) -> Unit)?): Builder {
            onTopLinkListener = listener
            return this
        }

        fun setStartListener(listener: ((TextView) -> Unit)?): Builder {
            onStartListener = listener
            return this
        }

        fun setEndListener(listener: ((TextView) -> Unit)?): Builder {
            onEndListener = listener
            return this
        }

        fun setStartText(text: CharSequence?): Builder {
            startText = text
            return this
        }

        fun setEndText(text: CharSequence?): Builder {
            endText = text
            return this
        }

        fun setLinkListener(listener: ((TextView) -> Unit)?): Builder {
            onLinkListener = listener
            return this
        }

        /**
         * Passes every collected value straight through, along with the create and dismiss
         * callbacks kept in the base builder's config.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomActionDialog(
                context,
                title,
                content,
                subTitle,
                subContent,
                onStartListener,
                onEndListener,
                isSingleButton,
                isAutoDismiss,
                onSingleButtonListener,
                singleButtonText,
                startText,
                endText,
                linkText,
                isLinkStyle,
                topLinkText,
                onLinkListener,
                onTopLinkListener,
                customView,
                config.onCreateListener,
                config.onDismissListener
            )
        }

        /**
         * The cast holds because createDialog here always returns a BottomActionDialog.
         */
        override fun build(): BottomActionDialog {
            return super.build() as BottomActionDialog
        }
    }
}
