package unnamed

/** The number of decimals of the product shown on the chart, kept for the chart's settings. */
object DecimalSettings {

    private const val KEY_DIGITS = "kline_product_digits"

    @JvmStatic
    fun saveDigits(digits: Int) {
        putSpValue(KEY_DIGITS, digits)
    }
}
