package unnamed

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.discover.StrategyMostCopied
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The most copied strategies recommended on the trade page, one card each in a horizontal row:
 * provider name, return rate (green when positive, red when negative) and copiers.
 */
class CopyTradingRecommendAdapter :
    BaseQuickAdapter<StrategyMostCopied, BaseViewHolder>(R.layout.item_copy_trading_recommend) {

    /** Adds [view] after the cards; a horizontal list takes [orientation] HORIZONTAL. */
    fun addFooter(view: View, orientation: Int = LinearLayout.VERTICAL) {
        addFooterView(view, orientation = orientation)
    }

    /** Replaces the cards with [list]. */
    fun setData(list: MutableList<StrategyMostCopied>) {
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: StrategyMostCopied) {
        holder.setText(R.id.tvNickname, item.nickname.orEmpty())
        holder.setText(R.id.tvReturnRate, item.returnRateUI ?: item.returnRate.orEmpty())
        val rate = item.returnRate?.toDoubleOrNull() ?: 0.0
        holder.setTextColor(
            R.id.tvReturnRate,
            when {
                rate > 0 -> ContextCompat.getColor(context, R.color.c00c79c)
                rate < 0 -> ContextCompat.getColor(context, R.color.cf44040)
                else -> ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
            }
        )
        holder.setText(R.id.tvCopiers, "${context.getString(R.string.copiers)}: ${item.copiers}")
    }
}
