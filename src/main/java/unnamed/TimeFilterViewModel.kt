package unnamed

/**
 * What the date filter dialog reports to: the chosen range as ("yyyy-MM-dd HH:mm:ss" start, end)
 * and the name of the chosen preset ("1 week", …).
 */
interface TimeFilterViewModel {
    fun updateTimeFilter(time: Pair<String, String>, selectedTimeType: String)
}
