/*
 * Binds trade-loss history rows to views, reusing the base adapter's binding and only restyling
 * the deal-action label according to whether the deal is a buy.
 */
package unnamed

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.data.trade.TradeLossHistoryBean

class TradeLossHistoryAdapter (
    context: Context,
    items: ArrayList<TradeLossHistoryBean.TradeData>
) : BaseTradeLossAdapter<TradeLossHistoryBean.TradeData>(context, items) {

    class ViewHolder(view: View) : BaseTradeLossAdapter.BaseViewHolder(view) {
        override fun bind(context: Context, data: TradeLossHistoryBean.TradeData?) {
            // The base binding runs first, so the colour and background set below replace whatever
            // it gave dealActionView.
            super.bind(context, data)
            // Only the exact string "DealBuy" gets green; a null item or any other action value
            // takes the red branch.
            when (data?.dealAction) {
                "DealBuy" -> {
                    // Use a specific green color for "DealBuy"
                    dealActionView.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                    dealActionView.setBackgroundResource(R.drawable.shape_c1f00c79c_r100)
                }
                else -> {
                    // Red for everything else (DealSell)
                    dealActionView.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                    dealActionView.setBackgroundResource(R.drawable.shape_c1ff44040_r100)
                }
            }
        }
    }
}
