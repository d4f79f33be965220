package unnamed

import android.graphics.Canvas
import android.graphics.RectF

// The straight-line tools of the k-line chart.

/** A segment between two points. */
class TrendLineDraw : DrawTool(DrawToolType.TrendLine, 2) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, linePaint)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean =
        points.size >= 2 && nearSegment(x, y, points[0].x, points[0].y, points[1].x, points[1].y)
}

/** The line through two points, carried to both edges of the chart. */
class ExtendTrendLineDraw : DrawTool(DrawToolType.ExtendTrendLine, 2) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        val ends = extend(pts[0], pts[1], rect, back = true, forward = true)
        canvas.drawLine(ends[0], ends[1], ends[2], ends[3], linePaint)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 2) return false
        val ends = extend(points[0], points[1], rect, back = true, forward = true)
        return nearSegment(x, y, ends[0], ends[1], ends[2], ends[3])
    }
}

/** The line from the first point through the second, carried on to the edge of the chart. */
class RayDraw : DrawTool(DrawToolType.Ray, 2) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        val ends = extend(pts[0], pts[1], rect, back = false, forward = true)
        canvas.drawLine(ends[0], ends[1], ends[2], ends[3], linePaint)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 2) return false
        val ends = extend(points[0], points[1], rect, back = false, forward = true)
        return nearSegment(x, y, ends[0], ends[1], ends[2], ends[3])
    }
}

/** A horizontal line across the whole chart at one price, labelled with it at the right. */
class HorizontalStraightLineDraw : DrawTool(DrawToolType.HorizontalStraightLine, 1) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        val point = pts.firstOrNull() ?: return
        canvas.drawLine(rect.left, point.y, rect.right, point.y, linePaint)
        if (isFinished) drawLabel(canvas, formatPrice(point.price), rect.right, point.y, rect)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        val point = points.firstOrNull() ?: return false
        return nearSegment(x, y, rect.left, point.y, rect.right, point.y)
    }
}

/** A vertical line across the whole height of the chart at one time. */
class VerticalSegmentDraw : DrawTool(DrawToolType.VerticalSegment, 1) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        val point = pts.firstOrNull() ?: return
        canvas.drawLine(point.x, rect.top, point.x, rect.bottom, linePaint)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        val point = points.firstOrNull() ?: return false
        return nearSegment(x, y, point.x, rect.top, point.x, rect.bottom)
    }
}

/**
 * A channel: the segment between the first two points, and the same segment moved up or down so
 * that it passes through the third; the band between them is filled.
 */
class ParallelLineDraw : DrawTool(DrawToolType.ParallelLine, 3) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        if (pts.size < 2) return
        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, linePaint)
        if (pts.size < 3) return
        val shift = shiftTo(pts[0], pts[1], pts[2])
        canvas.drawLine(pts[0].x, pts[0].y + shift, pts[1].x, pts[1].y + shift, linePaint)
        val band = DrawPool.obtainPath()
        band.moveTo(pts[0].x, pts[0].y)
        band.lineTo(pts[1].x, pts[1].y)
        band.lineTo(pts[1].x, pts[1].y + shift)
        band.lineTo(pts[0].x, pts[0].y + shift)
        band.close()
        canvas.drawPath(band, fillPaint)
        DrawPool.recyclePath(band)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        if (points.size < 3) return false
        val a = points[0]
        val b = points[1]
        val shift = shiftTo(a, b, points[2])
        return nearSegment(x, y, a.x, a.y, b.x, b.y) || nearSegment(x, y, a.x, a.y + shift, b.x, b.y + shift)
    }

    /** How far down the line through [a] and [b] must move to pass through [c]. */
    private fun shiftTo(a: DrawPoint, b: DrawPoint, c: DrawPoint): Float {
        if (b.x == a.x) return c.y - a.y
        val yOnLine = a.y + (b.y - a.y) * (c.x - a.x) / (b.x - a.x)
        return c.y - yOnLine
    }
}

/** A price marker: a line from the point to the right edge of the chart, labelled with its price. */
class PriceLineDraw : DrawTool(DrawToolType.PriceLine, 1) {

    override fun drawShape(canvas: Canvas, pts: List<DrawPoint>, rect: RectF) {
        val point = pts.firstOrNull() ?: return
        canvas.drawLine(point.x, point.y, rect.right, point.y, linePaint)
        if (isFinished) drawLabel(canvas, formatPrice(point.price), rect.right, point.y, rect)
    }

    override fun hitsShape(x: Float, y: Float, rect: RectF): Boolean {
        val point = points.firstOrNull() ?: return false
        return nearSegment(x, y, point.x, point.y, rect.right, point.y)
    }
}
