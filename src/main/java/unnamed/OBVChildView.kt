/*
 * Renders the OBV chart pane. For each candle it supplies OBV and then its moving average to
 * BaseChartRenderer, with labels in the same order. That order is why setObvColor changes paint 0
 * and setMaObvColor changes paint 1.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** The OBV pane: on-balance volume and its moving average. */
class OBVChildView(context: Context) : BaseChartRenderer() {

    init {
        initPaints(context, listOf(R.color.kchartlib_ma1, R.color.kchartlib_ma2).map { ContextCompat.getColor(context, it) })
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getOBV(), item.getMaOBV())

    override fun lineLabels(): List<String> = listOf("OBV", titleWithParams("MAOBV"))

    fun setObvColor(color: Int) {
        setPaintColor(0, color)
    }

    fun setMaObvColor(color: Int) {
        setPaintColor(1, color)
    }
}
