package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** Draws the BBI line (mean of four moving averages) over the price pane. */
class BBIMainView(context: Context) : BaseChartRenderer() {

    init {
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1)))
    }

    override fun isMainPane(): Boolean = true

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getBbi())

    override fun lineLabels(): List<String> = listOf(titleWithParams("BBI"))

    fun setColor(color: Int) {
        setPaintColor(0, color)
    }

    /** Colour of the legend text other than the line's own label. */
    fun setTextColor(color: Int) {
        legendPaint.color = color
    }
}
