/*
 * Turns each chart-type bean into one grid cell: the title text, an optional icon, a check mark
 * and the cell's selected state. The title color, the check mark and the selected state all follow
 * the bean's isSelected flag. setData replaces the whole list, so the mark moves only when the
 * caller passes beans whose flags have been updated.
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.bean.TradingViewChartTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The chart types of the TradingView chart (candles, bars, line…) as cells; the chosen one is marked. */
class TradingViewChartTypeAdapter :
    BaseQuickAdapter<TradingViewChartTypeBean, BaseViewHolder>(R.layout.item_selectable_grid) {

    fun setData(list: List<TradingViewChartTypeBean>) {
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: TradingViewChartTypeBean) {
        val title = holder.getView<TextView>(R.id.tvTitle)
        title.text = item.typeName.orEmpty()
        // A selected title takes the c00c79c color resource. Any other title takes
        // PriceColors.neutral().
        title.setTextColor(if (item.isSelected) ContextCompat.getColor(context, R.color.c00c79c) else PriceColors.neutral())
        val icon = holder.getView<ImageView>(R.id.ivIcon)
        item.typeIcon?.let { icon.setImageDrawable(ThemeUtils.resolveDrawable(context, it)) }
        // A null typeIcon hides the icon view, so a recycled cell whose drawable is never cleared
        // still shows no stale icon.
        holder.setGone(R.id.ivIcon, item.typeIcon == null)
            .setVisible(R.id.ivCheck, item.isSelected)
        // The item view's own selected state is set too, so any state-based drawable on the cell
        // follows the choice.
        holder.itemView.isSelected = item.isSelected
    }
}
