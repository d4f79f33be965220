/*
 * Hands the base renderer one line, each item's CCI, drawn with the first paint, whose color
 * setLineColor replaces.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.myapplication.R

/** The CCI pane: the commodity channel index line. */
class CCIChildView(context: Context) : BaseChartRenderer() {

    init {
        initPaints(context, listOf(ContextCompat.getColor(context, R.color.kchartlib_ma1)))
    }

    override fun lineValues(item: CandleEntity): List<Float> = listOf(item.getCCI())

    override fun lineLabels(): List<String> = listOf(titleWithParams("CCI"))

    fun setLineColor(color: Int) {
        // Index 0 is the only paint set up in init.
        setPaintColor(0, color)
    }
}
