/*
 * Binds each market row from the item layout's view binding, setting the market name and the tick.
 */
package unnamed

import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.data.discover.FiltersCountryObj
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The markets of the economic calendar filter, the one of [selectedAreaCode] ticked.
 */
class FiltersCountryAdapter :
    BaseQuickAdapter<FiltersCountryObj, BaseViewHolder>(R.layout.item_select_row) {

    /**
     * Setting this does not redraw any row, so the tick moves only once rows are rebound. While it
     * is null, a row whose areaCode is null is ticked.
     */
    var selectedAreaCode: String? = null

    override fun convert(holder: BaseViewHolder, item: FiltersCountryObj) {
        val binding = ItemSelectRowBinding.bind(holder.itemView)
        binding.tvName.text = item.areaName.toDisplayText()
        binding.ivSelected.isVisible = item.areaCode == selectedAreaCode
    }
}
