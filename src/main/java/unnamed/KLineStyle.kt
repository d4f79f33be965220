package unnamed

/**
 * A way of drawing the price bars of the k-line chart (candles, bars, a line…). The chart's main
 * pane picks its drawing by the type of the style it is given.
 */
interface KLineStyle
