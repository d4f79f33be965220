package unnamed

/**
 * The summary (tips) styles of the k-line chart, shown while a candle is picked: 20 compact,
 * 21 standard (ChartStyleConfig.getDefaultTipsStyle()), 22 full.
 */
object TipsStyleRegistry {

    @JvmStatic
    fun compactStyle(): Int = 20

    @JvmStatic
    fun fullStyle(): Int = 22
}
