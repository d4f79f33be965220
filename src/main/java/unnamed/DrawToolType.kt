package unnamed

/**
 * The k-line drawing tools. kind is what a stored drawing keeps to name its tool (the lineType
 * column), label the tool's name as the drawing steps report it.
 */
enum class DrawToolType(val kind: String, val label: String) {
    TrendLine("trend_line", "Trend line"),
    ExtendTrendLine("extend_trend_line", "Extended trend line"),
    Ray("ray", "Ray"),
    HorizontalStraightLine("horizontal_straight_line", "Horizontal line"),
    VerticalSegment("vertical_segment", "Vertical line"),
    ParallelLine("parallel_line", "Parallel channel"),
    PriceLine("price_line", "Price line"),
    ThreeWaves("three_waves", "Three waves"),
    FiveWaves("five_waves", "Five waves"),
    Rect("rect", "Rectangle"),
    Fibonacci("fibonacci", "Fibonacci retracement"),
    Bezier("bezier", "Curve"),
    Highlighter("highlighter", "Highlighter");

    companion object {
        /**
         * The tool a stored kind names; an unknown kind gives a trend line.
         */
        fun fromCode(kind: String?): DrawToolType = entries.firstOrNull { it.kind == kind } ?: TrendLine
    }
}
