package unnamed

/** An open order of the charted product, marked on the k-line chart at the candle where it opened. */
class OrderRecordEntity {
    /** The open time in seconds, the unit of the chart's candles. */
    var openTime: Long = 0L

    var isBuy: Boolean = false
}
