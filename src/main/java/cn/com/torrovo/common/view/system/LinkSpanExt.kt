package cn.com.torrovo.common.view.system

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/**
 * Makes the first occurrence of [span] in the text view's text a link drawn in [color] (0 keeps
 * the text colour) that runs [click]; links added earlier stay. Empty text or span, or a span
 * that the text lacks, leaves the view as it is.
 */
fun TextView.setLinkSpan(
    span: String,
    color: Int,
    underline: Boolean = true,
    bold: Boolean = false,
    click: (() -> Unit)? = null,
) {
    val current = text ?: return
    if (current.isEmpty() || span.isEmpty()) return
    val start = current.indexOf(span)
    if (start == -1) return
    val spannable = current as? SpannableString ?: SpannableString(current)
    spannable.setSpan(
        LinkClickSpan(click, underline, bold, if (color == 0) currentTextColor else color),
        start,
        start + span.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannable
    // Without LinkMovementMethod the span gets no taps; a clear highlight shows no selection.
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = ContextCompat.getColor(context, R.color.transparent)
}
