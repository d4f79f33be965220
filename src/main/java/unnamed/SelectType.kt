package unnamed

/**
 * The level that a residence picker page lists: countries, then their provinces (states), then their
 * cities (suburbs). [type] is the level's number that the list adapters take.
 */
enum class SelectType(val type: Int) {
    SELECT_RESIDENCE(0),
    SELECT_PROVINCE(1),
    SELECT_CITY(2)
}
