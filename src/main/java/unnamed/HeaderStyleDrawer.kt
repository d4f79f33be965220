package unnamed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue

/**
 * Draws the header placeholders of a skeleton view. A header code is "H" and a text size in sp
 * ("H18"; "H" alone is 16 sp): the block is as high as one line of text of that size and half as
 * wide as the room the view has, rounded by the view's radius.
 */
class HeaderStyleDrawer {

    private val measurePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var radius = 0f
    private var availableWidth = 0

    fun setRadius(radius: Float) {
        this.radius = radius
    }

    fun setAvailableWidth(width: Int) {
        availableWidth = width
    }

    /** Draws the header of [code] at ([left], [top]) and returns the bottom of the next row. */
    fun drawHeader(canvas: Canvas, paint: Paint, code: String, left: Float, top: Float): Float {
        val textSize = code.removePrefix("H").toFloatOrNull() ?: 16f
        measurePaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSize, Resources.getSystem().displayMetrics
        )
        val lineHeight = measurePaint.fontMetrics.let { it.descent - it.ascent }
        rect.set(left, top, left + availableWidth / 2f, top + lineHeight)
        canvas.drawRoundRect(rect, radius, radius, paint)
        return rect.bottom + lineHeight / 2
    }
}
