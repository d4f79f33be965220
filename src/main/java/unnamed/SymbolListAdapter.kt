package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The symbols that match a copy-trading search; a tap searches strategies trading the symbol. */
class SymbolListAdapter : BaseListAdapter<ShareProductData>(R.layout.item_select_row) {

    /** The text the rows shown were filtered by. */
    private var searchKey: String? = null

    fun setSearchKey(key: String?) {
        searchKey = key
    }

    fun getSearchKey(): String? = searchKey

    /** Shows [list] in place of the rows shown. */
    fun setData(list: MutableList<ShareProductData>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: ShareProductData) {
        val binding = ItemSelectRowBinding.bind(holder.itemView)
        binding.tvName.text = item.symbol.toDisplayText()
        binding.ivSelected.visibility = android.view.View.GONE
    }
}
