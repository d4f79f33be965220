/*
 * Shows a bottom dialog whose end button e reports whether an agreement, held as the checked state
 * of b, was accepted. Around it sit content text, an optional start button, an agreement text with
 * a clickable colored span, an underlined link and a prompt. The constructor copies every argument
 * into fields, and onCreateContent later wires them into DialogBottomEnableBinding. Toggling b
 * restyles e through updateAgreeButton, and clicks on e go through onAgreeClick, which decides
 * whether onEndListener fires and with which flag. BottomEnableDialogBuilder gathers the values,
 * and createDialog passes them with config's create and dismiss listeners.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.system.LinkSpanTextView.Companion.addLink
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomEnableBinding
import unnamed.ViewClickUtils
import unnamed.getColorStateListByStyle

class BottomEnableDialog(
    context: Context,
    title: CharSequence?,
    content: CharSequence?,
    contentBoldText: CharSequence?,
    startText: CharSequence?,
    endText: CharSequence?,
    isAgree: Boolean,
    agreeText: CharSequence?,
    link: CharSequence?,
    agreeBoldText: CharSequence?,
    onStartListener: ((BottomEnableDialog) -> Unit)?,
    onEndListener: ((BottomEnableDialog, isAgree: Boolean) -> Unit)?,
    isNeedAgreeOnEndClick: Boolean,
    prompt: CharSequence?,
    onAgreementHighlightListener: (() -> Unit)?,
    onLinkListener: ((TextView) -> Unit)?,
    onCreateListener: ((DialogBottomEnableBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : BottomDialog<DialogBottomEnableBinding>(
    context = context,
    viewBinding = DialogBottomEnableBinding::inflate,
    title = title,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {
    /**
     * These fields hold the constructor arguments. Only onCreateContent and the click handlers
     * read them, and nothing after init reassigns them.
     */
    private var contentText: CharSequence? = null
    private var contentBoldText: CharSequence? = null
    private var startText: CharSequence? = null
    private var endText: CharSequence? = null
    private var isAgree: Boolean = false
    private var agreeText: CharSequence? = null
    private var link: CharSequence? = null
    private var agreeBoldText: CharSequence? = null

    private var onStartListener: ((BottomEnableDialog) -> Unit)? = null
    private var onEndListener: ((BottomEnableDialog, isAgree: Boolean) -> Unit)? = null
    private var isNeedAgreeOnEndClick = false
    private var prompt: CharSequence? = null
    private var onAgreementHighlightListener: (() -> Unit)? = null
    private var onLinkListener: ((TextView) -> Unit)? = null

    /**
     * this. is required because every constructor parameter has the same name as the property it
     * fills.
     */
    init {
        this.contentText = content
        this.contentBoldText = contentBoldText
        this.startText = startText
        this.endText = endText
        this.isAgree = isAgree
        this.agreeText = agreeText
        this.link = link
        this.agreeBoldText = agreeBoldText
        this.onStartListener = onStartListener
        this.onEndListener = onEndListener
        this.isNeedAgreeOnEndClick = isNeedAgreeOnEndClick
        this.prompt = prompt
        this.onAgreementHighlightListener = onAgreementHighlightListener
        this.onLinkListener = onLinkListener
    }

    /**
     * Styles e from b.isChecked read directly, not from the isChecked argument. The two match
     * here, because this runs from b's checked-change listener after the state changes. Checked
     * gives one background drawable and text color attribute, unchecked gives another. The toggle
     * is then reported to the auto-track helper with buttonView.
     */
    private fun updateAgreeButton(
        dialog: BottomEnableDialog,
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        if (dialog.mContentBinding.b.isChecked) {
            dialog.mContentBinding.e.apply {
                setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
                setTextColor(dialog.context.getColorStateListByStyle(R.attr.color_cebffffff_c1e1e1e))
            }
        } else {
            dialog.mContentBinding.e.apply {
                setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
                setTextColor(dialog.context.getColorStateListByStyle(R.attr.color_c731e1e1e_c61ffffff))
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

    /**
     * Does nothing when no highlight listener was supplied.
     */
    private fun onAgreementHighlightClick(dialog: BottomEnableDialog) {
        dialog.onAgreementHighlightListener?.invoke()
    }

    /**
     * The end button forwards with true while checkbox b is checked. While it is unchecked, clicks
     * forward with false unless isNeedAgreeOnEndClick is set, in which case they do nothing.
     */
    private fun onAgreeClick(dialog: BottomEnableDialog, view: View?) {
        // onAgreeClick never dismisses the dialog itself. The listener receives the dialog so it
        // can decide, and with no listener set, neither branch has any effect.
        if (dialog.mContentBinding.b.isChecked) {
            dialog.onEndListener?.invoke(dialog, true)
        } else if (!dialog.isNeedAgreeOnEndClick) {
            dialog.onEndListener?.invoke(dialog, false)
        }
    }

    /**
     * Passes the binding's f to onLinkListener, then reports the click to the auto-track helper.
     */
    private fun onLinkClick(dialog: BottomEnableDialog, view: View?) {
        dialog.onLinkListener?.invoke(dialog.mContentBinding.f)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // dialog captures this for the lambdas below, since inside each apply block this means the
        // view being configured.
        val dialog = this
        mContentBinding.d.apply {
            text = contentText
            // A null or blank contentBoldText skips addLink, so d keeps plain content text.
            // Otherwise the bold text is added as a non-underlined bold span.
            if (!contentBoldText.isNullOrBlank()) {
                addLink(
                    span = contentBoldText.toString(),
                    underline = false,
                    bold = true
                )
            }
        }
        mContentBinding.b.apply {
            // The listener is attached before isChecked is assigned. Assigning isAgree therefore
            // runs updateAgreeButton whenever it changes b's state, styling e to match. If b
            // already matches isAgree, the listener does not fire, and e keeps the style the
            // layout gave it.
            setOnCheckedChangeListener { buttonView, isChecked ->
                updateAgreeButton(dialog, buttonView, isChecked)
            }
            isChecked = isAgree
        }
        mContentBinding.c.apply {
            text = agreeText
            // A non-blank agreeBoldText becomes a span colored from a style attribute, with a
            // callback that calls onAgreementHighlightClick. Null or blank skips it.
            if (!agreeBoldText.isNullOrBlank()) {
                addLink(
                    span = agreeBoldText.toString(),
                    color = dialog.context.getColorStateListByStyle(R.attr.color_c1e1e1e_cebffffff)
                ) {
                    onAgreementHighlightClick(dialog)
                }
            }
        }
        // A null or blank startText hides h and gives it no click handler. Otherwise h shows the
        // text and sends clicks through ViewClickUtils.clickNoRepeat to onStartListener.
        if (startText.isNullOrBlank()) {
            mContentBinding.h.visibility = View.GONE
        } else {
            mContentBinding.h.apply {
                text = startText
                ViewClickUtils.clickNoRepeat(this) {
                    dialog.onStartListener?.invoke(dialog)
                }
            }
        }
        // e is wired even when endText is null, and all of its clicks go through onAgreeClick.
        mContentBinding.e.apply {
            text = endText
            ViewClickUtils.clickNoRepeat(this) {
                onAgreeClick(dialog, it)
            }
        }
        mContentBinding.f.apply {
            // Builds the link text as one underlined span. start is 0 because the builder is
            // empty, and after appending link the span runs from 0 to length; for link "Terms"
            // that is 0 to 5. A null link appends an empty string, giving a zero-length span from
            // 0 to 0, which the INCLUSIVE_EXCLUSIVE flag allows where EXCLUSIVE_EXCLUSIVE would
            // throw. The result is wrapped in a SpannedString.
            this.text = SpannableStringBuilder().apply {
                val underlineSpan = UnderlineSpan()
                val start = length
                append(link ?: "")
                setSpan(
                    underlineSpan,
                    start,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }.let {
                SpannedString(it)
            }
            // f uses setOnClickListener directly rather than ViewClickUtils.clickNoRepeat as h and
            // e do.
            setOnClickListener {
                onLinkClick(dialog, it)
            }
        }
        // prompt is assigned as given; null or empty does not change g's visibility.
        mContentBinding.g.apply {
            text = prompt
        }
    }

    /**
     * startText, endText, agreeText, agreeBoldText and link are typed String? here although the
     * dialog accepts CharSequence?, so their setters take only plain strings.
     */
    class BottomEnableDialogBuilder(activity: Activity) : BaseDialogBuilder<BottomEnableDialogBuilder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var contentBoldText: CharSequence? = null
        private var prompt: CharSequence? = null
        private var startText: String? = null
        private var endText: String? = null
        private var agreeText: String? = null
        private var agreeBoldText: String? = null
        private var link: String? = null
        private var isAgree: Boolean = false
        private var isNeedAgreeOnEndClick: Boolean = false
        private var onEndListener: ((BottomEnableDialog, Boolean) -> Unit)? = null
        private var onStartListener: ((BottomEnableDialog) -> Unit)? = null
        private var onLinkListener: ((TextView) -> Unit)? = null
        private var onAgreementHighlightListener: (() -> Unit)? = null


        /**
         * Reads every field at the moment it runs, so setters called after the dialog is built
         * have no effect on it. The create and dismiss listeners come from the inherited config.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomEnableDialog(
                context,
                title,
                content,
                contentBoldText,
                startText,
                endText,
                isAgree,
                agreeText,
                link,
                agreeBoldText,
                onStartListener,
                onEndListener,
                isNeedAgreeOnEndClick,
                prompt,
                onAgreementHighlightListener,
                onLinkListener,
                config.onCreateListener,
                config.onDismissListener
            )
        }

        fun setAgreeBoldText(agreeBoldText: String?): BottomEnableDialogBuilder {
            this.agreeBoldText = agreeBoldText
            return this
        }

        fun setAgreeText(agreeText: String?): BottomEnableDialogBuilder {
            this.agreeText = agreeText
            return this
        }

        fun setOnAgreementHighlightListener(onAgreementHighlightListener: (() -> Unit)?): BottomEnableDialogBuilder {
            this.onAgreementHighlightListener = onAgreementHighlightListener
            return this
        }

        fun setContent(content: CharSequence?): BottomEnableDialogBuilder {
            this.content = content
            return this
        }

        fun setContentBoldText(contentBoldText: CharSequence?): BottomEnableDialogBuilder {
            this.contentBoldText = contentBoldText
            return this
        }

        /**
         * The Boolean this listener receives is b's checked state when e was clicked, as decided
         * in onAgreeClick.
         */
        fun setOnEndListener(onEndListener: ((BottomEnableDialog, Boolean) -> Unit)?): BottomEnableDialogBuilder {
            this.onEndListener = onEndListener
            return this
        }

        fun setEndText(endText: String?): BottomEnableDialogBuilder {
            this.endText = endText
            return this
        }

        /**
         * This text becomes f's underlined content, and a click on f goes to the listener set by
         * setOnLinkListener.
         */
        fun setLink(link: String?): BottomEnableDialogBuilder {
            this.link = link
            return this
        }

        fun setOnLinkListener(onLinkListener: ((TextView) -> Unit)?): BottomEnableDialogBuilder {
            this.onLinkListener = onLinkListener
            return this
        }

        fun setPrompt(prompt: CharSequence?): BottomEnableDialogBuilder {
            this.prompt = prompt
            return this
        }

        fun setTitle(title: CharSequence?): BottomEnableDialogBuilder {
            this.title = title
            return this
        }
    }
}
