package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.ContextCompat
import com.example.myapplication.R
import com.github.zaldavex.kchartlib.chart.BaseKChartView

/**
 * The price layer of the k-line chart: candles, OHLC bars or a close line (with a gradient area
 * in time-share mode and the area style), the legend of the selected item, and the markers of
 * the highest and lowest price in view.
 */
class ExtremePriceDraw(context: Context) : BaseChartRenderer() {
    private val candlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.chart_line_width)
        strokeJoin = Paint.Join.ROUND
    }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val maxMinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.resources.getDimension(R.dimen.chart_zhibiao_text_size)
        strokeWidth = context.resources.getDimension(R.dimen.chart_line_width)
    }
    private val linePath = Path()
    private val areaPath = Path()
    private var firstX = Float.NaN
    private var lastLineX = 0f
    private var primaryTrendColor = ContextCompat.getColor(context, R.color.chart_green)
    private var secondaryTrendColor = ContextCompat.getColor(context, R.color.chart_red)
    private var klineStyle: KLineStyle? = null
    /** 1: time-share line; 2: k-line in the chosen style. */
    private var mainType = 2

    init {
        legendPaint.textSize = context.resources.getDimension(R.dimen.chart_zhibiao_text_size)
        legendPaint.color = Color.WHITE
        linePaint.color = ContextCompat.getColor(context, R.color.kchartlib_ma3)
        maxMinPaint.color = ContextCompat.getColor(context, R.color.chart_text)
    }

    override fun isMainPane(): Boolean = true

    /** Whether the price is drawn as a line (time-share mode or a line or area style). */
    fun isLineStyle(): Boolean =
        mainType == 1 || klineStyle is TimeKLineStyle || klineStyle is LineKLineStyle || klineStyle is AreaKLineStyle

    private fun isAreaStyle(): Boolean = mainType == 1 || klineStyle is AreaKLineStyle

    private fun isBarStyle(): Boolean = klineStyle is BarKLineStyle || klineStyle is AmericanKLineStyle

    /** How far right of the line's last point the price lines start: past the line's end cap. */
    fun getLineOffset(): Float = linePaint.strokeWidth * 2

    override fun getMaxValue(point: Any, index: Int): Float {
        val item = point as? CandleItem ?: return Float.NaN
        return if (isLineStyle()) item.getClosePrice() else item.getHighPrice()
    }

    override fun getMinValue(point: Any, index: Int): Float {
        val item = point as? CandleItem ?: return Float.NaN
        return if (isLineStyle()) item.getClosePrice() else item.getLowPrice()
    }

    override fun drawBackground(canvas: Canvas, view: ChartView) {
        super.drawBackground(canvas, view)
        linePath.reset()
        areaPath.reset()
        firstX = Float.NaN
    }

    override fun drawTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        if (isLineStyle()) {
            addLinePoint(lastPoint, curPoint, lastX, curX, view)
            return
        }
        val rise = curPoint.getClosePrice() >= curPoint.getOpenPrice()
        candlePaint.color = if (rise) primaryTrendColor else secondaryTrendColor
        val half = (drawConfig?.candleWidth ?: 0f) / 2f
        val high = view.getMainY(curPoint.getHighPrice())
        val low = view.getMainY(curPoint.getLowPrice())
        val open = view.getMainY(curPoint.getOpenPrice())
        val close = view.getMainY(curPoint.getClosePrice())
        val stroke = maxOf(1f, drawConfig?.lineWidth ?: 1f)
        if (isBarStyle()) {
            // OHLC bar: the high-low range with the open to the left and the close to the right.
            canvas.drawRect(curX - stroke / 2, high, curX + stroke / 2, low, candlePaint)
            canvas.drawRect(curX - half, open - stroke / 2, curX, open + stroke / 2, candlePaint)
            canvas.drawRect(curX, close - stroke / 2, curX + half, close + stroke / 2, candlePaint)
        } else {
            canvas.drawRect(curX - stroke / 2, high, curX + stroke / 2, low, candlePaint)
            canvas.drawRect(curX - half, minOf(open, close), curX + half, maxOf(maxOf(open, close), minOf(open, close) + stroke), candlePaint)
        }
    }

    override fun drawSimpleTranslated(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int) {
        drawTranslated(lastPoint, curPoint, lastX, curX, canvas, view, position, false)
    }

    private fun addLinePoint(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, view: ChartView) {
        if (firstX.isNaN()) {
            firstX = lastX
            linePath.moveTo(lastX, view.getMainY(lastPoint.getClosePrice()))
            areaPath.moveTo(lastX, view.getMainY(lastPoint.getClosePrice()))
        }
        val y = view.getMainY(curPoint.getClosePrice())
        linePath.lineTo(curX, y)
        areaPath.lineTo(curX, y)
        lastLineX = curX
    }

    override fun drawForeground(canvas: Canvas, view: ChartView) {
        if (!isLineStyle() || firstX.isNaN()) return
        if (isAreaStyle()) {
            val bottom = (view as? BaseKChartView)?.getMainRect()?.bottom?.toFloat()
            if (bottom != null) {
                areaPath.lineTo(lastLineX, bottom)
                areaPath.lineTo(firstX, bottom)
                areaPath.close()
                view.drawGradientPath(canvas, areaPaint, areaPath)
            }
        }
        canvas.drawPath(linePath, linePaint)
    }

    /** The legend: open, high, low and close of the item. */
    override fun drawLabels(canvas: Canvas, view: ChartView, position: Int, x: Float, y: Float) {
        val item = view.getItem(position) as? CandleEntity ?: return
        val text = "O:" + view.formatValue(item.getOpenPrice()) + "  H:" + view.formatValue(item.getHighPrice()) +
            "  L:" + view.formatValue(item.getLowPrice()) + "  C:" + view.formatValue(item.getClosePrice())
        canvas.drawText(text, x + ChartConfig.labelPadding, y, legendPaint)
    }

    /**
     * Marks the highest price at (startX, startY) and the lowest at (stopX, stopY) with a short
     * line and the price, drawn toward the middle of the chart so the text stays inside it.
     */
    fun drawMaxMinPrice(canvas: Canvas, chartWidth: Int, startX: Float, startY: Float, stopX: Float, stopY: Float, maxText: String, minText: String) {
        drawExtreme(canvas, chartWidth, startX, startY, maxText)
        drawExtreme(canvas, chartWidth, stopX, stopY, minText)
    }

    private fun drawExtreme(canvas: Canvas, chartWidth: Int, x: Float, y: Float, text: String) {
        val length = ChartConfig.labelGap * 2
        val textWidth = maxMinPaint.measureText(text)
        val metrics = maxMinPaint.fontMetrics
        val baseline = y - (metrics.ascent + metrics.descent) / 2
        if (x < chartWidth / 2f) {
            canvas.drawLine(x, y, x + length, y, maxMinPaint)
            canvas.drawText(text, x + length + ChartConfig.labelPadding, baseline, maxMinPaint)
        } else {
            canvas.drawLine(x - length, y, x, y, maxMinPaint)
            canvas.drawText(text, x - length - ChartConfig.labelPadding - textWidth, baseline, maxMinPaint)
        }
    }

    fun setKlineStyle(style: KLineStyle?) {
        klineStyle = style
    }

    fun setMainType(type: Int) {
        mainType = type
    }

    fun setMaxMinTextColor(color: Int) {
        maxMinPaint.color = color
    }

    /** Colour of the time-share and line-style price line. */
    fun setMinuteWhiteColor(color: Int) {
        linePaint.color = color
    }

    fun setPrimaryTrendColor(color: Int) {
        primaryTrendColor = color
    }

    fun setSecondaryTrendColor(color: Int) {
        secondaryTrendColor = color
    }
}
