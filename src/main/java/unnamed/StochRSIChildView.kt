/*
 * Draws the stochastic RSI pane as two lines, K and D, on top of BaseChartRenderer.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** The stochastic RSI pane: the K and D lines. */
class StochRSIChildView(context: Context) : BaseChartRenderer() {

    init {
        // Paint index 0 is K and index 1 is D, matching the order in lineValues and lineLabels.
        initPaints(context, listOf(R.color.kchartlib_ma1, R.color.kchartlib_ma2).map { ContextCompat.getColor(context, it) })
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getStochRSIK(), item.getStochRSID())

    override fun lineLabels(): List<String> = listOf("K", "D")

    override fun title(item: CandleEntity): String = titleWithParams("StochRSI")

    /**
     * The index here must stay in step with K's place in lineValues.
     */
    fun setKColor(color: Int) {
        setPaintColor(0, color)
    }

    fun setDColor(color: Int) {
        setPaintColor(1, color)
    }
}
