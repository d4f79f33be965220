package unnamed

import android.text.Editable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Arithmetic and formatting of the decimal strings that trading pages pass around (volumes, prices,
 * amounts, percentages). Every value goes through BigDecimal, so "0.1" × "3" is "0.3" and not
 * 0.30000000000000004. A null, empty or unparsable value counts as zero.
 */
internal fun Any?.toBigDecimalOrZero(): BigDecimal = when (this) {
    null -> BigDecimal.ZERO
    is BigDecimal -> this
    is Int -> BigDecimal(this)
    is Long -> BigDecimal(this)
    is Double -> if (isNaN() || isInfinite()) BigDecimal.ZERO else BigDecimal(toString())
    is Float -> if (isNaN() || isInfinite()) BigDecimal.ZERO else BigDecimal(toString())
    is Number -> toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
    else -> toString().trim().replace(",", "").toBigDecimalOrNull() ?: BigDecimal.ZERO
}

/** Plain text of a number, without exponent and without trailing zeros after the point. */
internal fun BigDecimal.toPlainTrimmed(): String =
    if (signum() == 0) "0" else stripTrailingZeros().toPlainString()

/** Scale of the account currency: JPY and USC have no cents, every other currency two decimals. */
internal fun currencyScale(currency: String?): Int = when (currency) {
    "JPY", "USC" -> 0
    else -> 2
}

// ---- comparison: -1, 0 or 1, as BigDecimal.compareTo ----

fun String?.mathCompare(other: String?): Int = toBigDecimalOrZero().compareTo(other.toBigDecimalOrZero()).coerceIn(-1, 1)

fun String?.compareNum(other: String?): Int = mathCompare(other)

fun String?.compareNumbers(other: String?): Int = mathCompare(other)

fun String?.comparePrice(other: String?): Int = mathCompare(other)

// ---- arithmetic on decimal strings ----

fun String?.multiple(other: String?): String = toBigDecimalOrZero().multiply(other.toBigDecimalOrZero()).toPlainTrimmed()

fun String?.multiply(other: String?): String = multiple(other)

/** Quotient rounded half up to [scale] decimals; a zero divisor gives "0". */
fun String?.divide(other: String?, scale: Int): String {
    val divisor = other.toBigDecimalOrZero()
    if (divisor.signum() == 0) return BigDecimal.ZERO.setScale(scale).toPlainString()
    return toBigDecimalOrZero().divide(divisor, scale, RoundingMode.HALF_UP).toPlainString()
}

fun String?.minusNumber(other: String?): String = toBigDecimalOrZero().subtract(other.toBigDecimalOrZero()).toPlainTrimmed()

/** The smaller of the two numbers, e.g. "0.5" and "0.3" give "0.3". */
fun String?.minNumber(other: String?): String = toBigDecimalOrZero().min(other.toBigDecimalOrZero()).toPlainTrimmed()

fun String?.timesNumber(other: String?): String = multiple(other)

/** A fraction taken of [whole]: "0.35" of "100" is "35". */
fun String?.percentageTake(whole: String?): String = multiple(whole)

/** A percentage number rounded half up to [digits] decimals: "35.4" to 0 digits is "35". */
fun String?.percent(digits: Int): String = formatToDigits(digits)

/**
 * How many [step]s fit in this volume, cut (never rounded up) to [scale] decimals: "1.456" with
 * step "0.01" gives "145.60". The caller keeps the integer part and multiplies it by the step again,
 * which snaps a volume down onto the step grid.
 */
fun String?.multiple2FormatNoCarry(step: String?, scale: Int): String {
    val divisor = step.toBigDecimalOrZero()
    if (divisor.signum() == 0) return toBigDecimalOrZero().setScale(scale, RoundingMode.DOWN).toPlainString()
    return toBigDecimalOrZero().divide(divisor, scale, RoundingMode.DOWN).toPlainString()
}

/** The text from [start] to the decimal point at [point]; with no point (-1) the whole [whole]. */
fun String.subDeletePointTrailingZeros(start: Int, point: Int, whole: String): String =
    if (point < 0) whole else substring(start, point)

/** Rounded half up to [digits] decimals, zeros kept: "1.4" to 2 digits is "1.40". */
fun String?.formatToDigits(digits: Int): String = toBigDecimalOrZero().setScale(digits, RoundingMode.HALF_UP).toPlainString()

/** An amount cut to two decimals, never rounded up past what the account can open: "12.349" is "12.34". */
fun String?.m2RoundNoZero(): String = toBigDecimalOrZero().setScale(2, RoundingMode.DOWN).toPlainString()

/** Rounded half up to [digits] decimals, zeros kept. */
fun String?.formatDecimals(digits: Int): String = formatToDigits(digits)

