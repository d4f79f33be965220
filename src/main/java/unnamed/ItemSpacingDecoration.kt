package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The gap between the rows of the chart's side lists: [spacing] pixels above every row but the
 * first (8dp unless given).
 */
class ItemSpacingDecoration(
    private val spacing: Int = DensityUtil.dp2px(8)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (parent.getChildAdapterPosition(view) > 0) spacing else 0, 0, 0)
    }
}
