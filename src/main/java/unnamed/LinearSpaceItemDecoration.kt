package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [itemSpacing] pixels between neighbouring items of a linear list, along its [orientation]; none
 * before the first item or after the last.
 */
class LinearSpaceItemDecoration(
    private val orientation: Int = LinearLayoutManager.VERTICAL,
    private val itemSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val space = if (position > 0) itemSpacing else 0
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        when {
            orientation == LinearLayoutManager.VERTICAL -> outRect.set(0, space, 0, 0)
            rtl -> outRect.set(0, 0, space, 0)
            else -> outRect.set(space, 0, 0, 0)
        }
    }
}
