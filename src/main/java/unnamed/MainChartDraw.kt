package unnamed

import android.graphics.Canvas

/**
 * A layer of the k-line chart. Per frame the chart calls drawBackground, then drawTranslated for
 * each visible item (canvas shifted and stretched to item space), drawForeground, and after the
 * canvas is restored drawOverlay (window coordinates, with the visible points in getPointList).
 */
interface MainChartDraw {

    /** Largest value of the item that this layer needs to fit in its pane; NaN if none. */
    fun getMaxValue(point: Any, index: Int): Float

    fun getMinValue(point: Any, index: Int): Float

    fun drawBackground(canvas: Canvas, view: ChartView)

    fun drawTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean)

    /** The per-item drawing of simple mode, used by the price layer. */
    fun drawSimpleTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int)

    fun drawForeground(canvas: Canvas, view: ChartView)

    fun drawOverlay(canvas: Canvas, view: ChartView)

    /** Draws the legend of the item at position, starting at (x, y). */
    fun drawText(canvas: Canvas, view: ChartView, position: Int, x: Float, y: Float)

    /** Height of the legend drawn last. */
    fun getTextHeight(): Int

    fun getValueFormatter(): ValueFormatter?

    fun onDetachedFromWindow()
}
