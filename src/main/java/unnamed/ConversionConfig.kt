package unnamed

/** Settings of the currency conversion that ShareMarketManager applies to profits. */
object ConversionConfig {

    /** Decimal places kept when a conversion rate is divided by a quote. */
    fun scale(): Int = 8
}
