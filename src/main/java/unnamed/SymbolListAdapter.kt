package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The symbols that match a copy-trading search; a tap searches strategies trading the symbol. */
class SymbolListAdapter : BaseListAdapter<ShareProductData>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: ShareProductData) {
        val binding = ItemSelectRowBinding.bind(holder.itemView)
        binding.tvName.text = item.symbol.toDisplayText()
        binding.ivSelected.visibility = android.view.View.GONE
    }
}
