package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [emptyView] in place of this list whenever its adapter's data changes to no items, and the
 * list again once items come back. Set the adapter first; visibility is left alone until the first
 * change. [onEmptyChanged], when given, hears each of those changes with whether the list is empty.
 */
fun RecyclerView.setEmptyView(emptyView: View, onEmptyChanged: ((isEmpty: Boolean) -> Unit)? = null) {
    val list = this
    adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        private fun update() {
            val isEmpty = (list.adapter?.itemCount ?: 0) == 0
            emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
            list.visibility = if (isEmpty) View.GONE else View.VISIBLE
            onEmptyChanged?.invoke(isEmpty)
        }

        override fun onChanged() = update()

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
    })
}
