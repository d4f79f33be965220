package unnamed

/**
 * The k-line drawing tools. code is what a stored drawing keeps to name its tool.
 */
enum class DrawToolType(val code: Int) {
    TrendLine(1),
    ExtendTrendLine(2),
    Ray(3),
    HorizontalStraightLine(4),
    VerticalSegment(5),
    ParallelLine(6),
    PriceLine(7),
    ThreeWaves(8),
    FiveWaves(9),
    Rect(10),
    Fibonacci(11),
    Bezier(12),
    Highlighter(13);

    companion object {
        /**
         * The tool a stored code names; an unknown code gives a trend line.
         */
        fun fromCode(code: Int?): DrawToolType = entries.firstOrNull { it.code == code } ?: TrendLine
    }
}
