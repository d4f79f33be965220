package unnamed

/**
 * Tells the visible area of the chart: the time bounds (left, right), the price bounds (top,
 * bottom) and the first and last visible items with their x positions.
 */
fun interface ChartRectListener {
    fun onChartRect(leftTime: Long, top: Float, rightTime: Long, bottom: Float, startIndex: Int, startX: Float, stopIndex: Int, stopX: Float)
}
