package unnamed

/** The line widths that indicator settings offer, in dp. */
enum class LineWidth(val dp: Float) {
    THIN(1f),
    MEDIUM(1.5f),
    THICK(2f)
}
