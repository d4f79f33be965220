/*
 * Marks the indicator rows that are currently drawn. It keeps two sets of selected types, main and
 * sub, which are filled from loosely typed lists. A row counts as selected when its mainType is in
 * either set. Each setter replaces only its own set or sets and then redraws every row.
 */
package unnamed

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.MainBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The indicators (main-pane and child-pane) of the landscape k-line side view, by name; the ones
 * that the chart draws are marked. The selected lists hold indicator types (or MainBean items).
 */
class MainListAdapter : BaseQuickAdapter<MainBean, BaseViewHolder>(R.layout.item_kline_indicator) {

    /**
     * The sets are kept separate so that main and sub selections can be replaced independently by
     * the setters below.
     */
    private val selectedMain = mutableSetOf<ChartDrawType>()
    private val selectedSub = mutableSetOf<ChartDrawType>()

    fun setSelectedIndicators(mainIndicators: List<*>, subIndicators: List<*>) {
        fill(selectedMain, mainIndicators)
        fill(selectedSub, subIndicators)
        notifyDataSetChanged()
    }

    fun setSelectedMainIndicators(mainIndicators: List<*>) {
        fill(selectedMain, mainIndicators)
        notifyDataSetChanged()
    }

    fun setSelectedSubIndicators(subIndicators: List<*>) {
        fill(selectedSub, subIndicators)
        notifyDataSetChanged()
    }

    /**
     * The target is cleared first, so an empty list deselects everything. Elements that are
     * neither a ChartDrawType nor a MainBean are skipped, and duplicates collapse because target
     * is a set.
     */
    private fun fill(target: MutableSet<ChartDrawType>, source: List<*>) {
        target.clear()
        source.forEach {
            when (it) {
                is ChartDrawType -> target.add(it)
                is MainBean -> target.add(it.mainType)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MainBean) {
        val name = holder.getView<TextView>(R.id.tvName)
        // For example, a row whose mainType is MA is selected when MA was passed to either the
        // main or the sub list.
        val selected = item.mainType in selectedMain || item.mainType in selectedSub
        name.text = item.name
        name.isSelected = selected
        // Selected rows use the brand colour and all other rows use the neutral price colour.
        if (selected) name.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
        else name.setTextColor(PriceColors.neutral())
    }
}
