package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.util.GsonUtil

/**
 * Copies of products for lists that diff their rows: a copy keeps the quote it had when it was
 * made, so a later tick of the shared product shows up as a change.
 */
object ShareProductCopier {

    @JvmStatic
    fun copy(product: ShareProductData): ShareProductData =
        GsonUtil.fromJson(GsonUtil.toJson(product), ShareProductData::class.java) ?: ShareProductData()

    @JvmStatic
    fun copy(items: List<SymbolItemBean>): List<SymbolItemBean> = items.map { it.deepCopy() }

    /** Tells [onScroll] whether [recyclerView] is being scrolled, and by how much it moved. */
    @JvmStatic
    fun attachScrollListener(recyclerView: RecyclerView, onScroll: (isScrolling: Boolean, dx: Int, dy: Int) -> Unit) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                onScroll(newState != RecyclerView.SCROLL_STATE_IDLE, 0, 0)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScroll(recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE, dx, dy)
            }
        })
    }
}

/**
 * Orders the symbols of a search category in place by the sort mode: 1 highest change first,
 * 2 lowest first, 0 leaves the order as it is; then runs [onSorted].
 */
object ScrollHelper {

    @JvmStatic
    @JvmOverloads
    fun scrollAt(mode: Int, list: MutableList<SymbolItemBean>, onSorted: (() -> Unit)? = null) {
        val sorted = when (mode) {
            1 -> list.sortedByDescending { it.product.rose }
            2 -> list.sortedBy { it.product.rose }
            else -> null
        }
        if (sorted != null) {
            list.clear()
            list.addAll(sorted)
        }
        onSorted?.invoke()
    }
}

/** Reports a tap on a symbol of the symbol search: the text searched, the symbol, its category and row. */
class SymbolTracker : DefaultLifecycleObserver {
    fun track(searchKey: String, symbol: String, category: String, position: Int, type: String) {
        val properties = org.json.JSONObject().apply {
            put("search_key", searchKey)
            put("symbol_name", symbol)
            put("category", category)
            put("position", position)
            put("type", type)
        }
        SensorsTracker.track("SymbolSearch_Symbol_Click", properties)
    }
}
