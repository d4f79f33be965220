package unnamed

/**
 * Which explanation dialog of the history positions page is asked for.
 */
data class DialogShowStatus(
    val pnlDialogShow: Boolean = false,
    val netPnlDialogShow: Boolean = false,
    val chargesDialogShow: Boolean = false,
)
