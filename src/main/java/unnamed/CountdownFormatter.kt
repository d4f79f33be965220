package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Draws the seconds inside a "resend in N seconds" text in [highlightColor]. */
class CountdownFormatter(private val highlightColor: Int) {

    /** [text] with its first occurrence of [seconds] in the highlight colour. */
    fun format(text: String, seconds: String): CharSequence {
        val start = if (seconds.isEmpty()) -1 else text.indexOf(seconds)
        if (start < 0) return text
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(highlightColor), start, start + seconds.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
