/*
 * Rows use the item_loss_order layout. onCreateViewHolder inflates it, createHolder picks the
 * holder class, and a click listener reads the holder's position at tap time. onBindViewHolder
 * hands the holder its item cast to TradeData. The adapter never changes the list or any checked
 * state: it shows what the caller put into the items list and reports taps by position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.TradeLossHistoryBean

/**
 * The losing deals of a copy-trading account that a loss coupon can be used on. Rows are made by
 * the subclass's nested `ViewHolder` class (a (View) constructor) when it has one, else by
 * [BaseViewHolder]; the checked row carries a tick, and taps are reported by position.
 */
abstract class BaseTradeLossAdapter<T>(
    private val context: Context,
    private val items: ArrayList<T>,
) : RecyclerView.Adapter<BaseTradeLossAdapter.BaseViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemLossOrderBinding.bind(view)
        val ivCheck: ImageView = binding.ivCheck
        val tvSymbol: TextView = binding.tvSymbol
        val dealActionView: TextView = binding.tvDealAction
        val tvVolume: TextView = binding.tvVolume
        val tvTime: TextView = binding.tvTime
        val tvProfit: TextView = binding.tvProfit

        /**
         * A null data, such as an item that is not a TradeData, shows the unchecked icon, empty
         * texts, the sell label and the lots unit alone.
         */
        open fun bind(context: Context, data: TradeLossHistoryBean.TradeData?) {
            ivCheck.setImageResource(
                if (data?.checkState == true) R.drawable.au_radio_normal_checked else R.drawable.au_radio_normal_uncheck
            )
            tvSymbol.text = data?.symbol
            // Only the exact string DealBuy counts as a buy; any other value, null included, shows
            // sell.
            dealActionView.text = context.getString(if (data?.dealAction == "DealBuy") R.string.buy else R.string.sell)
            tvVolume.text = "${data?.volume.orEmpty()} ${context.getString(R.string.lots)}"
            tvTime.text = data?.closeTime
            tvProfit.text = data?.profit
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_loss_order, parent, false)
        val holder = createHolder(view)
        holder.itemView.setOnClickListener {
            // Read at tap time because the row may have moved; it is NO_POSITION while the row is
            // being removed or is not yet laid out.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(position)
        }
        return holder
    }

    private fun createHolder(view: View): BaseViewHolder {
        // declaredClasses lists only classes nested directly in the runtime subclass, so a
        // ViewHolder nested in a parent adapter is not found.
        val holderClass = javaClass.declaredClasses.firstOrNull {
            it.simpleName == "ViewHolder" && BaseViewHolder::class.java.isAssignableFrom(it)
        }
        if (holderClass != null) {
            try {
                // Needs a constructor whose only parameter is View; a Kotlin inner class also
                // takes the adapter, so the lookup fails, is logged and the base holder is used.
                return holderClass.getDeclaredConstructor(View::class.java).newInstance(view) as BaseViewHolder
            } catch (e: ReflectiveOperationException) {
                LogUtil.e("BaseTradeLossAdapter", e)
            }
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull keeps an out-of-range position from throwing; such a row binds as null.
        holder.bind(context, items.getOrNull(position) as? TradeLossHistoryBean.TradeData)
    }
}
