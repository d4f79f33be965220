package unnamed

/**
 * A point of a chart line: its x position, the item drawn there, and whether it belongs to the
 * last (still moving) bar. Setting lists use it as a label position and the value it stands for.
 */
class IndexedPoint @JvmOverloads constructor(
    private val position: Any?,
    private val item: Any?,
    val isLast: Boolean = false
) {
    fun getX(): Any? = position

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(): T = item as T
}
