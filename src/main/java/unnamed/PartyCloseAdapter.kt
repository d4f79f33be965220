package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.PartyCloseItemBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The partial closes of a position: close time and P&L on a row that opens (titleClickView) to
 * the deal number (tvDealNum, tap to copy), volume, close price, commission, swap and net P&L.
 */
class PartyCloseAdapter : BaseListAdapter<PartyCloseItemBean>(R.layout.item_party_close) {

    init {
        addChildClickViewIds(R.id.titleClickView, R.id.tvDealNum)
    }

    override fun convert(holder: BaseViewHolder, item: PartyCloseItemBean) {
        holder.setText(R.id.tvCloseTime, item.closeTime.orEmpty())
        val pnl = holder.getView<TextView>(R.id.tvClosePnl)
        pnl.text = item.closePnl.formatAmount()
        pnl.setTextColor(changeColor(context, item.closePnl?.toFloatOrNull() ?: 0f))
        holder.getView<android.view.View>(R.id.ivExpand).rotation = if (item.isExpand) 90f else 0f
        holder.setGone(R.id.llDetail, !item.isExpand)
        holder.setText(R.id.tvDealNum, "${context.getString(R.string.deal_number)}: #${item.tradeDealId.orEmpty()}")
        holder.setText(
            R.id.tvDetail,
            listOf(
                context.getString(R.string.volume) to item.closedVolume,
                context.getString(R.string.close_price) to item.closePrice,
                context.getString(R.string.commission) to item.commission,
                context.getString(R.string.swap) to item.swap,
                context.getString(R.string.net_pnl) to item.closeNetPnl,
            ).joinToString("\n") { (label, value) -> "$label: ${value ?: "--"}" }
        )
    }
}
