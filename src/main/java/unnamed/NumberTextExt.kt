/*
 * Kotlin extensions that pass display formatting and exact arithmetic on numbers, given as text or
 * boxed values, to NumberFormatUtils. The math helpers return plain decimal strings, so calls
 * chain: "1.1".mathAdd("2.2") gives "3.3". A filter bounds what can be typed into an EditText.
 */
package unnamed

import android.text.InputFilter
import android.widget.EditText
import java.math.BigDecimal

/**
 * 价格、数量、金额的文本运算与显示（不是数字的值按 0 处理）
 */

/** 保留 [digits] 位小数；[isRound] 为 false 时直接截断；不是数字时显示 [default] */
fun Any?.formatDecimal(digits: Int = 2, isRound: Boolean = true, default: String? = null): String =
    NumberFormatUtils.format(this, digits, isRound, default)

/** 千分位金额，小数位按币种（默认两位） */
fun Any?.formatAmount(currency: String? = null, isRoundDown: Boolean = false): String =
    NumberFormatUtils.formatAmount(this, currency, isRoundDown)

/** 空值显示为 "--"；[decimalScale] >= 0 时数字按该小数位显示 */
fun String?.toDisplayText(decimalScale: Int = -1): String = when {
    isNullOrBlank() -> "--"
    // Only text that parses as a number is rescaled; any other text is shown unchanged.
    decimalScale >= 0 && toBigDecimalOrNull() != null -> NumberFormatUtils.format(this, decimalScale)
    else -> this
}

/** 比较两个数：-1、0、1 */
fun Any?.compareNumber(other: Any?): Int = NumberFormatUtils.compare(this, other).coerceIn(-1, 1)

fun Any?.mathAdd(other: Any?): String = NumberFormatUtils.add(this, other)

fun Any?.mathSub(other: Any?): String = NumberFormatUtils.subtract(this, other)

fun Any?.mathMul(other: Any?): String = NumberFormatUtils.multiply(this, other)

/**
 * A zero or unparsable divisor gives "0".
 */
fun Any?.mathDiv(other: Any?, scale: Int = 8): String = NumberFormatUtils.divide(this, other, scale)

fun Float.mathMul(other: Float): Float = NumberFormatUtils.multiplyFloat(this, other)

fun Float.mathDiv(other: Float, scale: Int = 8): Float = NumberFormatUtils.divideFloat(this, other, scale)

/**
 * 输入框只接受 [min]..[max] 之间、最多 [digits] 位小数的数字
 */
fun EditText.limitInputRange(min: Number, max: Number, digits: Int) {
    val lower = BigDecimal(min.toString())
    val upper = BigDecimal(max.toString())
    // Builds the field's text as it would read after the edit and judges that whole text.
    val rangeFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        // An empty field, or a lone "." while decimals are allowed, is let through so that typing
        // can go on.
        if (result.isEmpty() || (result == "." && digits > 0)) return@InputFilter null
        // Any other text that is not a number, such as "1.2." or "-", blocks the edit, because
        // returning "" drops the typed characters.
        val value = result.toBigDecimalOrNull() ?: return@InputFilter ""
        val decimals = result.substringAfter('.', "").length
        // With digits 2, typing into "1.25" to make "1.253" gives 3 decimals and is refused. With
        // digits 0, "5." is refused for its point.
        if (decimals > digits || (digits == 0 && result.contains('.'))) return@InputFilter ""
        // 只拦截超过上限的输入；低于下限的值可能还在输入中（如 0.0 之后还有 0.05）
        if (value > upper || (value < lower && decimals == digits && result.length >= upper.toPlainString().length)) "" else null
    }
    // This replaces any filters set earlier on the field, such as a length limit.
    filters = arrayOf<InputFilter>(rangeFilter)
}
