/*
 * Adds clickable, coloured phrases to the content text of SerialTextView, one call per phrase, and
 * returns the view so calls can be chained. Spans build up on one SpannableString for as long as
 * its text still equals the current content.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View

class SerialLinkTextView(context: Context, attrs: AttributeSet?) :
    SerialTextView(context, attrs) {
    private var spannable: SpannableString? = null
    private val spannableString: SpannableString
        get() {
            // A stored spannable is reused only while its text matches content. Once
            // setContentText changes the content, a new SpannableString is built from the plain
            // string, which drops earlier spans and any styling the content had.
            return spannable?.takeIf { it.toString() == getContentText().toString() }
                ?: SpannableString(getContentText())
        }

    fun addLink(
        span: String, color: Int = -1, click: (() -> Unit)? = null
    ): SerialLinkTextView {
        if (getContentText().isNotEmpty() && span.isNotEmpty()) {
            spannable = spannableString
            // Only the first occurrence of span gets the link, and if span is absent the text is
            // left unchanged.
            val start = getContentText().indexOf(span)
            if (start != -1) {
                spannable?.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            click?.invoke()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // A colour left at -1 is applied as it is, which is opaque white as an
                            // ARGB int.
                            ds.color = color
                            ds.isUnderlineText = false
                        }
                    }, start, start + span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                getContentView()?.text = spannable
                // Taps reach ClickableSpan.onClick only with this movement method set.
                getContentView()?.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        return this
    }
}
