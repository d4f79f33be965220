package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

/** Formats prices with a fixed number of decimal places, rounding half up: 1.23456 at 3 digits is "1.235". */
class PriceFormatter(private val digits: Int) : ValueFormatter {

    override fun format(value: Float): String {
        if (value.isNaN() || value.isInfinite()) return ""
        return BigDecimal(value.toString()).setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()
    }

    override fun getDigits(): Int = digits
}
