package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Arithmetic on the price, volume and profit values that the chart and order pages keep as text.
 * Every operation goes through [NumberFormatUtils], so it is done in BigDecimal and a null or
 * unparsable value counts as zero.
 */

/** This value plus [other], as plain text. */
fun String?.add(other: String?): String = NumberFormatUtils.add(this, other)

/** This value minus [other], as plain text. */
fun String?.subtract(other: String?): String = NumberFormatUtils.subtract(this, other)

/** [a] minus [b], as plain text. */
@JvmName("subtractValues")
fun subtract(a: String?, b: String?): String = NumberFormatUtils.subtract(a, b)

/** -1, 0 or 1 as this value is less than, equal to or greater than [other]. */
fun String?.compare(other: String?): Int = NumberFormatUtils.compare(this, other).coerceIn(-1, 1)

/** This value times [other], rounded half up to [scale] decimals. */
fun String?.multiplyScaled(other: String?, scale: Int): String =
    BigDecimal(NumberFormatUtils.multiply(this, other)).setScale(scale, RoundingMode.HALF_UP).toPlainString()

/** This value with exactly [digits] decimals, rounded half up. */
fun String?.formatDigits(digits: Int): String = NumberFormatUtils.format(this, digits)

/** A volume with [digits] decimals, rounded half up when [isRound] and cut off otherwise. */
fun String?.formatVolume(digits: Int, isRound: Boolean): String = NumberFormatUtils.format(this, digits, isRound)

/** A profit in the account currency, with its decimals and thousands separators. */
fun Double.formatProfit(): String? = NumberFormatUtils.formatAmount(this, UserSession.getCurrencyType())

fun String?.toFloatOrDefault(default: Float = 0f): Float = NumberFormatUtils.toFloatOrDefault(this, default)

fun String?.toLongOrDefault(default: Long = 0L): Long = NumberFormatUtils.toLongOrDefault(this, default)

fun Long?.toLongOrZero(): Long = this ?: 0L

/** [price] rounded half up to [digits] decimals; as given when digits is negative or it is not a number. */
fun roundPrice(price: String, digits: Int): String {
    if (digits < 0) return price
    val value = price.toBigDecimalOrNull() ?: return price
    return value.setScale(digits, java.math.RoundingMode.HALF_UP).toPlainString()
}
