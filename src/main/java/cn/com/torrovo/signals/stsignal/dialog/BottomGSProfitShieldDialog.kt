/*
 * Shows a bottom sheet whose terms line holds a tappable link, built only through its nested
 * Builder. onCreateContent puts a ClickableSpan over the localized terms text, styles it with an
 * underline and an accent color, then appends a trailing plain phrase. Tapping the link opens
 * NewHtmlActivity with a localized title and closes the sheet.
 */
package cn.com.torrovo.signals.stsignal.dialog

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialogBuilder
import unnamed.LayoutGsProfitShieldTipBinding

/**
 * The constructor is private, so instances come only from Builder.createDialog.
 */
class BottomGSProfitShieldDialog private constructor(
    private val context: Context
) : BottomDialog<LayoutGsProfitShieldTipBinding>(
    context,
    LayoutGsProfitShieldTipBinding::inflate
) {
    class Builder(
        activity: Activity
    ) : BaseDialogBuilder<Builder>(activity) {

        /**
         * The cast holds because createDialog always returns this class.
         */
        override fun build(): BottomGSProfitShieldDialog {
            return super.build() as BottomGSProfitShieldDialog
        }

        override fun createDialog(context: Context): BottomDialog<*> {
            return BottomGSProfitShieldDialog(context)
        }
    }

    override fun onCreateContent() {
        super.onCreateContent()
        val termTV = mContentBinding.tvTerms
        val builder = SpannableStringBuilder()
        // The builder is still empty here, so start is 0 and the span begins at the first
        // character.
        val start = builder.length
        builder.append(context.getString(R.string.gs_terms_and_conditions))
        val end = builder.length
        builder.setSpan(
            object : ClickableSpan() {

                // Opens the page first, then dismisses the sheet.
                override fun onClick(widget: View) {
                    NewHtmlActivity.startPage(
                        context,
                        "",
                        context.getString(R.string.copy_trade_growth_and_conditions)
                    )
                    dismissDialog()
                }

                // Calls super first, then overrides its underline and color so the link keeps this
                // styling.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                    ds.setColor(ContextCompat.getColor(context, R.color.ce35728))
                }

            }, start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mContentBinding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps the pressed link from showing a colored background.
        mContentBinding.tvTerms.highlightColor = ContextCompat.getColor(context, R.color.transparent)
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text appended after the span's end is not part of the
        // link, so only the terms text is clickable.
        builder.append(" " + context.getString(R.string.apply) + ".")
        termTV.text = SpannedString(builder)
    }
}
