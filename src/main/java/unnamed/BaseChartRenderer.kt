package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.example.myapplication.R
import com.github.zaldavex.kchartlib.chart.BaseKChartView

/**
 * Base of the chart's indicator layers. A main-pane layer maps values through the chart's main
 * pane; a child-pane layer owns rect, its value range (minValue..maxValue, narrowed by the chart
 * each frame) and scaleY, and maps values itself.
 *
 * A layer that draws lines gives their values per item (lineValues), their labels and paints;
 * the lines are then drawn in drawOverlay from the visible points, the range is taken from them
 * and the legend shows them. Layers with their own drawing override the hooks instead.
 */
abstract class BaseChartRenderer : MainChartDraw {
    @JvmField var minValue = Float.MAX_VALUE
    @JvmField var maxValue = -Float.MAX_VALUE
    @JvmField var scaleY = 1f
    @JvmField val rect = Rect()
    /** The indicator periods, as the chart's settings give them. */
    @JvmField var params: List<Int> = emptyList()
    /** Item index of the first entry of the chart's point list, set before each overlay. */
    @JvmField var offset = 0
    /** Set from the chart's theme flag: true for the light theme. */
    @JvmField var darkMode = false
    @JvmField var drawConfig: ChartConfig? = null
    /** Space at the top of a child pane kept for its legend. */
    @JvmField var valueHeight = 0
    @JvmField var transparent = 0
    @JvmField var lineWidth = 0f
    @JvmField val legendPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val linePaints = mutableListOf<Paint>()
    private var valueFormatter: ValueFormatter? = null
    private var legendHeight = 0
    private val legendBounds = Rect()
    private var seriesBuffers = arrayOfNulls<FloatArray>(0)

    /** Whether the layer draws in the main (price) pane rather than a pane of its own. */
    open fun isMainPane(): Boolean = false

    /** The values of the layer's lines for one item, in the order of linePaints and lineLabels. */
    open fun lineValues(item: CandleEntity): List<Float> = emptyList()

    open fun lineLabels(): List<String> = emptyList()

    /** The legend's title for an item, e.g. "KDJ(9,3,3)". */
    open fun title(item: CandleEntity): String = ""

    open fun setParams(params: List<Int>) {
        this.params = params
    }

    open fun setDarkMode(isDarkMode: Boolean) {
        darkMode = isDarkMode
        legendPaint.color = if (isDarkMode) Color.BLACK else Color.WHITE
    }

    open fun setDrawConfig(config: ChartConfig?) {
        drawConfig = config
    }

    open fun setLineWidth(width: Int) {
        lineWidth = width.toFloat()
        linePaints.forEach { it.strokeWidth = lineWidth }
    }

    /** One line per colour: paints are added (like the first one) or dropped to match. */
    open fun setColorList(colors: List<Int>) {
        while (linePaints.size < colors.size) {
            linePaints.add(Paint(linePaints.firstOrNull() ?: legendPaint).apply {
                style = Paint.Style.FILL_AND_STROKE
                strokeWidth = lineWidth
                strokeCap = Paint.Cap.ROUND
            })
        }
        while (linePaints.size > colors.size) linePaints.removeAt(linePaints.size - 1)
        colors.forEachIndexed { i, color -> linePaints[i].color = withTransparency(color) }
    }

    /** Colour of the line at index, with the layer's transparency. */
    fun setPaintColor(index: Int, color: Int) {
        linePaints.getOrNull(index)?.color = withTransparency(color)
    }

    /** "NAME(a,b,c)" from the layer's params. */
    fun titleWithParams(name: String): String = if (params.isEmpty()) name else params.joinToString(",", "$name(", ")")

    /** Transparency of the lines in percent: 0 opaque, 100 invisible. */
    open fun setTransparent(percent: Int) {
        transparent = percent.coerceIn(0, 100)
        linePaints.forEach { it.color = withTransparency(it.color) }
    }

    fun withTransparency(color: Int): Int =
        Color.argb(255 * (100 - transparent) / 100, Color.red(color), Color.green(color), Color.blue(color))

    fun setValueFormatter(formatter: ValueFormatter?) {
        valueFormatter = formatter
    }

    override fun getValueFormatter(): ValueFormatter? = valueFormatter

    /** Legend height when the layer wraps its legend over rows; 0 when it does not. */
    open fun getHeight(): Int = 0

    open fun getLabelHeight(): Int = legendHeight

    override fun getTextHeight(): Int = maxOf(getHeight(), getLabelHeight())

    override fun getMaxValue(point: Any, index: Int): Float {
        val values = (point as? CandleEntity)?.let { lineValues(it) } ?: return Float.NaN
        return values.filter { !it.isNaN() }.maxOrNull() ?: Float.NaN
    }

    override fun getMinValue(point: Any, index: Int): Float {
        val values = (point as? CandleEntity)?.let { lineValues(it) } ?: return Float.NaN
        return values.filter { !it.isNaN() }.minOrNull() ?: Float.NaN
    }

    /** y of a value in this layer's pane. */
    fun getY(view: ChartView, value: Float): Float =
        if (isMainPane()) view.getMainY(value) else rect.top + valueHeight + (maxValue - value) * scaleY

    /** The value at a y inside this child pane. */
    fun getValueByY(y: Float): Float = maxValue - (y - rect.top - valueHeight) / scaleY

    override fun drawBackground(canvas: Canvas, view: ChartView) {
        (view as? BaseKChartView)?.let { valueHeight = it.valueHeight }
    }

