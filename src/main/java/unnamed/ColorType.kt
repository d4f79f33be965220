package unnamed

/** What a colour picked in the drawing toolbar's colour popup applies to: a drawing's line or its fill. */
enum class ColorType {
    LINE,
    FILL
}
