package unnamed

/** An indicator that the chart draws, main-pane (MainDrawType) or child-pane (ChildDrawType). */
interface ChartDrawType {
    val drawName: String

    /** The name that analytics events report for this indicator. */
    fun trackName(): String = drawName
}
