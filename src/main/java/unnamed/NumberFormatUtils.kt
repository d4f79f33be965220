package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Exact arithmetic on prices, volumes and amounts (which arrive as text or numbers), their
 * parsing with defaults, and their display: a fixed number of decimals, amounts with thousands
 * separators, and amounts with the decimals that their currency uses.
 * Values that are null or not numbers count as zero.
 */
object NumberFormatUtils {

    /** Currencies shown without decimals. */
    private val NO_DECIMAL_CURRENCIES = setOf("JPY", "USC", "KRW", "IDR", "VND")

    private fun toBigDecimalOrNull(value: Any?): BigDecimal? = when (value) {
        null -> null
        is BigDecimal -> value
        is Double -> if (value.isNaN() || value.isInfinite()) null else BigDecimal.valueOf(value)
        is Float -> if (value.isNaN() || value.isInfinite()) null else BigDecimal(value.toString())
        is Number -> BigDecimal.valueOf(value.toLong())
        else -> value.toString().trim().replace(",", "").toBigDecimalOrNull()
    }

    private fun toBigDecimal(value: Any?): BigDecimal = toBigDecimalOrNull(value) ?: BigDecimal.ZERO

    // ---- arithmetic ----

    @JvmStatic
    fun add(a: Any?, b: Any?): String = toBigDecimal(a).add(toBigDecimal(b)).toPlainString()

    @JvmStatic
    fun subtract(a: Any?, b: Any?): String = toBigDecimal(a).subtract(toBigDecimal(b)).toPlainString()

    /** The product of all [values]. */
    @JvmStatic
    fun multiply(vararg values: Any?): String =
        values.fold(BigDecimal.ONE) { product, v -> product.multiply(toBigDecimal(v)) }.toPlainString()

    /**
     * [a] / [b] with [scale] decimals, rounded by [roundingMode] (a BigDecimal.ROUND_* value,
     * half up by default). A zero divisor gives "0".
     */
    @JvmStatic
    @JvmOverloads
    fun divide(a: Any?, b: Any?, scale: Int = 8, roundingMode: Int = BigDecimal.ROUND_HALF_UP): String {
        val divisor = toBigDecimal(b)
        if (divisor.signum() == 0) return "0"
        return toBigDecimal(a).divide(divisor, scale, RoundingMode.valueOf(roundingMode)).toPlainString()
    }

    @JvmStatic
    fun addDouble(a: Double, b: Double): Double = BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).toDouble()

    @JvmStatic
    fun subtractDouble(a: Double, b: Double): Double =
        BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).toDouble()

    @JvmStatic
    fun multiplyFloat(a: Float, b: Float): Float =
        BigDecimal(a.toString()).multiply(BigDecimal(b.toString())).toFloat()

    /** [a] / [b] with [scale] decimals, rounded half up; a zero divisor gives 0. */
    @JvmStatic
    @JvmOverloads
    fun divideFloat(a: Float, b: Float, scale: Int = 8): Float {
        if (b == 0f) return 0f
        return BigDecimal(a.toString()).divide(BigDecimal(b.toString()), scale, RoundingMode.HALF_UP).toFloat()
    }

    /** -1, 0 or 1 as [a] is less than, equal to or greater than [b]. */
    @JvmStatic
    fun compare(a: Any?, b: Any?): Int = toBigDecimal(a).compareTo(toBigDecimal(b))

    /** Whether [value] is a whole multiple of [step] (a zero step accepts any value). */
    @JvmStatic
    fun isStepMultiple(value: Any?, step: Any?): Boolean {
        val s = toBigDecimal(step)
        if (s.signum() == 0) return true
        return toBigDecimal(value).remainder(s).signum() == 0
    }

    // ---- parsing ----

    @JvmStatic
    @JvmOverloads
    fun toDoubleOrDefault(value: Any?, default: Double = 0.0): Double =
        toBigDecimalOrNull(value)?.toDouble() ?: default

    @JvmStatic
    @JvmOverloads
    fun toFloatOrDefault(value: Any?, default: Float = 0f): Float =
        toBigDecimalOrNull(value)?.toFloat() ?: default

    /** The whole part of [value]; [default] when it is not a number. */
    @JvmStatic
    @JvmOverloads
    fun toIntOrDefault(value: Any?, default: Int = 0): Int = toBigDecimalOrNull(value)?.toInt() ?: default

    /** The whole part of [value]; [default] when it is not a number. */
    @JvmStatic
    @JvmOverloads
    fun toLongOrDefault(value: Any?, default: Long = 0L): Long = toBigDecimalOrNull(value)?.toLong() ?: default

    // ---- display ----

    /**
     * [value] with exactly [digits] decimals, rounded half up when [isRound] is true and cut off
     * otherwise. A value that is not a number shows as [default], or as zero when that is null.
     */
    @JvmStatic
    @JvmOverloads
    fun format(value: Any?, digits: Int = 2, isRound: Boolean = true, default: String? = null): String {
        val number = toBigDecimalOrNull(value)
            ?: return default ?: BigDecimal.ZERO.setScale(digits.coerceAtLeast(0)).toPlainString()
        val mode = if (isRound) RoundingMode.HALF_UP else RoundingMode.DOWN
        return number.setScale(digits.coerceAtLeast(0), mode).toPlainString()
    }

    private fun grouped(value: Any?, digits: Int, isRoundDown: Boolean): String {
        val pattern = if (digits > 0) "#,##0." + "0".repeat(digits) else "#,##0"
        val formatter = DecimalFormat(pattern, DecimalFormatSymbols(Locale.ENGLISH))
        formatter.roundingMode = if (isRoundDown) RoundingMode.DOWN else RoundingMode.HALF_UP
        return formatter.format(toBigDecimal(value))
    }

    /**
     * An amount with thousands separators and the decimals that [currency] uses (none for JPY,
     * USC and the like, two otherwise and when no currency is given), as in "12,345.60"; cut off
     * instead of rounded when [isRoundDown].
     */
    @JvmStatic
    @JvmOverloads
    fun formatAmount(value: Any?, currency: String? = null, isRoundDown: Boolean = false): String {
        val digits = if (currency != null && currency.uppercase(Locale.ENGLISH) in NO_DECIMAL_CURRENCIES) 0 else 2
        return grouped(value, digits, isRoundDown)
    }

    /** A profit already formatted as an amount, with "+" before a gain ("12.50" → "+12.50"). */
    @JvmStatic
    fun formatProfit(amount: String): String {
        val number = toBigDecimalOrNull(amount.replace(",", "")) ?: return amount
        return if (number.signum() > 0 && !amount.startsWith("+")) "+$amount" else amount
    }

    /** [value] without trailing zeros and never in exponent form ("5.0" → "5", "1.0E-4" → "0.0001"). */
    @JvmStatic
    fun formatPlain(value: Any?): String {
        val number = toBigDecimalOrNull(value) ?: return value?.toString() ?: ""
        return number.stripTrailingZeros().toPlainString()
    }

    /** The characters of [text] from [start] to [end], clamped to the text; [default] when [end] < 0. */
    @JvmStatic
    @JvmOverloads
    fun substringSafe(text: String?, start: Int, end: Int, default: String = text ?: ""): String {
        val s = text ?: return default
        if (end < 0) return default
        val from = start.coerceIn(0, s.length)
        val to = end.coerceIn(from, s.length)
        return s.substring(from, to)
    }
}
