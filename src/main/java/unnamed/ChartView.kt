package unnamed

import android.graphics.Canvas
import android.graphics.Paint

/**
 * What the k-line chart offers to its renderers: the items, the visible points, value-to-y
 * mapping of the main (price) pane and value formatting.
 */
interface ChartView {

    fun getItem(position: Int): Any?

    fun getPointList(): List<IndexedPoint>

    fun getChartWidth(): Int

    /** Index of the first visible item. */
    fun getStartIndex(): Int

    fun getMainY(value: Float): Float

    fun formatValue(value: Float): String

    fun pixelToValue(pixel: Float): Float

    fun valueToPixel(value: Float): Float

    fun drawMainLine(canvas: Canvas, paint: Paint, startX: Float, startValue: Float, stopX: Float, stopValue: Float, isLast: Boolean)

    /** Same as getMainY: the y of a value in the main pane. */
    fun getValueY(value: Float): Float = getMainY(value)

    fun drawValueLine(canvas: Canvas, paint: Paint, startX: Float, startValue: Float, stopX: Float, stopValue: Float, isLast: Boolean) {
        drawMainLine(canvas, paint, startX, startValue, stopX, stopValue, isLast)
    }

    fun setOnCrossMoveListener(listener: CrossMoveListener?)

    fun setOnScreenScrollChangeListener(listener: ScreenScrollChangeListener?)

    /** The cross (long-press selection) moved to the item at index, or was released. */
    fun interface CrossMoveListener {
        fun onCrossMoved(view: ChartView, point: Any?, index: Int, isShowing: Boolean, isLeft: Boolean, isTouching: Boolean)
    }

    /** The visible item range changed; startTime is the timestamp of the first visible item. */
    fun interface ScreenScrollChangeListener {
        fun onScreenScrollChanged(start: Int, end: Int, startTime: String?)
    }
}
