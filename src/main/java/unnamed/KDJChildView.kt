/*
 * Supplies the KDJ pane's values, labels and title to BaseChartRenderer, three values per candle
 * in K, D, J order. Each colour setter changes the paint at that line's index.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** The KDJ pane: the K, D and J lines. */
class KDJChildView(context: Context) : BaseChartRenderer() {

    init {
        // The three colours are paired by position with the K, D and J entries of lineValues and
        // lineLabels, so reordering one list means reordering all of them.
        initPaints(context, listOf(R.color.kchartlib_ma1, R.color.kchartlib_ma2, R.color.kchartlib_ma3).map { ContextCompat.getColor(context, it) })
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getK(), item.getD(), item.getJ())

    override fun lineLabels(): List<String> = listOf("K", "D", "J")

    override fun title(item: CandleEntity): String = titleWithParams("KDJ")

    fun setKColor(color: Int) {
        setPaintColor(0, color)
    }

    fun setDColor(color: Int) {
        setPaintColor(1, color)
    }

    fun setJColor(color: Int) {
        setPaintColor(2, color)
    }
}
