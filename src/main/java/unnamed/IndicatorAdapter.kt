/*
 * Shows two kinds of row in one list: MainBean items as indicator names, and
 * KlineIndicatorValueItem items as editable line rows with their own view type and layout. A name
 * is marked when its main type is in selectedTypes or its draw name equals selectedName. Each
 * setter replaces one of these and redraws the whole list. Edits in a line row are written
 * straight into the bound item, so the caller reads the edited values from those same item
 * objects.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.MainBean
import cn.com.torrovo.trade.view.IndictorAllItemView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem

/**
 * Lists chart indicators. As a row of names (items MainBean) under the chart, the indicators that
 * the chart draws are marked; built with the lines of one indicator (items KlineIndicatorValueItem)
 * it lets each line's period, colour and visibility be edited, writing the edits into the items.
 */
class IndicatorAdapter() : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_kline_indicator) {

    /**
     * Holds both main and sub types; each of the two setters removes only its own kind, so the
     * other kind stays marked.
     */
    private val selectedTypes = mutableSetOf<ChartDrawType>()
    /**
     * Set only by setSelectedIndicator; the type setters leave it as it is, so a name mark and
     * type marks can apply together.
     */
    private var selectedName: String? = null

    constructor(indicators: List<KlineIndicatorValueItem>) : this() {
        setIndicatorList(indicators)
    }

    fun setIndicatorList(indicators: List<KlineIndicatorValueItem>) {
        setList(indicators)
    }

    fun setSelectedMainIndicators(list: List<MainDrawType>) {
        selectedTypes.removeAll { it is MainDrawType }
        selectedTypes.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedSubIndicators(list: List<ChildDrawType>) {
        selectedTypes.removeAll { it is ChildDrawType }
        selectedTypes.addAll(list)
        notifyDataSetChanged()
    }

    /** Marks the indicator called [name] alone. */
    fun setSelectedIndicator(name: String?) {
        selectedName = name
        // Clearing the types leaves the name as the only mark; a null name clears every mark.
        selectedTypes.clear()
        notifyDataSetChanged()
    }

    /** Marks the indicator at [position] alone. */
    fun onlySelectIndicator(position: Int) {
        // A position that holds no MainBean, or lies out of range, is ignored.
        val item = getItemOrNull(position) as? MainBean ?: return
        setSelectedIndicator(item.mainType.drawName)
    }

    private fun isSelected(item: MainBean): Boolean =
        item.mainType in selectedTypes || (selectedName != null && item.mainType.drawName == selectedName)

    /**
     * Line rows get type 1; every other item gets 0, which falls back to the default
     * item_kline_indicator layout.
     */
    override fun getDefItemViewType(position: Int): Int = if (data[position] is KlineIndicatorValueItem) TYPE_VALUE else 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_VALUE) createBaseViewHolder(parent, R.layout.item_kline_indicator_value)
        else super.onCreateDefViewHolder(parent, viewType)

    override fun convert(holder: BaseViewHolder, item: Any) {
        when (item) {
            is MainBean -> {
                val name = holder.getView<TextView>(R.id.tvName)
                val selected = isSelected(item)
                name.text = item.mainType.drawName
                name.isSelected = selected
                if (selected) name.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                else name.setTextColor(PriceColors.neutral())
            }

            is KlineIndicatorValueItem -> {
                val view = holder.getView<IndictorAllItemView>(R.id.indicatorItem)
                view.setData(item.minNum, item.maxNum, item.title.orEmpty(), item.num, item.color, item.check)
                // Text that is not a whole number, such as an empty field while typing, leaves num
                // as it was.
                view.setOnTextChangedListener { text -> text.toIntOrNull()?.let { item.num = it } }
                view.setOnColorClickListener { color, _ -> item.color = color }
                // Unchecked maps to SHOW_UNCHECKED, the one mode that getIndicatorFaq leaves out
                // of its line text.
                view.setOnCheckChangedListener { checked ->
                    item.check = if (checked) VisibilityMode.SHOW_CHECKED else VisibilityMode.SHOW_UNCHECKED
                }
            }
        }
    }

    private companion object {
        const val TYPE_VALUE = 1
    }
}
