package unnamed

/** Turns a chart value into the text shown on axes, labels and legends. */
interface ValueFormatter {
    fun format(value: Float): String

    /** Decimal places that format writes. */
    fun getDigits(): Int
}
