/*
 * Draws the MACD sub-pane on top of BaseChartRenderer. lineValues and lineLabels pass the DIF and
 * DEA series to the base class, while drawItem draws one histogram bar per item. The vertical
 * range comes from getMaxValue and getMinValue, which take all three values into account, so bars
 * and lines share one scale. The bar colours are read on every bar, so the setters take effect on
 * the next frame.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/**
 * The MACD pane: the histogram MACD = 2 * (DIF - DEA) as bars from zero (rise colour above, fall
 * colour below) with the DIF and DEA lines.
 */
class MACDChildView(context: Context) : BaseChartRenderer() {
    /**
     * One paint is reused for every bar, and only its colour changes per item.
     */
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var primaryTrendColor = ContextCompat.getColor(context, R.color.chart_green)
    private var secondaryTrendColor = ContextCompat.getColor(context, R.color.chart_red)

    init {
        // The colours follow the order of lineValues, so paint 0 is DIF and paint 1 is DEA.
        // setDiffColor and setDeaColor rely on this order.
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1), ContextCompat.getColor(context, R.color.kchartlib_ma2)))
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getDif(), item.getDea())

    override fun lineLabels(): List<String> = listOf("DIF", "DEA")

    override fun title(item: CandleEntity): String =
        titleWithParams("MACD") + " MACD:" + if (item.getMacd().isNaN()) "--" else NumberFormatUtil.format(item.getMacd().toDouble(), 4, false, "--")

    override fun getMaxValue(point: Any, index: Int): Float {
        val item = point as? CandleEntity ?: return Float.NaN
        // NaN values are dropped before taking the maximum, so one missing series does not hide
        // the others. For example, DIF 0.5, DEA NaN and MACD -0.2 give 0.5. If all three are NaN,
        // the result is NaN.
        return listOf(item.getDif(), item.getDea(), item.getMacd()).filter { !it.isNaN() }.maxOrNull() ?: Float.NaN
    }

    override fun getMinValue(point: Any, index: Int): Float {
        val item = point as? CandleEntity ?: return Float.NaN
        return listOf(item.getDif(), item.getDea(), item.getMacd()).filter { !it.isNaN() }.minOrNull() ?: Float.NaN
    }

    override fun drawItem(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        val macd = curPoint.getMacd()
        if (macd.isNaN()) return
        // The bar spans half a candle width on each side of curX. Without a drawConfig, lineWidth
        // is used instead.
        val half = (drawConfig?.candleWidth ?: lineWidth) / 2f
        barPaint.color = withTransparency(if (macd >= 0) primaryTrendColor else secondaryTrendColor)
        val zero = getY(view, 0f)
        val y = getY(view, macd)
        // minOf and maxOf keep top above bottom whether the bar rises above the zero line or hangs
        // below it for a negative MACD.
        canvas.drawRect(curX - half, minOf(y, zero), curX + half, maxOf(y, zero), barPaint)
    }

    fun setDiffColor(color: Int) {
        setPaintColor(0, color)
    }

    fun setDeaColor(color: Int) {
        setPaintColor(1, color)
    }

    fun setPrimaryTrendColor(color: Int) {
        primaryTrendColor = color
    }

    fun setSecondaryTrendColor(color: Int) {
        secondaryTrendColor = color
    }
}
