package unnamed

import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData

/**
 * Orders product lists in place: the default order is the order in which the server lists the
 * products; the direction orders sort by the day's change, highest first ("down", sort type 1)
 * or lowest first ("up", sort type 2).
 */
object ProductSorter {

    @JvmStatic
    fun sortByDefault(list: MutableList<ShareProductData>) {
        val index = HashMap<String, Int>()
        ShareMarketManager.getProductList().forEachIndexed { i, product -> index.putIfAbsent(product.symbol, i) }
        val sorted = list.sortedBy { index[it.symbol] ?: Int.MAX_VALUE }
        list.clear()
        list.addAll(sorted)
    }

    /** [event] is "trade_sort_change_down" or "trade_sort_change_up"; null takes the stored sort type. */
    @JvmStatic
    fun sortByDirection(list: MutableList<ShareProductData>, event: String?) {
        val down = when (event) {
            "trade_sort_change_down" -> true
            "trade_sort_change_up" -> false
            else -> when (SpManager.getSortType()) {
                1 -> true
                2 -> false
                else -> return
            }
        }
        val sorted = if (down) list.sortedByDescending { it.rose } else list.sortedBy { it.rose }
        list.clear()
        list.addAll(sorted)
    }
}

object ProductSortHelper {
    @JvmStatic
    fun sortByDefault(list: MutableList<ShareProductData>) = ProductSorter.sortByDefault(list)

    @JvmStatic
    fun sortByType(list: MutableList<ShareProductData>, event: Any?) = ProductSorter.sortByDirection(list, event as? String)
}
