/*
 * Attaches a LinkClickSpan to substrings of the text this TextView already shows. addLink reads
 * the current text and reuses the cached SpannableString while its string still matches, so
 * chained calls add spans to one object. Each call then puts the spannable back into the view and
 * sets LinkMovementMethod, which passes touches to the spans. The companion helpers forward to
 * setLinkSpan.
 */
package cn.com.torrovo.common.view.system

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/**
 * 添加可点击连接的TextView
 */
@SuppressLint("AppCompatCustomView")
class LinkSpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle : Int = 0
) : TextView(context, attrs,defStyle) {

    /**
     * Cached result of the last addLink call; it is reused only while its string still equals the
     * view's text.
     */
    private var spannable : SpannableString ?= null
    private var text = ""

    private fun getSpannableString() : SpannableString {
        // Example: on "A and B", addLink("A") then addLink("B") reuse one spannable, so both spans
        // stay; after setText("other") the check fails and a fresh, span-free copy is made.
        return spannable?.takeIf { it.toString() == text } ?: SpannableString(text)
    }

    fun addLink(
        span : String,
        color : Int = Color.WHITE,
        isShowUnderLine : Boolean = true,
        isBold : Boolean = false,
        click : (() ->Unit) ?= null
    ) : LinkSpanTextView {
        try {
            text = getText().toString()
            if (text.isNotEmpty() && span.isNotEmpty()) {
                spannable = getSpannableString()
                // Only the first match gets the span; for "ab ab" with span "ab" the range is 0 to
                // 2.
                val startIndex = text.indexOf(span, 0)
                if (startIndex == -1) return this
                val endIndex = startIndex + span.length
                if (endIndex > text.length) return this
                spannable?.setSpan(
                    LinkClickSpan(click,isShowUnderLine,isBold, color),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The view must be given the spannable again, or the new span is not shown.
                setText(spannable)
                movementMethod = LinkMovementMethod.getInstance()
                // Sets the colour LinkMovementMethod draws over a touched link to the transparent
                // colour resource.
                highlightColor = ContextCompat.getColor(context, R.color.transparent)
            }
        } catch (e: Exception) {
            // Any exception is only printed, and the method still returns this.
            e.printStackTrace()
        }
        // Returning the view lets calls be chained, one per linked substring.
        return this
    }

    /**
     * Both helpers forward to setLinkSpan; the extension passes 0 as the colour when color is
     * null.
     */
    companion object {
        /** [setLinkSpan] on [textView]. */
        fun setLinkSpan(
            textView: TextView,
            span: String,
            color: Int,
            underline: Boolean = true,
            bold: Boolean = false,
            click: (() -> Unit)? = null,
        ) = textView.setLinkSpan(span, color, underline, bold, click)

        /** [setLinkSpan] with the link drawn in the default colour of [color], or the text colour without one. */
        fun TextView.addLink(
            span: String,
            color: ColorStateList? = null,
            underline: Boolean = true,
            bold: Boolean = false,
            click: (() -> Unit)? = null,
        ): TextView = apply { this.setLinkSpan(span, color?.defaultColor ?: 0, underline, bold, click) }
    }
}
