package unnamed

/**
 * The steps of the history positions page: the request under way, and how the last one ended.
 */
enum class PositionStatus {
    INIT_REQUESTING,
    INIT_ERROR,
    REFRESH_REQUESTING,
    REFRESH_SUCCESS,
    NO_DATA,
    LOAD_REQUESTING_NEXT_PAGE,
    LOAD_NEXT_PAGE_SUCCESS,
    LOAD_NEXT_PAGE_NO_DATA,
    LOAD_NEXT_PAGE_ERROR,
    SYMBOL_FILTER_REQUESTING,
    DATE_FILTER_REQUESTING,
}