    override fun drawTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        drawItem(lastPoint, curPoint, lastX, curX, canvas, view, position, isLast)
    }

    /** Per-item drawing in item space, e.g. bars. */
    open fun drawItem(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
    }

    override fun drawSimpleTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int) {
        drawLine(lastPoint, curPoint, lastX, curX, canvas, view, position, false)
    }

    /** Draws one segment per line between two neighbouring items. */
    open fun drawLine(lastPoint: Any?, curPoint: Any?, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        drawSegment(lastPoint, curPoint, lastX, curX, canvas, view, position, isLast)
    }

    open fun drawSegment(lastPoint: Any?, curPoint: Any?, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        val last = lastPoint as? CandleEntity ?: return
        val cur = curPoint as? CandleEntity ?: return
        val lastValues = lineValues(last)
        val curValues = lineValues(cur)
        for (i in linePaints.indices) {
            val a = lastValues.getOrNull(i) ?: continue
            val b = curValues.getOrNull(i) ?: continue
            if (a.isNaN() || b.isNaN()) continue
            canvas.drawLine(lastX, getY(view, a), curX, getY(view, b), linePaints[i])
        }
    }

    override fun drawForeground(canvas: Canvas, view: ChartView) {
    }

    override fun drawOverlay(canvas: Canvas, view: ChartView) {
        offset = view.getStartIndex() - 1
        drawBollLines(canvas, view)
        drawMaLines(canvas, view)
        drawSeries(canvas, view)
    }

    open fun drawBollLines(canvas: Canvas, view: ChartView) {
    }

    open fun drawMaLines(canvas: Canvas, view: ChartView) {
    }

    /** Draws the lines given by lineValues through the visible points, leaving gaps at NaN values. */
    fun drawSeries(canvas: Canvas, view: ChartView) {
        val points = view.getPointList()
        if (points.size < 2 || linePaints.isEmpty()) return
        if (seriesBuffers.size != linePaints.size) seriesBuffers = arrayOfNulls(linePaints.size)
        val counts = IntArray(linePaints.size)
        val size = points.size * 4
        for (j in linePaints.indices) {
            if (seriesBuffers[j]?.size != size) seriesBuffers[j] = FloatArray(size)
        }
        for (m in 1 until points.size) {
            val pre = points[m - 1]
            val cur = points[m]
            val preItem = pre.getValue<Any?>() as? CandleEntity ?: continue
            val curItem = cur.getValue<Any?>() as? CandleEntity ?: continue
            val preX = pre.getX() as? Float ?: continue
            val curX = cur.getX() as? Float ?: continue
            val preValues = lineValues(preItem)
            val curValues = lineValues(curItem)
            for (j in linePaints.indices) {
                val a = preValues.getOrNull(j) ?: continue
                val b = curValues.getOrNull(j) ?: continue
                if (a.isNaN() || b.isNaN()) continue
                val pts = seriesBuffers[j]!!
                var idx = counts[j]
                pts[idx++] = preX
                pts[idx++] = getY(view, a)
                pts[idx++] = curX
                pts[idx++] = getY(view, b)
                counts[j] = idx
            }
        }
        for (j in linePaints.indices) {
            if (counts[j] > 0) canvas.drawLines(seriesBuffers[j]!!, 0, counts[j], linePaints[j])
        }
    }

    override fun drawText(canvas: Canvas, view: ChartView, position: Int, x: Float, y: Float) {
        drawIndicatorText(canvas, view, position, x, y)
    }

    open fun drawIndicatorText(canvas: Canvas, view: ChartView, position: Int, x: Float, y: Float) {
        drawLabels(canvas, view, position, x, y)
    }

    /** The legend: the title, then "label:value" of each line in its colour; "--" where there is no value. */
    open fun drawLabels(canvas: Canvas, view: ChartView, position: Int, x: Float, y: Float) {
        val item = view.getItem(position) as? CandleEntity ?: return
        var left = x + ChartConfig.labelPadding
        val title = title(item)
        if (title.isNotEmpty()) {
            canvas.drawText(title, left, y, legendPaint)
            left += legendPaint.measureText(title) + ChartConfig.labelGap
        }
        val values = lineValues(item)
        val labels = lineLabels()
        for (i in linePaints.indices) {
            val value = values.getOrNull(i)
            val text = labels.getOrElse(i) { "" } + ":" + if (value == null || value.isNaN()) "--" else format(view, value)
            val paint = linePaints[i]
            paint.getTextBounds(text, 0, text.length, legendBounds)
            canvas.drawText(text, left, y, paint)
            left += paint.measureText(text) + ChartConfig.labelGap
        }
        legendHeight = legendBounds.height()
    }

    fun format(view: ChartView, value: Float): String = valueFormatter?.format(value) ?: view.formatValue(value)

    override fun onDetachedFromWindow() {
        seriesBuffers = arrayOfNulls(0)
    }

    /** A stroke paint for one line, sized from the chart's dimensions. */
    fun newLinePaint(context: Context, color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        strokeWidth = context.resources.getDimension(R.dimen.chart_line_width)
        strokeCap = Paint.Cap.ROUND
        textSize = context.resources.getDimension(R.dimen.chart_zhibiao_text_size)
    }

    /** Sets up the legend paint and one line paint per colour. */
    fun initPaints(context: Context, colors: List<Int>) {
        legendPaint.textSize = context.resources.getDimension(R.dimen.chart_zhibiao_text_size)
        legendPaint.color = Color.WHITE
        lineWidth = context.resources.getDimension(R.dimen.chart_line_width)
        linePaints.clear()
        colors.forEach { linePaints.add(newLinePaint(context, it)) }
    }

    /** Width of one candle on screen. */
    fun itemWidth(view: ChartView): Float {
        val chart = view as? BaseKChartView
        return (drawConfig?.candleWidth ?: chart?.candleWidthCfg ?: 0f) * (chart?.getmScaleX() ?: 1f)
    }
}
