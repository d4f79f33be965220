/*
 * Shows preset lot sizes as strings and highlights at most one of them, the index given to
 * setSelectedIndex, in a fixed green. All other rows take the neutral price color.
 */
package unnamed

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The preset lot sizes of the one-tap order bar; the size in the volume field is marked. */
class QuickLotsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_indicator) {

    private var selectedIndex = -1

    fun setSelectedIndex(index: Int) {
        if (selectedIndex == index) return
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val name = holder.getView<TextView>(R.id.tvName)
        // Subtracting headerLayoutCount turns the holder's adapter position into a data index, so
        // selectedIndex counts items only; the starting -1 matches no row.
        val selected = holder.bindingAdapterPosition - headerLayoutCount == selectedIndex
        name.text = item
        name.isSelected = selected
        if (selected) name.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
        else name.setTextColor(PriceColors.neutral())
    }
}
