package unnamed

/**
 * 列表的安全取值（见 [ListUtils]）
 */
object ListUtil {

    /** The element at [index], or null when the list is null or too short. */
    @JvmStatic
    fun <T> getItem(list: List<T>?, index: Int): T? = ListUtils.getOrNull(list, index)

    @JvmStatic
    fun <T> getItemAt(list: List<T>?, index: Int): T? = ListUtils.getOrNull(list, index)

    /** A mutable copy of [list]; empty for null. */
    @JvmStatic
    fun <T> toMutableList(list: List<T>?): MutableList<T> = list?.toMutableList() ?: mutableListOf()
}
