/*
 * Binds each closed losing order to a row with a check mark, symbol, buy or sell label, lots,
 * close time and profit followed by the currency passed in at construction. The adapter reads
 * checkState from the list it was given and keeps no selection of its own. To move the tick, the
 * caller changes checkState in that list and rebinds the affected rows. Tap handling is attached
 * once per holder when it is created, through bindItemClick.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.LossOrdersBean

/**
 * The closed losing orders a loss coupon can be used on: symbol, direction (cmd 0 buy, 1 sell),
 * lots, close time and the loss in the account's currency; the checked row carries a tick.
 */
class LossOrderAdapter(
    private val context: Context,
    private val items: ArrayList<LossOrdersBean.Obj>,
    private val currency: String,
) : ItemClickAdapter<LossOrderAdapter.ViewHolder>() {

    /**
     * Holds the views from the row binding so that each bind sets text directly, without looking
     * the views up again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemLossOrderBinding.bind(view)
        val ivCheck: ImageView = binding.ivCheck
        val tvSymbol: TextView = binding.tvSymbol
        val tvDealAction: TextView = binding.tvDealAction
        val tvVolume: TextView = binding.tvVolume
        val tvTime: TextView = binding.tvTime
        val tvProfit: TextView = binding.tvProfit
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loss_order, parent, false))
        // Called once here, not in onBindViewHolder, so a recycled holder does not get its click
        // handling attached again.
        bindItemClick(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the position is past the end of the list, the holder keeps whatever it last showed.
        val data = items.getOrNull(position) ?: return
        holder.ivCheck.setImageResource(
            if (data.checkState) R.drawable.au_radio_normal_checked else R.drawable.au_radio_normal_uncheck
        )
        holder.tvSymbol.text = data.symbol
        // Only cmd 0 counts as a buy. Any other value, not just 1, is shown as a sell in the fall
        // colour.
        if (data.cmd == 0) {
            holder.tvDealAction.text = context.getString(R.string.buy)
            holder.tvDealAction.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
        } else {
            holder.tvDealAction.text = context.getString(R.string.sell)
            holder.tvDealAction.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
        }
        // A null volume becomes an empty string. The text then starts with a space before the lots
        // word.
        holder.tvVolume.text = "${data.volume.orEmpty()} ${context.getString(R.string.lots)}"
        holder.tvTime.text = data.closeTimeStr
        // For example, a profit of "-12.5" with currency "USD" shows "-12.5 USD".
        holder.tvProfit.text = "${data.profit.orEmpty()} $currency"
    }
}
