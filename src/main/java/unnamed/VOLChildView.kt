package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/**
 * The volume pane: a bar per item, in the rise colour when the item closed at or above its open
 * and the fall colour otherwise, with the moving averages of the volume as lines.
 */
class VOLChildView(context: Context) : BaseChartRenderer() {
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var primaryTrendColor = ContextCompat.getColor(context, R.color.chart_green)
    private var secondaryTrendColor = ContextCompat.getColor(context, R.color.chart_red)

    init {
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1), ContextCompat.getColor(context, R.color.kchartlib_ma2)))
    }

    override fun lineValues(item: CandleEntity): List<Float> = item.getVOLList()

    override fun lineLabels(): List<String> = params.map { "MA$it" }

    override fun title(item: CandleEntity): String = "VOL:" + format(item.getVOL())

    override fun getMaxValue(point: Any, index: Int): Float {
        val item = point as? CandleEntity ?: return Float.NaN
        val lines = super.getMaxValue(point, index)
        return if (lines.isNaN()) item.getVOL() else maxOf(lines, item.getVOL())
    }

    /** Bars grow from 0. */
    override fun getMinValue(point: Any, index: Int): Float = 0f

    override fun drawItem(lastPoint: CandleEntity, curPoint: CandleEntity, lastX: Float, curX: Float, canvas: Canvas, view: ChartView, position: Int, isLast: Boolean) {
        val half = (drawConfig?.candleWidth ?: lineWidth) / 2f
        barPaint.color = withTransparency(if (curPoint.getClosePrice() >= curPoint.getOpenPrice()) primaryTrendColor else secondaryTrendColor)
        val top = getY(view, curPoint.getVOL())
        val bottom = getY(view, 0f)
        canvas.drawRect(curX - half, minOf(top, bottom - 1f), curX + half, bottom, barPaint)
    }

    fun setPrimaryTrendColor(color: Int) {
        primaryTrendColor = color
    }

    fun setSecondaryTrendColor(color: Int) {
        secondaryTrendColor = color
    }

    /** Volumes are whole numbers or the chart's digits. */
    private fun format(value: Float): String = NumberFormatUtil.format(value.toDouble(), 0, false, "--")
}
