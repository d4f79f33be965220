package cn.com.torrovo.history.viewmodel

/**
 * Which explanation dialog of the position details page is asked for.
 */
data class BottomDialogState(
    val chargeDialog: Boolean = false,
    val reasonDialog: Boolean = false,
)
