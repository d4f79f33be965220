/*
 * Marks the parabolic SAR as a filled dot for each visible candle on the main price pane, using
 * one paint. The label shows the parameters once setParamValues has supplied them.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** Draws the parabolic SAR as a dot under or over each visible candle of the price pane. */
class SARMainView(context: Context) : BaseChartRenderer() {
    /** Acceleration step and maximum, e.g. [0.02, 0.2]. */
    private var paramValues: List<Float> = emptyList()

    init {
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1)))
        // FILL makes drawOverlay draw solid dots instead of rings.
        linePaints[0].style = Paint.Style.FILL
    }

    override fun isMainPane(): Boolean = true

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getSar())

    override fun lineLabels(): List<String> =
        listOf(if (paramValues.isEmpty()) "SAR" else paramValues.joinToString(",", "SAR(", ")"))

    fun setParamValues(values: List<Float>) {
        paramValues = values
    }

    fun setColor(color: Int) {
        setPaintColor(0, color)
    }

    override fun drawOverlay(canvas: Canvas, view: ChartView) {
        // The radius is a quarter of a candle's width but never below the line width. For example,
        // a width of 8 gives 2, which is raised to 3 if lineWidth is 3.
        val radius = maxOf(itemWidth(view) / 4f, lineWidth)
        for (point in view.getPointList()) {
            val item = point.getValue<Any?>() as? CandleEntity ?: continue
            val x = point.getX() as? Float ?: continue
            val sar = item.getSar()
            // Candles that have no SAR value yet (NaN) get no dot.
            if (sar.isNaN()) continue
            canvas.drawCircle(x, view.getMainY(sar), radius, linePaints[0])
        }
    }
}
