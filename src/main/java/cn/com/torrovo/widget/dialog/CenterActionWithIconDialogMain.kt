/*
 * Builds a centered dialog with an optional title, a Lottie icon, content text, an underlined link
 * and one or two buttons. It is also the open base class for the themed icon dialog. The abstract
 * builder collects those values plus two layout options, end-button highlight and vertical
 * stacking. It applies the two options by wrapping the create callback, not through the dialog
 * itself. onContentCreated binds the views in a fixed order, with the margin adjustment last.
 * Every button and link click runs its callback, dismisses the dialog, then reports the click to
 * Sensors Data.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.CenterDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogCenterActionIconBinding
import unnamed.IconResources
import unnamed.ThemeUtils

@SuppressLint("ViewConstructor")
open class CenterActionWithIconDialogMain(
    context: Context,
    var title: CharSequence?,
    // LottieRes
    var iconRes: Int,
    var content: CharSequence?,
    private var onStartListener: ((tvButton: TextView) -> Unit)?,
    private var onEndListener: ((tvButton: TextView) -> Unit)?,
    private var onSingleButtonListener: ((tvButton: TextView) -> Unit)?,
    private var singleButtonText: CharSequence?,
    private var isSingleButton: Boolean,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    private var linkText: CharSequence?,
    private var onLinkListener: ((tvLink: TextView) -> Unit)?,
    onCreateListener: ((DialogCenterActionIconBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : CenterDialog<DialogCenterActionIconBinding>(
    context,
    viewBinding = CenterActionWithIconDialogInflater,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {
    /**
     * Order matters here. updateIcon is open and a subclass may rewrite iconRes inside it, so
     * adjustLayoutIfNoIcon runs afterwards and reads the final iconRes and title.
     */
    override fun onContentCreated() {
        super.onContentCreated()
        updateTitle()
        updateIcon()
        updateContent()
        updateButtons()
        setupLink()
        adjustLayoutIfNoIcon()
    }

    fun adjustLayoutIfNoIcon() {
        // Only when there is neither an icon nor a title is the content's top margin set to 0.
        if (iconRes == 0 && TextUtils.isEmpty(title)) {
            // The cast throws if tvContent's layout params are not ConstraintLayout params.
            // Nothing here restores the margin once it has been cleared.
            val params = mContentBinding.tvContent.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = 0
        }
    }

    private fun updateTitle() {
        mContentBinding.tvTitle.isVisible = !title.isNullOrEmpty()
        mContentBinding.tvTitle.text = title
    }

    /**
     * Open so that subclasses can choose which animation plays. Cancelling first stops any running
     * animation before the new one is loaded and started.
     */
    open fun updateIcon() {
        if (iconRes == 0) {
            mContentBinding.lottieView.isVisible = false
            return
        }
        mContentBinding.lottieView.cancelAnimation()
        IconResources.loadLottie(mContentBinding.lottieView, iconRes)
        mContentBinding.lottieView.playAnimation()
        mContentBinding.lottieView.isVisible = true
    }

    private fun updateContent() {
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
    }

    private fun setupLink() {
        updateLink()
        bindLinkClick()
    }

    private fun updateLink() {
        // The link shows only for a non-empty linkText. The underline flag is OR-ed onto the
        // existing paint flags, so repeated calls change nothing, and the flag is not removed when
        // the link is hidden.
        val isVisible = !linkText.isNullOrEmpty()

        mContentBinding.tvLink.isVisible = isVisible
        mContentBinding.tvLink.text = linkText

        if (isVisible) {
            mContentBinding.tvLink.paintFlags = mContentBinding.tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    private fun bindLinkClick() {
        // The listener is bound whether or not the link is visible. onLinkClick reads
        // onLinkListener at click time.
        mContentBinding.tvLink.setOnClickListener { onLinkClick(this, it) }
    }

    private fun updateButtons() {
        // The flag or a non-null single listener selects one button. That button is tvEnd,
        // labelled with singleButtonText, and tvStart is hidden.
        val isSingle = isSingleButton || onSingleButtonListener != null
        setButtonVisible(isSingle)

        if (isSingle) {
            bindButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            bindButton(mContentBinding.tvEnd, endText, onEndListener)
            setStartText(startText)
            bindStartClick()
        }
    }

    private fun bindStartClick() {
        mContentBinding.tvStart.setOnClickListener { onStartClick(this, it) }
    }

    /**
     * A null or empty text keeps the layout's own label. The listener is always installed, so a
     * button without a callback still dismisses the dialog and is tracked.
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
            setOnClickListener { onButtonClick(listener, tvButton, this@CenterActionWithIconDialogMain, it) }
        }
    }

    private fun setButtonVisible(isSingle: Boolean) {
        mContentBinding.tvStart.isVisible = !isSingle
        mContentBinding.tvEnd.isVisible = true
    }

    /**
     * Ignores null and empty input, so the previous field value and view text are kept. Returns
     * the dialog for chaining.
     */
    fun setStartText(startText: CharSequence?): CenterActionWithIconDialogMain = apply {
        startText?.let {
            if (it.isEmpty()) return@let
            this.startText = it
            mContentBinding.tvStart.text = this.startText
        }
    }

    abstract class CenterActionWithIconDialogMainBuilder(activity: Activity) : BaseDialogBuilder<CenterActionWithIconDialogMainBuilder>(activity) {
        init {
            // Builders start with the dialog not cancelable; other config values are copied.
            config = config.copy(cancelable = false)
        }

        private var title: CharSequence? = null
        private var iconRes = 0
        private var content: CharSequence? = null
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var singleButtonText: CharSequence? = null
        private var isSingleButton = false
        private var linkText: CharSequence? = null
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        private var onSingleButtonListener: ((TextView) -> Unit)? = null
        private var onLinkListener: ((TextView) -> Unit)? = null
        /**
         * Neither this flag nor isVerticalButtons is a dialog constructor parameter. createDialog
         * applies both through the create callback.
         */
        private var isEndHighlight = false

        fun setTitle(title: CharSequence?): CenterActionWithIconDialogMainBuilder = apply { this.title = title }

        /** A Lottie animation (R.raw); 0 shows no icon. */
        fun setLottieIcon(iconRes: Int): CenterActionWithIconDialogMainBuilder = apply { this.iconRes = iconRes }

        fun setContent(content: CharSequence?): CenterActionWithIconDialogMainBuilder = apply { this.content = content }

        fun setStartText(startText: CharSequence?): CenterActionWithIconDialogMainBuilder =
            apply { this.startText = startText }

        fun setEndText(endText: CharSequence?): CenterActionWithIconDialogMainBuilder = apply { this.endText = endText }

        fun setSingleButtonText(singleButtonText: CharSequence?): CenterActionWithIconDialogMainBuilder =
            apply { this.singleButtonText = singleButtonText }

        fun setSingleButton(isSingleButton: Boolean): CenterActionWithIconDialogMainBuilder =
            apply { this.isSingleButton = isSingleButton }

        fun setLinkText(linkText: CharSequence?): CenterActionWithIconDialogMainBuilder = apply { this.linkText = linkText }

        fun setOnStartListener(listener: ((TextView) -> Unit)?): CenterActionWithIconDialogMainBuilder =
            apply { onStartListener = listener }

        fun setOnEndListener(listener: ((TextView) -> Unit)?): CenterActionWithIconDialogMainBuilder =
            apply { onEndListener = listener }

        fun setOnSingleButtonListener(listener: ((TextView) -> Unit)?): CenterActionWithIconDialogMainBuilder =
            apply { onSingleButtonListener = listener }

        fun setOnLinkListener(listener: ((TextView) -> Unit)?): CenterActionWithIconDialogMainBuilder =
            apply { onLinkListener = listener }

        /** Gives the end button the look of the main action (filled, bold). */
        fun setEndHighlight(isEndHighlight: Boolean): CenterActionWithIconDialogMainBuilder =
            apply { this.isEndHighlight = isEndHighlight }

        private var isVerticalButtons = false

        /** Stacks the two buttons full width, the end (main) button on top. */
        fun setVerticalButtons(isVertical: Boolean): CenterActionWithIconDialogMainBuilder =
            apply { this.isVerticalButtons = isVertical }

        override fun createDialog(context: Context): BaseDialog {
            // The builder fields are copied into locals so the lambda keeps the values present at
            // this call. Later setter calls on the builder cannot change this dialog.
            val onCreate = config.onCreateListener
            val highlight = isEndHighlight
            val vertical = isVerticalButtons
            return CenterActionWithIconDialog(
                context, title, iconRes, content, onStartListener, onEndListener,
                onSingleButtonListener, singleButtonText, isSingleButton, startText, endText,
                linkText, onLinkListener, { binding ->
                    if (highlight) highlightButton(binding.tvEnd)
                    // Highlighting and stacking run before the caller's own onCreate, so the
                    // caller's callback sees the styled buttons and can still change them.
                    if (vertical) stackButtons(binding.tvEnd, binding.tvStart)
                    onCreate?.invoke(binding)
                }, config.onDismissListener
            )
        }

        override fun create(): CenterActionWithIconDialog = super.create() as CenterActionWithIconDialog

        override fun build(): CenterActionWithIconDialog = super.build() as CenterActionWithIconDialog
    }

    companion object {
        private fun stackButtons(tvEnd: TextView, tvStart: TextView) {
            // Nothing happens unless tvEnd's parent is a LinearLayout. Moving tvEnd to index 0 in
            // a vertical layout puts it on top, so a row [tvStart, tvEnd] becomes tvEnd above
            // tvStart.
            val row = tvEnd.parent as? LinearLayout ?: return
            row.orientation = LinearLayout.VERTICAL
            row.removeView(tvEnd)
            row.addView(tvEnd, 0)
            for (button in listOf(tvEnd, tvStart)) {
                // The new params replace the old ones, dropping any weight or margins from the
                // layout, so each button fills the row's width.
                button.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }

        private fun highlightButton(tvButton: TextView) {
            // Applies a filled background, a text colour from a theme attribute, and bold style on
            // the button's current typeface.
            tvButton.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            tvButton.setTextColor(ThemeUtils.getAttrColor(tvButton.context, R.attr.color_cffffff_c262930))
            tvButton.setTypeface(tvButton.typeface, Typeface.BOLD)
        }

        private fun onButtonClick(
            listener: ((TextView) -> Unit)?,
            tvButton: TextView,
            dialog: CenterActionWithIconDialogMain,
            view: View
        ) {
            // The callback runs while the dialog still shows, then the dialog is dismissed, then
            // the click is tracked.
            listener?.invoke(tvButton)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onLinkClick(
            dialog: CenterActionWithIconDialogMain,
            view: View
        ) {
            // Passes the link TextView to the callback. When no listener is set, the click still
            // dismisses the dialog.
            dialog.onLinkListener?.invoke(dialog.mContentBinding.tvLink)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onStartClick(
            dialog: CenterActionWithIconDialogMain,
            view: View
        ) {
            // Follows the same order for the start button, reading onStartListener at click time.
            dialog.onStartListener?.invoke(dialog.mContentBinding.tvStart)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
