package cn.com.torrovo.common.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * GridLayoutManager of a grid that sits in a scrolling page: the grid shows all its rows and leaves
 * the vertical scrolling to the page.
 */
class ScrollGridLayoutManager(
    context: Context?,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
