package unnamed

import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The verification methods to switch to: each method's title, a tick on the current one, and
 * methods that cannot be used dimmed.
 */
class SwitchMethodAdapter(list: MutableList<SwitchMethodItem> = arrayListOf()) :
    BaseQuickAdapter<SwitchMethodItem, BaseViewHolder>(R.layout.item_switch_method, list) {

    val items: List<SwitchMethodItem>
        get() = data

    override fun convert(holder: BaseViewHolder, item: SwitchMethodItem) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setGone(R.id.ivCheck, !item.selected)
        holder.itemView.alpha = if (item.enabled) 1f else 0.4f
    }
}
