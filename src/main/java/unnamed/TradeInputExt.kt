package unnamed

import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText

/**
 * A text watcher that hands each change to [callback] together with its enabled flag. The owner
 * sets the flag to false (setEnabled(false)) while it writes the field itself, so the callback can
 * tell its own writes from the user's.
 */
class CallbackTextWatcher(
    enabled: Boolean,
    private val callback: (Boolean, Editable) -> Unit,
) : TextWatcher {
    private var enabled = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Only the finished text is handed on, in afterTextChanged.
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only the finished text is handed on, in afterTextChanged.
    }

    override fun afterTextChanged(s: Editable) {
        callback(enabled, s)
    }
}

/**
 * Cuts the digits after the decimal point down to [digits]; with 0 digits the point goes too.
 * "1.23456" with 2 digits becomes "1.23".
 */
fun Editable.limitDecimals(digits: Int) {
    val point = indexOf('.')
    if (point < 0) return
    val keep = if (digits <= 0) point else point + 1 + digits
    if (keep < length) delete(keep, length)
}

fun Editable.applyDecimalFilter(digits: Int) = limitDecimals(digits)

/** The field takes positive decimal numbers only. */
fun EditText.setupModeEditText() {
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
}

/** An input filter that refuses an edit making the value larger than [max] or longer than [decimals] decimals. */
private class RangeInputFilter(private val max: Double, private val decimals: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty()) return null
        val point = result.indexOf('.')
        if (point >= 0 && (decimals <= 0 || result.length - point - 1 > decimals)) return ""
        val value = result.toDoubleOrNull() ?: return if (result == ".") null else ""
        return if (value > max) "" else null
    }
}

/**
 * The field takes numbers up to [max], with as many decimals as [min] has (whole numbers for 5,
 * two decimals for 0.01 lots). [min] is the lowest valid value; it is checked when the entry is
 * submitted, since typing "1" on the way to "10" must stay possible.
 */
fun EditText.bindIntRange(min: Number, max: Number) {
    val decimals = min.toDouble().toBigDecimal().stripTrailingZeros().scale().coerceAtLeast(0)
    inputType = if (decimals > 0) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_NUMBER
    filters = arrayOf(RangeInputFilter(max.toDouble().coerceAtLeast(min.toDouble()), decimals))
}

/** The field takes numbers up to [max] with at most [decimals] decimals; [min] is checked on submit. */
fun EditText.bindDoubleRange(min: Number, max: Number, decimals: Int) {
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    filters = arrayOf(RangeInputFilter(max.toDouble().coerceAtLeast(min.toDouble()), decimals))
}

/** Stops a page from refreshing its lists again within a second of the last refresh. */
object RefreshGuard {
    private const val INTERVAL = 1000L
    private var lastRefresh = 0L

    fun shouldSkip(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastRefresh != 0L && now - lastRefresh < INTERVAL) return true
        lastRefresh = now
        return false
    }
}
