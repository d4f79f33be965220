package unnamed

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.bean.CloseConfigSymbolBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Ticks a row of the close configuration lists: a filled tick when picked, an empty circle when not. */
private fun BaseViewHolder.bindCheck(selected: Boolean) {
    val check = getView<ImageView>(R.id.ivCheck)
    check.setImageResource(
        if (selected) R.drawable.icon2_cb_tick_circle_c15b374 else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
    )
}

/** Step one of the close configuration: one row per symbol with open positions, ticked when picked. */
class CloseConfigSymbolAdapter :
    BaseQuickAdapter<CloseConfigSymbolBean, BaseViewHolder>(R.layout.item_close_config_symbol) {

    override fun convert(holder: BaseViewHolder, item: CloseConfigSymbolBean) {
        holder.setText(R.id.tvSymbol, item.shareOrderData?.symbol.orEmpty())
            .setGone(R.id.tvInfo, true)
            .setGone(R.id.tvProfit, true)
        holder.bindCheck(item.isSelected)
    }

    override fun convert(holder: BaseViewHolder, item: CloseConfigSymbolBean, payloads: List<Any>) {
        holder.bindCheck(item.isSelected)
    }
}

/**
 * Step two of the close configuration: the orders that pass the filters, with direction, volume
 * and profit, ticked when picked for closing.
 */
class CloseSymbolAdapter :
    BaseQuickAdapter<CloseConfigSymbolBean, BaseViewHolder>(R.layout.item_close_config_symbol) {

    override fun convert(holder: BaseViewHolder, item: CloseConfigSymbolBean) {
        val order = item.shareOrderData
        val direction = context.getString(if (OrderTypes.isBuyOrder(order?.orderType)) R.string.buy else R.string.sell)
        holder.setText(R.id.tvSymbol, order?.symbol.orEmpty())
            .setText(R.id.tvInfo, "$direction ${order?.volume.orEmpty()} ${context.getString(R.string.lots)}  #${order?.orderId.orEmpty()}")
        bindProfit(holder, item)
        holder.bindCheck(item.isSelected)
    }

    override fun convert(holder: BaseViewHolder, item: CloseConfigSymbolBean, payloads: List<Any>) {
        bindProfit(holder, item)
        holder.bindCheck(item.isSelected)
    }

    private fun bindProfit(holder: BaseViewHolder, item: CloseConfigSymbolBean) {
        val profit = item.shareOrderData?.totalProfit
        val value = profit?.toDoubleOrNull() ?: 0.0
        val view = holder.getView<TextView>(R.id.tvProfit)
        view.text = profit.formatAmount()
        view.setTextColor(
            when {
                value > 0 -> ContextCompat.getColor(context, R.color.c00c79c)
                value < 0 -> ContextCompat.getColor(context, R.color.cf44040)
                else -> PriceColors.neutral()
            }
        )
    }
}
