package unnamed

/**
 * One row of a history list; title is its text.
 */
data class HistoryItem(
    val title: String? = null,
)
