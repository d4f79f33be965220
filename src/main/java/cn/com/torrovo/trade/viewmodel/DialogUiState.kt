package cn.com.torrovo.trade.viewmodel

/**
 * What the symbol search dialog shows: nothing yet, the categories, the search, or it is closed.
 */
sealed class DialogUiState {
    object Idle : DialogUiState()
    object ShowCategory : DialogUiState()
    object ShowSearch : DialogUiState()
    object Hidden : DialogUiState()
}
