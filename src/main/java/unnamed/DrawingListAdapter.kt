package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.DrawingToolBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The drawing tools of the landscape k-line side view: one icon per tool (res is a theme attribute
 * that names the icon), the chosen tool marked as selected. At most one tool is selected.
 */
class DrawingListAdapter(list: MutableList<DrawingToolBean>) :
    BaseQuickAdapter<DrawingToolBean, BaseViewHolder>(R.layout.item_k_line_drawing_tool, list) {

    /** Marks the tool at [position] as the only selected one. */
    fun selectItem(position: Int) {
        data.forEachIndexed { index, item -> item.isSelect = index == position }
        notifyDataSetChanged()
    }

    /** Leaves no tool selected. */
    fun clearSelection() {
        data.forEach { it.isSelect = false }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DrawingToolBean) {
        holder.setImageResource(R.id.ivIcon, ThemeUtils.getAttrResId(context, item.res))
        holder.setGone(R.id.viewColor, true)
        holder.getView<android.view.View>(R.id.ivIcon).isSelected = item.isSelect
        holder.itemView.isSelected = item.isSelect
    }
}
