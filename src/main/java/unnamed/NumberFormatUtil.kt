package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Number formatting for chart labels and amount sums. */
object NumberFormatUtil {

    /**
     * value with digits decimal places, rounded half up, with thousands separators when grouping;
     * fallback for NaN or infinite values. E.g. 1234.5 at 2 digits with grouping is "1,234.50".
     */
    @JvmStatic
    fun format(value: Double, digits: Int, grouping: Boolean, fallback: String): String {
        if (value.isNaN() || value.isInfinite()) return fallback
        val scaled = BigDecimal(value.toString()).setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP)
        if (!grouping) return scaled.toPlainString()
        val pattern = if (digits > 0) "#,##0." + "0".repeat(digits) else "#,##0"
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.ENGLISH)).format(scaled)
    }

    /** Exact sum of two decimal texts; blank or unparsable ones count as 0. */
    @JvmStatic
    fun add(first: String?, second: String?): String =
        toDecimal(first).add(toDecimal(second)).toPlainString()

    private fun toDecimal(text: String?): BigDecimal =
        text?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}
