package unnamed

/**
 * The state of a list page that a view model hands to its screen: loading, empty, failed, or data
 * for a first load, a refresh or a further page (and whether more pages follow).
 */
sealed class UiState<out T> {

    object Loading : UiState<Nothing>()

    object Empty : UiState<Nothing>()

    data class Error<out T>(val message: String? = null, val data: T? = null) : UiState<T>()

    data class Success<out T>(val data: T?) : UiState<T>()

    /** The first page after a pull to refresh, more pages may follow. */
    data class Refresh<out T>(val data: T?) : UiState<T>()

    /** The first page after a refresh that found more pages. */
    data class RefreshSuccess<out T>(val data: T?) : UiState<T>()

    /** A further page, to be added after the rows shown. */
    data class LoadMore<out T>(val data: T?) : UiState<T>()

    /** A further page that was loaded. */
    data class LoadMoreSuccess<out T>(val data: T?) : UiState<T>()

    /** A further page, more may follow. */
    data class More<out T>(val data: T?) : UiState<T>()

    /** The last page: no more follow. */
    data class NoMore<out T>(val data: T?) : UiState<T>()

    /** The last page of data: loading more is switched off. */
    data class NoMoreData<out T>(val data: T?) : UiState<T>()
}
