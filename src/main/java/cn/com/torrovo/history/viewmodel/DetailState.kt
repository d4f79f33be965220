package cn.com.torrovo.history.viewmodel

/**
 * What the position details page shows: nothing loaded yet, no data, the details, or an error.
 */
enum class DetailState {
    Idle,
    Empty,
    Content,
    Error,
}
