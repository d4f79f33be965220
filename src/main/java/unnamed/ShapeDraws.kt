/*
 * Concrete drawing tools of the k-line chart, each a DrawTool with a fixed point count. drawShape
 * paints from the screen points it is given, which may be fewer than the tool needs, and then
 * draws a partial preview. hitsShape tests a touch against the stored points and returns false
 * until enough are stored. Temporary RectF and Path objects are taken from DrawPool and returned
 * after drawing.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

// The wave, area and free-form tools of the k-line chart.

/** Waves drawn as a line through their turning points, each turn after the first numbered. */
abstract class WavesDraw(type: DrawToolType, waves: Int) : DrawTool(type, waves + 1) {

    /**
     * A tool of n waves takes n+1 points; for example, 3 waves use 4 points and 3 segments.
     */
    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        for (i in 1 until pts.size) {
            canvas.drawLine(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, linePaint)
        }
        // Labels stop at the stored points, so a preview point beyond them gets none; the first
        // point is never numbered.
        for (i in 1 until minOf(points.size, pts.size)) {
            drawLabel(canvas, i.toString(), pts[i].x + styleConfig.handleRadius, pts[i].y, rect)
        }
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean =
        (1 until points.size).any {
            nearSegment(x, y, points[it - 1].x, points[it - 1].y, points[it].x, points[it].y)
        }
}

class ThreeWavesDraw : WavesDraw(DrawToolType.ThreeWaves, 3)

class FiveWavesDraw : WavesDraw(DrawToolType.FiveWaves, 5)

/** A rectangle with two opposite corners at the points, filled lightly. */
class RectDraw : DrawTool(DrawToolType.Rect, 2) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        val area = DrawPool.obtainRectF()
        // min and max order the corners, so either diagonal pair of points gives the same
        // rectangle.
        area.set(min(pts[0].x, pts[1].x), min(pts[0].y, pts[1].y), max(pts[0].x, pts[1].x), max(pts[0].y, pts[1].y))
        canvas.drawRect(area, fillPaint)
        canvas.drawRect(area, linePaint)
        DrawPool.recycleRectF(area)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 2) return false
        val slop = styleConfig.touchSlop
        // A touch anywhere inside the rectangle, or within touchSlop outside it, counts as a hit,
        // not only one near the edges.
        return x >= min(points[0].x, points[1].x) - slop && x <= max(points[0].x, points[1].x) + slop &&
            y >= min(points[0].y, points[1].y) - slop && y <= max(points[0].y, points[1].y) + slop
    }
}

/**
 * Fibonacci retracement: from the first point's price (level 0) to the second's (level 1), a line
 * at each level out to the right edge, labelled with the level and its price.
 */
class FibonacciDraw : DrawTool(DrawToolType.Fibonacci, 2) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) {
            // With one point, a preview line runs from it to the right edge.
            pts.firstOrNull()?.let { canvas.drawLine(it.x, it.y, rect.right, it.y, linePaint) }
            return
        }
        val start = pts[0]
        val end = pts[1]
        val left = min(start.x, end.x)
        canvas.drawLine(start.x, start.y, end.x, end.y, linePaint)
        LEVELS.forEach { level ->
            val y = start.y + (end.y - start.y) * level
            canvas.drawLine(left, y, rect.right, y, linePaint)
            if (isFinished) {
                val price = start.price + (end.price - start.price) * level
                // Labels appear only once the tool is finished, one text size above their line.
                drawLabel(canvas, "$level (${formatPrice(price)})", left, y - styleConfig.labelTextSize, rect)
            }
        }
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 2) return false
        val start = points[0]
        val end = points[1]
        val left = min(start.x, end.x)
        // The diagonal and each level line out to the right edge are all hit targets.
        return nearSegment(x, y, start.x, start.y, end.x, end.y) ||
            LEVELS.any {
                val levelY = start.y + (end.y - start.y) * it
                nearSegment(x, y, left, levelY, rect.right, levelY)
            }
    }

    companion object {
        private val LEVELS = floatArrayOf(0f, 0.236f, 0.382f, 0.5f, 0.618f, 0.786f, 1f)
    }
}

/** A curve from the first point to the third, bent towards the second. */
class BezierDraw : DrawTool(DrawToolType.Bezier, 3) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        if (pts.size == 2) {
            // With two points, a straight line stands in for the curve until the third point
            // exists.
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, linePaint)
            return
        }
        val curve = DrawPool.obtainPath()
        curve.moveTo(pts[0].x, pts[0].y)
        curve.quadTo(pts[1].x, pts[1].y, pts[2].x, pts[2].y)
        canvas.drawPath(curve, linePaint)
        DrawPool.recyclePath(curve)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 3) return false
        var lastX = points[0].x
        var lastY = points[0].y
        // The curve is tested as 24 chords; at t = 0.5 the point is 0.25 of the first, 0.5 of the
        // second and 0.25 of the third point.
        for (i in 1..STEPS) {
            val t = i / STEPS.toFloat()
            val u = 1 - t
            val cx = u * u * points[0].x + 2 * u * t * points[1].x + t * t * points[2].x
            val cy = u * u * points[0].y + 2 * u * t * points[1].y + t * t * points[2].y
            if (nearSegment(x, y, lastX, lastY, cx, cy)) return true
            lastX = cx
            lastY = cy
        }
        return false
    }

    companion object {
        private const val STEPS = 24
    }
}

/** A broad translucent stroke between two points, with round ends. */
class HighlighterDraw : DrawTool(DrawToolType.Highlighter, 2) {

    init {
        // The round cap rounds the stroke's ends and makes the single-point preview a round dot.
        linePaint.strokeCap = Paint.Cap.ROUND
    }

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) {
            pts.firstOrNull()?.let { canvas.drawPoint(it.x, it.y, linePaint) }
            return
        }
        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, linePaint)
    }

    /**
     * Both points are needed; the one-point preview dot is not hit.
     */
    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean =
        points.size >= 2 && nearSegment(x, y, points[0].x, points[0].y, points[1].x, points[1].y)
}
