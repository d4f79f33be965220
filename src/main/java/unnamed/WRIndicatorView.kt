package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/**
 * The Williams %R pane (0 to -100): the WR line over shaded overbought (0 to -20) and oversold
 * (-80 to -100) zones.
 */
class WRIndicatorView(context: Context) : BaseChartRenderer() {
    private val zonePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var zoneColor = ContextCompat.getColor(context, R.color.kchartlib_ma3)
    /** Transparency of the zones in percent. */
    private var zoneTransparent = 90

    init {
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1)))
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getWR())

    override fun lineLabels(): List<String> = listOf(titleWithParams("WR"))

    /** The pane always spans 0 to -100. */
    override fun getMaxValue(point: Any, index: Int): Float = 0f

    override fun getMinValue(point: Any, index: Int): Float = -100f

    override fun drawOverlay(canvas: Canvas, view: ChartView) {
        zonePaint.color = Color.argb(255 * (100 - zoneTransparent) / 100, Color.red(zoneColor), Color.green(zoneColor), Color.blue(zoneColor))
        val right = view.getChartWidth().toFloat()
        canvas.drawRect(0f, getY(view, 0f), right, getY(view, -20f), zonePaint)
        canvas.drawRect(0f, getY(view, -80f), right, getY(view, -100f), zonePaint)
        super.drawOverlay(canvas, view)
    }

    fun setLineColor(color: Int) {
        setPaintColor(0, color)
    }

    fun setBackgroundColor(color: Int) {
        zoneColor = color
    }

    fun setBackgroundTransparent(percent: Int) {
        zoneTransparent = percent.coerceIn(0, 100)
    }
}
