package unnamed

import android.content.Context
import android.content.res.Resources
import com.example.myapplication.R

/**
 * Drawing sizes that the chart shares with its price layer and child panes: candle width, line
 * width and legend text size, read from the chart's dimensions. The legend spacing is common to
 * every layer.
 */
class ChartConfig(context: Context) {
    @JvmField val candleWidth: Float = context.resources.getDimension(R.dimen.chart_candle_width)
    @JvmField val lineWidth: Float = context.resources.getDimension(R.dimen.chart_line_width)
    @JvmField val textSize: Float = context.resources.getDimension(R.dimen.chart_zhibiao_text_size)

    companion object {
        /** Space before the first legend entry. */
        @JvmField val labelPadding: Float = 4f * Resources.getSystem().displayMetrics.density

        /** Space between legend entries. */
        @JvmField val labelGap: Float = 6f * Resources.getSystem().displayMetrics.density
    }
}
