package unnamed

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.WalletAssetFlowListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A currency's wallet records: the operation and its date, the amount (tradeDirection "1" in, in
 * green with "+"; "2" out, in red with "-") and the balance after it.
 */
class WalletFlowAdapter : BaseQuickAdapter<WalletAssetFlowListBean, BaseViewHolder>(R.layout.item_wallet_flow) {

    override fun convert(holder: BaseViewHolder, item: WalletAssetFlowListBean) {
        holder.setText(R.id.tvTradeType, item.originalTradeStyle)
        holder.setText(R.id.tvTradeDate, item.tradeDate)
        val amount = WalletAmountFormatter.format(item.tradeAmt)
        val currency = item.fromCurrency.orEmpty()
        when (item.tradeDirection) {
            "1" -> {
                holder.setText(R.id.tvTradeAmount, "+$amount $currency")
                holder.setTextColor(R.id.tvTradeAmount, ContextCompat.getColor(context, R.color.c00c79c))
            }
            "2" -> {
                holder.setText(R.id.tvTradeAmount, "-$amount $currency")
                holder.setTextColor(R.id.tvTradeAmount, ContextCompat.getColor(context, R.color.cf44040))
            }
            else -> {
                holder.setText(R.id.tvTradeAmount, "$amount $currency")
                holder.setTextColor(R.id.tvTradeAmount, ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
            }
        }
        holder.setText(R.id.tvBalance, WalletAmountFormatter.format(item.balance))
    }
}
