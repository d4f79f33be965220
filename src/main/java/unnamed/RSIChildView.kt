/*
 * Feeds the base renderer one RSI value per configured period from each candle, labelled by
 * period, and colors the lines with three chart colors in order.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** The RSI pane: one RSI line per period. */
class RSIChildView(context: Context) : BaseChartRenderer() {

    init {
        initPaints(context, listOf(R.color.kchartlib_ma1, R.color.kchartlib_ma2, R.color.kchartlib_ma3).map { ContextCompat.getColor(context, it) })
    }

    override fun lineValues(item: CandleEntity): List<Float> = item.getRSIList()

    override fun lineLabels(): List<String> = params.map { "RSI$it" }
}
