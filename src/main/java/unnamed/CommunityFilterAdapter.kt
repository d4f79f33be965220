package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.adapter.StCommunityFilterBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The copy-trading community filter: section titles (TYPE_TITLE, with an info mark where the
 * section has an explanation) and the options of each section (TYPE_DETAIL), the chosen ones
 * framed and bold.
 */
class CommunityFilterAdapter : BaseMultiItemQuickAdapter<StCommunityFilterBean, BaseViewHolder>() {

    init {
        addItemType(StCommunityFilterBean.TYPE_TITLE, R.layout.item_community_filter_title)
        addItemType(StCommunityFilterBean.TYPE_DETAIL, R.layout.item_community_filter_option)
    }

    /** The rows, in the order shown. */
    val items: MutableList<StCommunityFilterBean>
        get() = data

    fun setItems(list: List<StCommunityFilterBean>) {
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: StCommunityFilterBean) {
        when (item.itemType) {
            StCommunityFilterBean.TYPE_TITLE -> {
                holder.setText(R.id.tvTitle, item.data)
                holder.setVisible(R.id.ivTips, item.showTips)
            }
            else -> {
                val option = holder.getView<TextView>(R.id.tvOption)
                option.text = item.data
                option.setBackgroundResource(
                    if (item.selected) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10
                    else R.drawable.draw_shape_c0a1e1e1e_c262930_r4
                )
                if (item.selected) ViewClickUtils.applySelectedStyle(option) else ViewClickUtils.applyNormalStyle(option)
            }
        }
    }
}
