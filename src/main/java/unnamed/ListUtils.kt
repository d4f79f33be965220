package unnamed

/**
 * Null-safe reads of lists that may be null or shorter than the index asked for, and an
 * in-place removal of repeated entries.
 */
object ListUtils {

    /** The element at [index], or null when [list] is null or has no such index. */
    @JvmStatic
    fun <T> getOrNull(list: List<T>?, index: Int): T? = list?.getOrNull(index)

    @JvmStatic
    fun <T> firstOrNull(list: List<T>?): T? = list?.firstOrNull()

    @JvmStatic
    fun <T> lastOrNull(list: List<T>?): T? = list?.lastOrNull()

    /** Removes later repeats of equal elements from [list], keeping the first of each in its place. */
    @JvmStatic
    fun <T> removeDuplicates(list: MutableList<T>?) {
        list ?: return
        val distinct = list.distinct()
        if (distinct.size == list.size) return
        list.clear()
        list.addAll(distinct)
    }
}
