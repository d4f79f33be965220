package unnamed

/**
 * The ids of the k-line chart's display settings as the chart page reads them: the k-line style,
 * the colour style and the summary (tips) style shown while a candle is picked.
 */
object ChartStyleConfig {

    /** The summary styles: 20 compact, 21 standard (the default), 22 full. */
    private const val DEFAULT_TIPS_STYLE = 21

    @JvmStatic
    fun getCandleStyleId(): Int = ChartSettings.candleStyleKey

    @JvmStatic
    fun getBarStyleId(): Int = ChartSettings.barStyleKey

    @JvmStatic
    fun getLineStyleId(): Int = ChartSettings.lineStyleKey

    @JvmStatic
    fun getDefaultKLineStyle(): Int = ChartSettings.defaultKlineStyle

    @JvmStatic
    fun getDefaultColorStyle(): Int = ChartSettings.defaultColorStyle

    @JvmStatic
    fun getDefaultTipsStyle(): Int = DEFAULT_TIPS_STYLE
}
