package unnamed

/**
 * The style of one drawing on the k-line chart: colour, alpha (0 to 255), line width in px, line
 * style code, whether it is locked against edits, and its tool's kind.
 */
data class DrawRecord(
    var color: Int = 0,
    var alpha: Int = 255,
    var width: Int = 0,
    var style: Int = 0,
    var locked: Boolean = false,
    var kind: String = "",
)
