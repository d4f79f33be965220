package unnamed

/**
 * How a tab bar marks its selected tab: a line under the tab, a line as wide as the tab's text,
 * the text alone, or the text drawn larger.
 */
enum class IndicatorStyle {
    LINE_INDICATOR,
    WRAP_INDICATOR,
    TEXT,
    TEXT_SCALE
}
