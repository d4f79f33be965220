package unnamed

/**
 * Whether an expandable text is open or folded.
 */
enum class ExpandStatus {
    STATUS_EXPAND,
    STATUS_CONTRACT,
}
