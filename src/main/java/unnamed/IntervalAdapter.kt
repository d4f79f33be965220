/*
 * Lists the chart interval names and marks the one passed to setSelectedItem, colouring it with
 * the accent colour and every other row with PriceColors.neutral(). A change of selection rebinds
 * all rows through notifyDataSetChanged.
 */
package unnamed

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The chart intervals shown under the k-line ("Tick", "1m", "1h"…); the picked one is marked. */
class IntervalAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_indicator) {

    private var selectedItem: String? = null

    fun setSelectedItem(interval: String?) {
        // Picking the same interval again returns early and skips the full redraw.
        if (selectedItem == interval) return
        selectedItem = interval
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val name = holder.getView<TextView>(R.id.tvName)
        // Plain string equality; a null selection matches no row.
        val selected = item == selectedItem
        name.text = item
        name.isSelected = selected
        if (selected) name.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
        else name.setTextColor(PriceColors.neutral())
    }
}
