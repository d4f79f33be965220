package unnamed

/**
 * Hears the order lines of the k-line chart: the position line and its take-profit and
 * stop-loss lines, which can be picked, dragged to a new price or cancelled by their icon.
 */
interface OrderLineListener {

    fun onCancelTakeProfit()

    fun onCancelStopLoss()

    fun onLineTouchStart()

    /**
     * The text shown on a line while it is dragged: the profit of the position (bought or sold
     * at [openPrice], [volume] lots, [orderType]) if it closed at [price].
     */
    fun calculateProfit(price: Float, openPrice: Float, volume: String, orderType: String): String

    fun onLineMoving()

    /** The position line or one of its take-profit and stop-loss lines was picked. */
    fun onLineSelected()

    /** A line was dropped at [price]; [lineTpOrSl] is 0 for take profit, 1 for stop loss. */
    fun onLineDragFinished(price: Float, lineTpOrSl: Int)
}
