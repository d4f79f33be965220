/*
 * Extends the serial text row so parts of its content can be underlined, optionally recolored and
 * made clickable. addLink marks a substring of contentTxt with a click span. It reuses one
 * SpannableString while contentTxt is unchanged, so several chained addLink calls keep all their
 * links.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 *
 * 带序号的信息
 */
class SerialLinkTextView : SerialTextView {

    /**
     * Holds the spans for the current content; rebuilt when contentTxt changes.
     */
    private var spannable: SpannableString? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun getSpannableString(): SpannableString {
        // Reuses the cached string only if its text still equals contentTxt; after setContentText
        // a fresh plain string is built and earlier links are lost.
        return spannable?.takeIf { it.toString() == contentTxt } ?: SpannableString(contentTxt)
    }

    fun addLink(linkText: String, color: Int = -1, onClick: (() -> Unit)? = null): SerialLinkTextView {
        if (contentTxt.isNotEmpty() && linkText.isNotEmpty()) {
            spannable = getSpannableString()
            // Only the first occurrence of linkText is linked.
            val f0 = contentTxt.indexOf(linkText)
            if (f0 != -1) {
                spannable?.setSpan(SerialLinkClickSpan(onClick, color), f0, f0 + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                getContentView()?.text = spannable
                // Without this movement method the span never receives taps.
                getContentView()?.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        return this
    }


    private class SerialLinkClickSpan(private val function: (() -> Unit)?, private val color: Int) : ClickableSpan() {

        /**
         * Runs the callback, then reports the click to the analytics helper.
         */
        override fun onClick(view: View) {
            function?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        override fun updateDrawState(paint: TextPaint) {
            paint.isUnderlineText = true
            // -1 keeps the text's default link color.
            if (color != -1) {
                paint.color = color
            }
        }

    }
}
