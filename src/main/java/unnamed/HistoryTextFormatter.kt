package unnamed

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

/**
 * Text of the history pages: labels kept on one line, and profit or loss figures signed and
 * coloured (green gains, red losses, "--" and 0 plain).
 */
object HistoryTextFormatter {

    private val gainColor = Color.parseColor("#00C79C")
    private val lossColor = Color.parseColor("#E35728")

    /** The label with non-breaking spaces, so a narrow column does not break it inside. */
    fun formatLabel(label: String): String = label.replace(' ', '\u00A0')

    /** "12.5" → green "+12.5", "-3" → red "-3", "0" and "--" unchanged. */
    fun formatPnl(value: String): SpannedString {
        val number = value.replace(",", "").toBigDecimalOrNull()
        if (number == null || number.signum() == 0) return SpannedString(value)
        val text = if (number.signum() > 0 && !value.startsWith("+")) "+$value" else value
        val span = SpannableString(text)
        span.setSpan(
            ForegroundColorSpan(if (number.signum() > 0) gainColor else lossColor),
            0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return SpannedString(span)
    }
}
