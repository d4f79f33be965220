package cn.com.torrovo.common.view.kchart.toolbar

import cn.com.torrovo.R
import unnamed.BaseListAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The tools of the k-line drawing toolbar: icon per item, a colour bar under the paint colour,
 * and the handle dimmed while the toolbar is being dragged.
 */
class DrawingToolAdapter : BaseListAdapter<ToolbarItem>(R.layout.item_k_line_drawing_tool) {

    private var isDragging = false

    fun setDragging(isDrag: Boolean) {
        if (isDragging == isDrag) return
        isDragging = isDrag
        val handleIndex = data.indexOfFirst { it is ToolbarItem.Handle }
        if (handleIndex >= 0) notifyItemChanged(handleIndex)
    }

    override fun convert(holder: BaseViewHolder, item: ToolbarItem) {
        holder.setImageResource(R.id.ivIcon, item.iconResId)
        val isColor = item is ToolbarItem.PaintColor
        holder.setGone(R.id.viewColor, !isColor)
        if (item is ToolbarItem.PaintColor) {
            holder.setBackgroundColor(R.id.viewColor, item.color)
        }
        holder.getView<android.view.View>(R.id.ivIcon).alpha =
            if (item is ToolbarItem.Handle && isDragging) 0.5f else 1f
    }
}
