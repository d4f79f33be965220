package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.StTopBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The most searched strategies ([isStrategy]) or signal providers of the copy-trading search page,
 * ranked.
 */
class TopListAdapter(private val isStrategy: Boolean) : BaseListAdapter<StTopBean>(R.layout.item_st_top) {

    override fun convert(holder: BaseViewHolder, item: StTopBean) {
        val binding = ItemStTopBinding.bind(holder.itemView)
        binding.tvRank.text = (holder.layoutPosition - headerLayoutCount + 1).toString()
        binding.tvName.text = item.name.toDisplayText()
    }
}
