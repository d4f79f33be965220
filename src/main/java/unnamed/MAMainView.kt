package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** Draws the moving averages of the close over the price pane, one line per MA period. */
class MAMainView(context: Context) : BaseChartRenderer() {

    init {
        initPaints(context, listOf(R.color.kchartlib_ma1, R.color.kchartlib_ma2, R.color.kchartlib_ma3, R.color.kchartlib_ma4, R.color.kchartlib_ma5)
            .map { ContextCompat.getColor(context, it) })
    }

    override fun isMainPane(): Boolean = true

    override fun lineValues(item: CandleEntity): List<Float> = item.getMAs()

    override fun lineLabels(): List<String> = params.map { "MA$it" }
}
