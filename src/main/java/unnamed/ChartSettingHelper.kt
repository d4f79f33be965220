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
    fun lineKlineStyle(): Int = ChartSettings.lineStyleKey

    /** Candles: the style shown while none is stored. */
    @JvmStatic
    fun candleKlineStyle(): Int = ChartSettings.candleStyleKey

    @JvmStatic
    fun barKlineStyle(): Int = ChartSettings.barStyleKey

    @JvmStatic
    fun areaKlineStyle(): Int = ChartSettings.areaStyleKey

    /** Rises green, falls red (the default). */
    @JvmStatic
    fun greenRiseChartStyle(): Int = ChartSettings.defaultColorStyle

    @JvmStatic
    fun redRiseChartStyle(): Int = ChartSettings.defaultColorStyle + 1

    @JvmStatic
    fun compactKlineAbstract(): Int = TipsStyleRegistry.compactStyle()

    /** Standard: the summary shown while none is stored. */
    @JvmStatic
    fun standardKlineAbstract(): Int = ChartStyleConfig.getDefaultTipsStyle()

    @JvmStatic
    fun fullKlineAbstract(): Int = TipsStyleRegistry.fullStyle()

    /** The name of the choice with the stored [value]; empty for a value of no group. */
    @JvmStatic
    fun getSettingName(context: Context, value: Int): String {
        val res = when (value) {
            lineKlineStyle() -> R.string.line
            candleKlineStyle() -> R.string.candles
            barKlineStyle() -> R.string.bars
            areaKlineStyle() -> R.string.area
            greenRiseChartStyle() -> R.string.chart_color_green_rise_red_fall
            redRiseChartStyle() -> R.string.chart_color_red_rise_green_fall
            compactKlineAbstract() -> R.string.chart_abstract_compact
            standardKlineAbstract() -> R.string.standard
            fullKlineAbstract() -> R.string.chart_abstract_full
            else -> return ""
        }
        return context.getString(res)
    }

    private fun options(context: Context, values: List<Int>): List<IndexedPoint> =
        values.map { IndexedPoint(getSettingName(context, it), it) }

    @JvmStatic
    fun getKlineStyleList(context: Context): List<IndexedPoint> =
        options(context, listOf(lineKlineStyle(), candleKlineStyle(), barKlineStyle(), areaKlineStyle()))

    @JvmStatic
    fun getChartStyleList(context: Context): List<IndexedPoint> =
        options(context, listOf(greenRiseChartStyle(), redRiseChartStyle()))

    @JvmStatic
    fun getKlineAbstractList(context: Context): List<IndexedPoint> =
        options(context, listOf(compactKlineAbstract(), standardKlineAbstract(), fullKlineAbstract()))

    /** Whether [value] is the stored choice of its setting. */
    @JvmStatic
    fun isSelected(value: Int): Boolean {
        SpStorage.ensureInit()
        return when (value) {
            lineKlineStyle(), candleKlineStyle(), barKlineStyle(), areaKlineStyle() ->
                getSpValue("chart_setting_kline_style", candleKlineStyle()) == value
            greenRiseChartStyle(), redRiseChartStyle() ->
                getSpValue("chart_setting_style", greenRiseChartStyle()) == value
            compactKlineAbstract(), standardKlineAbstract(), fullKlineAbstract() ->
                getSpValue("chart_setting_kline_abstract", standardKlineAbstract()) == value
            else -> false
        }
    }
}
