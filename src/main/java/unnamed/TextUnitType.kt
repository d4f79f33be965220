package unnamed

/**
 * The unit of a [TextUnit]: none, scaled pixels or ems.
 */
enum class TextUnitType {
    Unspecified,
    Sp,
    Em,
}
