package unnamed

import android.content.Context
import cn.com.torrovo.R

/**
 * The choices of the chart settings screen and their stored values: k-line styles (the values of
 * [ChartSettings]), colour styles (10, 11) and summary styles (20 compact, 21 standard, 22 full).
 * The groups use distinct values, so a value alone tells which setting it belongs to.
 */
object ChartSettingHelper {

    @JvmStatic
    fun firstKlineStyle(): Int = ChartSettings.lineStyleKey

    /** Candles: the style shown while none is stored. */
    @JvmStatic
    fun secondKlineStyle(): Int = ChartSettings.candleStyleKey

    @JvmStatic
    fun thirdKlineStyle(): Int = ChartSettings.barStyleKey

    @JvmStatic
    fun fourthKlineStyle(): Int = ChartSettings.areaStyleKey

    /** Rises green, falls red (the default). */
    @JvmStatic
    fun firstChartStyle(): Int = ChartSettings.defaultColorStyle

    @JvmStatic
    fun secondChartStyle(): Int = ChartSettings.defaultColorStyle + 1

    @JvmStatic
    fun firstKlineAbstract(): Int = TipsStyleRegistry.compactStyle()

    /** Standard: the summary shown while none is stored. */
    @JvmStatic
    fun secondKlineAbstract(): Int = ChartStyleConfig.getDefaultTipsStyle()

    @JvmStatic
    fun thirdKlineAbstract(): Int = TipsStyleRegistry.fullStyle()

    /** The name of the choice with the stored [value]; empty for a value of no group. */
    @JvmStatic
    fun getSettingName(context: Context, value: Int): String {
        val res = when (value) {
            firstKlineStyle() -> R.string.line
            secondKlineStyle() -> R.string.candles
            thirdKlineStyle() -> R.string.bars
            fourthKlineStyle() -> R.string.area
            firstChartStyle() -> R.string.chart_color_green_rise_red_fall
            secondChartStyle() -> R.string.chart_color_red_rise_green_fall
            firstKlineAbstract() -> R.string.chart_abstract_compact
            secondKlineAbstract() -> R.string.standard
            thirdKlineAbstract() -> R.string.chart_abstract_full
            else -> return ""
        }
        return context.getString(res)
    }

    private fun options(context: Context, values: List<Int>): List<IndexedPoint> =
        values.map { IndexedPoint(getSettingName(context, it), it) }

    @JvmStatic
    fun getKlineStyleList(context: Context): List<IndexedPoint> =
        options(context, listOf(firstKlineStyle(), secondKlineStyle(), thirdKlineStyle(), fourthKlineStyle()))

    @JvmStatic
    fun getChartStyleList(context: Context): List<IndexedPoint> =
        options(context, listOf(firstChartStyle(), secondChartStyle()))

    @JvmStatic
    fun getKlineAbstractList(context: Context): List<IndexedPoint> =
        options(context, listOf(firstKlineAbstract(), secondKlineAbstract(), thirdKlineAbstract()))

    /** Whether [value] is the stored choice of its setting. */
    @JvmStatic
    fun isSelected(value: Int): Boolean {
        SpStorage.ensureInit()
        return when (value) {
            firstKlineStyle(), secondKlineStyle(), thirdKlineStyle(), fourthKlineStyle() ->
                getSpValue("chart_setting_kline_style", secondKlineStyle()) == value
            firstChartStyle(), secondChartStyle() ->
                getSpValue("chart_setting_style", firstChartStyle()) == value
            firstKlineAbstract(), secondKlineAbstract(), thirdKlineAbstract() ->
                getSpValue("chart_setting_kline_abstract", secondKlineAbstract()) == value
            else -> false
        }
    }
}
