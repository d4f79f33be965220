package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.EditText
import androidx.annotation.AttrRes

// Defaults for missing values, number parsing and formatting, and small view helpers, under the
// names the copy-trading, calendar and home pages call them by.

fun Boolean?.getBooleanOrDefault(default: Boolean = false): Boolean = this ?: default

fun Int?.getIntOrDefault(default: Int = 0): Int = this ?: default

fun String?.getStringOrDefault(default: String): String = this ?: default

fun String?.getStringOrEmpty(): String = this ?: ""

fun Int?.intOrDefault(default: Int): Int = this ?: default

fun Int?.orDefaultInt(default: Int): Int = this ?: default

fun String?.stringOrDefault(default: String): String = this ?: default

fun String?.textOrDefault(default: String = ""): String = this ?: default

fun String?.ifNullEmpty(): String = this ?: ""

fun CharSequence?.ifNullText(): CharSequence = this ?: ""

fun Double?.ifNullDouble(default: Double = 0.0): Double = this ?: default

/** The number the text stands for, or [default] where it stands for none. */
fun CharSequence?.toDoubleOrDefault(default: Double = 0.0): Double =
    NumberFormatUtils.toDoubleOrDefault(this?.toString(), default)

/** The number the value stands for, 0 where it stands for none. */
fun Any?.toFloatCatching(): Float = NumberFormatUtils.toFloatOrDefault(this, 0f)

fun Any?.toSafeFloat(): Float = NumberFormatUtils.toFloatOrDefault(this, 0f)

fun Any?.toSafeLong(): Long = StringUtils.toSafeLong(this)

/** This minus [other]. */
fun Double.subtractBy(other: Number): Double = NumberFormatUtils.subtract(this, other).toDoubleSafe()

/** This number minus [other], as text. */
fun String.subtractNumber(other: String): String = NumberFormatUtils.subtract(this, other)

/** The amount with the digits of [currency] (two without one), cut off instead of rounded [withRounding]. */
fun Any?.formatCurrency(currency: String? = null, withRounding: Boolean = false): String =
    NumberFormatUtils.formatAmount(this, currency, withRounding)

fun Any?.formatCurrencyText(currency: String?): String = NumberFormatUtils.formatAmount(this, currency)

fun Any?.formatAmountText(currency: String?, isRoundDown: Boolean): String =
    NumberFormatUtils.formatAmount(this, currency, isRoundDown)

/** The text with the part after [separator] in bold ("Strategy ID：1234"). */
fun String.highlightAfter(separator: String): CharSequence {
    val index = indexOf(separator)
    if (index < 0) return this
    val span = SpannableString(this)
    span.setSpan(StyleSpan(Typeface.BOLD), index + separator.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return span
}

/** Runs [block] on the main thread after [delayMillis] ms. */
fun runDelayed(delayMillis: Long = 0L, block: () -> Unit) = ViewClickUtils.runDelayed(delayMillis, block)

/** Puts the text of this field on the clipboard. */
fun EditText.copyToClipboard() {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text?.toString().orEmpty()))
}

/** Records that the application to become a signal provider was sent. */
fun finishSP(eventName: String) = AnalyticsTracker.logEvent(eventName)

/** The colour the theme gives [attr]. */
fun Context.resolveThemeAttr(@AttrRes attr: Int): Int = ThemeUtils.getAttrColor(this, attr)

/** Only numbers from [min] to [max] with at most [digits] decimals can be typed. */
fun EditText.setDecimalInputRange(min: Number, max: Number, digits: Int) = limitInputRange(min, max, digits)

/** Only numbers from [min] to [max] with no more decimals than [min] has (whole numbers for a whole [min]) can be typed. */
fun EditText.setIntInputRange(min: Number, max: Number) =
    limitInputRange(min, max, java.math.BigDecimal(min.toString()).stripTrailingZeros().scale().coerceAtLeast(0))

/** True where the value is a map (an event's payload of named fields). */
val Any?.isMap: Boolean
    get() = this is Map<*, *>

/** A filter button's label: the medium font. */
fun android.widget.TextView.applyButtonStyle() = setFontMedium()

/** The regular font. */
fun android.widget.TextView.applyDefaultFont() = setFontRegular()

/** A tip's text: the regular font. */
fun android.widget.TextView.applyTextStyle() = setFontRegular()