/** Rounded half up to the scale given as text ("2"). */
fun Double.formatScale(scale: String): String = toBigDecimalOrZero().setScale(scale.toIntOrNull() ?: 2, RoundingMode.HALF_UP).toPlainString()

/** Leverage "500.0" shown as a whole ratio number "500" ([digits] decimals, cut). */
fun String.formatLeverage(digits: Int): String = toBigDecimalOrZero().setScale(digits, RoundingMode.DOWN).toPlainString()

/** A ratio part without trailing zeros after [digits] decimals: "100.00" is "100". */
fun String.formatRatio(digits: Int): String = toBigDecimalOrZero().setScale(digits, RoundingMode.HALF_UP).toPlainTrimmed()

/** A closing price with the symbol's [digits]; no price yet shows "--". */
fun String?.formatClosePrice(digits: Int): String =
    if (this.isNullOrBlank()) "--" else toBigDecimalOrZero().setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()

/** A total profit with two decimals and thousands separators; no value gives null. */
fun String?.formatTotalProfit(): String? = if (this.isNullOrBlank()) null else toBigDecimalOrZero().groupedAmount(2)

/** A double as plain decimal text, without exponent: 1.0E-4 is "0.0001". */
fun Double.toDecimalString(): String = toBigDecimalOrZero().toPlainTrimmed()

/** An account figure with two decimals and thousands separators. */
fun Double.toDecimalUi(): String = toBigDecimalOrZero().groupedAmount(2)

/** A figure rounded to [scale] decimals; [grouping] adds thousands separators. */
fun Double.toScaledDecimalUi(scale: Int, grouping: Boolean): String {
    val value = toBigDecimalOrZero().setScale(scale, RoundingMode.HALF_UP)
    return if (grouping) value.groupedAmount(scale) else value.toPlainString()
}

/**
 * Puts a minus sign in front of negative figures and nothing in front of others; [scale] ≥ 0
 * rounds the figure to that many decimals first, -1 keeps its decimals.
 */
fun String.formatSign(scale: Int): String {
    val negative = startsWith("-")
    var body = removePrefix("-").removePrefix("+")
    if (scale >= 0) body = body.replace(",", "").toBigDecimalOrZero().setScale(scale, RoundingMode.HALF_UP).groupedAmount(scale)
    return if (negative && body.any { it in '1'..'9' }) "-$body" else body
}

/** A value with a leading "+" when it is above zero; negative and zero values stay as they are. */
fun withPlusSign(value: String?): String {
    val text = value.orEmpty()
    return if (text.toBigDecimalOrZero().signum() > 0 && !text.startsWith("+")) "+$text" else text
}

internal fun BigDecimal.groupedAmount(scale: Int): String {
    val scaled = setScale(scale.coerceAtLeast(0), RoundingMode.HALF_UP)
    val plain = scaled.abs().toPlainString()
    val intPart = plain.substringBefore('.')
    val fraction = if (plain.contains('.')) "." + plain.substringAfter('.') else ""
    val grouped = intPart.reversed().chunked(3).joinToString(",").reversed()
    return (if (scaled.signum() < 0) "-" else "") + grouped + fraction
}

// ---- parsing with defaults ----

fun String?.parseDouble(): Double = toBigDecimalOrZero().toDouble()

fun String?.parseFloat(): Float = toBigDecimalOrZero().toFloat()

fun Double?.parseFloat(): Float = this?.toFloat() ?: 0f

fun String?.parseIntOrDefault(default: Int): Int = this?.trim()?.toBigDecimalOrNull()?.toInt() ?: default

fun String?.toFloatSafe(): Float = toBigDecimalOrZero().toFloat()

fun Double?.doubleOrDefault(default: Double = 0.0): Double = this ?: default

fun Float?.floatOrDefault(default: Float = 0f): Float = this ?: default

fun String?.doubleOrDefault(default: Double = 0.0): Double = this?.trim()?.toDoubleOrNull() ?: default

fun Double?.doubleIfNull(default: Double = 0.0): Double = this ?: default

fun String?.doubleIfNull(default: Double = 0.0): Double = this?.trim()?.toDoubleOrNull() ?: default

fun Int?.intIfNull(default: Int = 0): Int = this ?: default

fun Int?.intOrZero(): Int = this ?: 0

fun String?.intOrZero(): Int = this?.trim()?.toIntOrNull() ?: 0

fun Int?.nullToZero(): Int = this ?: 0

fun Boolean?.booleanOrDefault(default: Boolean = false): Boolean = this ?: default

fun Boolean?.ifNullBool(default: Boolean = false): Boolean = this ?: default

fun String?.safe(): String = this ?: ""

fun Any?.safeString(): String = this?.toString() ?: ""

fun Editable?.editableToString(): String = this?.toString() ?: ""

fun <T> List<T>.safeGetOrNull(index: Int): T? = getOrNull(index)
