package unnamed

/**
 * The ways the chart draws the price candles, picked in the chart settings; the chart's main pane
 * tells them apart by type.
 */

/** Candlesticks (the default). */
class CandleKLineStyle : KLineStyle

/** Bars with open and close ticks. */
class BarKLineStyle : KLineStyle

/** American (OHLC) bars. */
class AmericanKLineStyle : KLineStyle

/** A line through the closing prices. */
class TimeKLineStyle : KLineStyle

/** A plain line through the closing prices. */
class LineKLineStyle : KLineStyle

/** A line through the closing prices with the area under it filled. */
class AreaKLineStyle : KLineStyle
