package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Item decorations of the lists: gaps between rows or cells, divider lines, and extra room after
// the last row (so that it can scroll clear of a button that floats over the list).

private fun RecyclerView.isHorizontalList(): Boolean =
    (layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

private fun RecyclerView.isRtlList(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * A gap of [height] pixels between the rows of a vertical list, drawn in [color] when it is not 0,
 * [width] pixels of room at both sides of every row, and [endSpace] pixels after the last row.
 */
class DividerItemDecoration(
    height: Number = 0,
    endSpace: Number = 0,
    private val color: Int = 0,
    width: Number = 0
) : RecyclerView.ItemDecoration() {

    private val height = height.toInt()
    private val endSpace = endSpace.toInt()
    private val width = width.toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val bottom = if (position == last) endSpace else height
        outRect.set(width, 0, width, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (color == 0 || height <= 0) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == last) continue
            val top = child.bottom.toFloat() + child.translationY
            c.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + height, paint)
        }
    }
}

/**
 * [space] pixels between neighbouring items along the list's orientation and [bottomDivider]
 * pixels after the last one; a divider in [color] fills the gaps when a colour is given.
 * [start], [end], [top] and [bottom] add room around every item.
 */
class SpaceItemDecoration(
    space: Number = 0,
    bottomDivider: Number = 0,
    color: Int? = null,
    start: Number = 0,
    end: Number = 0,
    top: Number = 0,
    bottom: Number = 0
) : RecyclerView.ItemDecoration() {

    private val space = space.toInt()
    private val bottomDivider = bottomDivider.toInt()
    private val start = start.toInt()
    private val end = end.toInt()
    private val top = top.toInt()
    private val bottom = bottom.toInt()
    private val paint: Paint? = color?.let { c -> Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = c } }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val after = if (position == last) bottomDivider else space
        val left = if (parent.isRtlList()) end else start
        val right = if (parent.isRtlList()) start else end
        if (parent.isHorizontalList()) {
            if (parent.isRtlList()) outRect.set(left + after, top, right, bottom)
            else outRect.set(left, top, right + after, bottom)
        } else {
            outRect.set(left, top, right, bottom + after)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = paint ?: return
        if (space <= 0 || parent.isHorizontalList()) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == last) continue
            val lineTop = child.bottom.toFloat() + bottom
            c.drawRect(child.left.toFloat(), lineTop, child.right.toFloat(), lineTop + space, paint)
        }
    }
}

/**
 * [horizontalSpacing] pixels between items side by side and [verticalSpacing] pixels between
 * rows; in a grid the cells of a row share the gaps evenly.
 */
class SpacingItemDecoration(
    private val horizontalSpacing: Int = 0,
    private val verticalSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val grid = parent.layoutManager as? GridLayoutManager
        if (grid != null) {
            gridOffsets(outRect, position, grid.spanCount, horizontalSpacing, verticalSpacing, parent.isRtlList())
            return
        }
        if (position == 0) return
        if (parent.isHorizontalList()) {
            if (parent.isRtlList()) outRect.right = horizontalSpacing else outRect.left = horizontalSpacing
        } else {
            outRect.top = verticalSpacing
        }
    }
}

/** Cells of a [spanCount]-column grid with [horizontalSpacing] and [verticalSpacing] pixels between them. */
class GridSpacingDecoration(
    private val spanCount: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        gridOffsets(outRect, position, spanCount, horizontalSpacing, verticalSpacing, parent.isRtlList())
    }
}

/** Shares [horizontal] evenly between the cells of a row and puts [vertical] above every row but the first. */
private fun gridOffsets(outRect: Rect, position: Int, spanCount: Int, horizontal: Int, vertical: Int, rtl: Boolean) {
    val spans = spanCount.coerceAtLeast(1)
    val column = position % spans
    val left = column * horizontal / spans
    val right = horizontal - (column + 1) * horizontal / spans
    outRect.left = if (rtl) right else left
    outRect.right = if (rtl) left else right
    outRect.top = if (position >= spans) vertical else 0
}

/** The gap between the tools of the chart's drawing toolbar. */
class ToolbarItemDecoration(
    private val spacing: Int = DensityUtil.dp2px(8)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (parent.isRtlList()) outRect.right = spacing else outRect.left = spacing
    }
}
