/*
 * Three list adapters for the chart settings screen. ChartSettingAdapter draws every
 * ChartSettingItemBean variant in one layout: it shows or hides views by variant and wires row
 * taps to each item's onClick. A switch change stores a copy of its item in the adapter data and
 * reports the position. ColorOptionAdapter and SettingOptionAdapter draw choice lists and tick the
 * stored value. Both the colour row and ColorOptionAdapter read "chart_setting_style" with
 * green-rise as the default, so they show the same choice.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.bean.ChartSettingItemBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The rows of the chart settings screen: section headers, rows showing the picked value (tap to
 * change), the colour row showing the rise and fall colours in use, and on/off switches.
 */
class ChartSettingAdapter(private val mContext: Context) :
    BaseListAdapter<ChartSettingItemBean>(R.layout.item_chart_setting) {

    /**
     * setList replaces the whole list.
     */
    fun setData(list: List<ChartSettingItemBean>) {
        setList(list)
    }

    /** Replaces the row at [index] with what [transform] makes of it. */
    fun updateItem(index: Int, transform: (ChartSettingItemBean) -> ChartSettingItemBean) {
        // An index outside the data is ignored.
        val item = data.getOrNull(index) ?: return
        data[index] = transform(item)
        // The notified position is shifted by the header count, because adapter positions also
        // count header views.
        notifyItemChanged(index + headerLayoutCount)
    }

    override fun convert(holder: BaseViewHolder, item: ChartSettingItemBean) {
        val isHeader = item is ChartSettingItemBean.Header
        // A header shows only tvHeader. Value text appears only on Normal rows, the swatches only
        // on Color rows, the arrow on Normal and Color rows, and the switch only on Switch rows.
        holder.setGone(R.id.tvHeader, !isHeader)
            .setGone(R.id.llRow, isHeader)
            .setGone(R.id.tvValue, item !is ChartSettingItemBean.Normal)
            .setGone(R.id.viewRise, item !is ChartSettingItemBean.Color)
            .setGone(R.id.viewFall, item !is ChartSettingItemBean.Color)
            .setGone(R.id.ivArrow, item !is ChartSettingItemBean.Normal && item !is ChartSettingItemBean.Color)
            .setGone(R.id.switchEnable, item !is ChartSettingItemBean.Switch)
        val row = holder.getView<View>(R.id.llRow)
        val switch = holder.getView<SwitchCompat>(R.id.switchEnable)
        // The old listeners are cleared first. Otherwise setting isChecked on a recycled holder
        // would fire the previous item's listener.
        switch.setOnCheckedChangeListener(null)
        row.setOnClickListener(null)
        when (item) {
            is ChartSettingItemBean.Header -> holder.setText(R.id.tvHeader, item.name)
            is ChartSettingItemBean.Normal -> {
                holder.setText(R.id.tvName, item.name).setText(R.id.tvValue, item.text)
                row.setOnClickListener { item.onClick?.invoke() }
            }
            is ChartSettingItemBean.Color -> {
                holder.setText(R.id.tvName, item.name)
                SpStorage.ensureInit()
                // True when the stored colour style equals the green-rise value, or when nothing
                // is stored. Rise is then green and fall red; otherwise the two colours swap.
                val greenRises = getSpValue("chart_setting_style", ChartSettingHelper.greenRiseChartStyle()) ==
                    ChartSettingHelper.greenRiseChartStyle()
                val green = ContextCompat.getColor(mContext, R.color.c00c79c)
                val red = ContextCompat.getColor(mContext, R.color.cf44040)
                holder.getView<View>(R.id.viewRise).setBackgroundColor(if (greenRises) green else red)
                holder.getView<View>(R.id.viewFall).setBackgroundColor(if (greenRises) red else green)
                row.setOnClickListener { item.onClick?.invoke() }
            }
            is ChartSettingItemBean.Switch -> {
                holder.setText(R.id.tvName, item.name)
                switch.isChecked = item.enable
                switch.setOnCheckedChangeListener { _, checked ->
                    val position = holder.bindingAdapterPosition - headerLayoutCount
                    if (position >= 0) {
                        // A copy of the item captured at bind time replaces the data entry, so a
                        // later rebind shows the new state.
                        data[position] = item.copy(enable = checked)
                        item.onCheckedChange?.invoke(position, checked)
                    }
                }
            }
        }
    }
}

/** The colour pairs to pick from (name, stored value); the stored pair carries the tick. */
class ColorOptionAdapter : BaseListAdapter<Pair<String, Int>>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
        SpStorage.ensureInit()
        // The stored style is read again for each row. The tick shows only on the pair whose value
        // matches it.
        val current = getSpValue("chart_setting_style", ChartSettingHelper.greenRiseChartStyle())
        holder.setText(R.id.tvName, item.first)
            .setGone(R.id.ivSelected, item.second != current)
    }
}

/** The choices of one chart setting (name, stored value); the stored choice carries the tick. */
class SettingOptionAdapter : BaseListAdapter<IndexedPoint>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: IndexedPoint) {
        // The name comes from the point's x value. isSelected picks the preference key to compare
        // by the value's group.
        holder.setText(R.id.tvName, item.getX()?.toString())
            .setGone(R.id.ivSelected, !ChartSettingHelper.isSelected(item.getValue<Int>()))
    }
}
