package unnamed

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 钱包与卡片金额：千分位，保留金额本身的小数位（去掉末尾的 0），如 "12345.600" → "12,345.6"
 */
object WalletAmountFormatter {

    /** A missing amount shows as "0"; a text that is not a number is shown as it is. */
    @JvmStatic
    fun format(value: Any?): String {
        if (value == null) return "0"
        val number = value.toString().trim().replace(",", "").toBigDecimalOrNull() ?: return value.toString()
        val plain = number.stripTrailingZeros()
        val scale = plain.scale().coerceAtLeast(0)
        val pattern = if (scale > 0) "#,##0." + "0".repeat(scale) else "#,##0"
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.ENGLISH)).format(plain.setScale(scale, BigDecimal.ROUND_DOWN))
    }
}
