package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Redraws the changed rows of a list that are on screen, with a "um_payload" payload so only
 * their figures are rebound; rows off screen are drawn fresh when they scroll in.
 */
open class VisibleItemTracker(
    private val recyclerView: RecyclerView,
    private val adapter: RecyclerView.Adapter<*>?,
) {
    fun refresh(positions: List<Int>) {
        val adapter = adapter ?: return
        val manager = recyclerView.layoutManager as? LinearLayoutManager
        val first = manager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        val last = manager?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
        for (position in positions) {
            if (position < 0 || position >= adapter.itemCount) continue
            if (first != RecyclerView.NO_POSITION && (position < first || position > last)) continue
            adapter.notifyItemChanged(position, "um_payload")
        }
    }
}

class ProductPagingHelper(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>?) :
    VisibleItemTracker(recyclerView, adapter) {
    fun notifyPositions(positions: List<Int>) = refresh(positions)
}

class ItemRefreshHelper(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>?) :
    VisibleItemTracker(recyclerView, adapter) {
    fun refreshItems(positions: List<Int>) = refresh(positions)
}

class OrderListUpdater(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>?) :
    VisibleItemTracker(recyclerView, adapter) {
    fun updateItems(positions: List<Int>) = refresh(positions)
}
