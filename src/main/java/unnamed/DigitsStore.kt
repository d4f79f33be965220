package unnamed

/** The price decimals of the symbol whose k-line the chart shows, as the last chart data gave them. */
object DigitsStore {
    @Volatile
    private var digits = 2

    @JvmStatic
    fun setDigits(value: Int) {
        digits = value
    }

    @JvmStatic
    fun getDigits(): Int = digits
}
