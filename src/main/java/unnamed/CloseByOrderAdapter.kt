/*
 * A list for picking the order that a position is closed by. The abstract base holds the click
 * listener and a holder with four views. CloseByOrderAdapter binds ShareOrderData rows and ticks
 * the one whose id equals selectedOrderId. setData and setSelectedOrderId redraw everything, while
 * a bind with any payload redraws the profit only. A tap reports the order id at the row's current
 * position.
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
import cn.com.torrovo.data.init.ShareOrderData

/** A list of orders to pick one from; a tap hands the order number to the listener. */
abstract class CloseByOrderListAdapter : RecyclerView.Adapter<CloseByOrderListAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(orderId: String?)
    }

    /**
     * Subclasses read it; other code sets it only through setOnItemClickListener.
     */
    protected var onItemClickListener: OnItemClickListener? = null
        private set

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The non-null assertions throw when the layout lacks one of these ids.
         */
        val check: ImageView = view.findViewById<ImageView>(R.id.ivCheck)!!
        val orderId: TextView = view.findViewById<TextView>(R.id.tvOrderId)!!
        val info: TextView = view.findViewById<TextView>(R.id.tvInfo)!!
        val profit: TextView = view.findViewById<TextView>(R.id.tvProfit)!!
    }
}

/**
 * The opposite positions of the same symbol that a position can be closed by: order number,
 * direction, volume, open price and profit; the picked one carries the tick. A "um_payload"
 * update redraws the profit only.
 */
class CloseByOrderAdapter(private val context: Context, orders: List<ShareOrderData>?) : CloseByOrderListAdapter() {

    /**
     * A null list becomes an empty one.
     */
    private var orders: List<ShareOrderData> = orders.orEmpty()
    private var selectedOrderId: String? = null

    fun setData(list: List<ShareOrderData>?) {
        orders = list.orEmpty()
        notifyDataSetChanged()
    }

    fun setSelectedOrderId(orderId: String?) {
        selectedOrderId = orderId
        // Redraws everything, because both the previously ticked row and the new one change.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_close_by_order, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        val order = orders.getOrNull(position) ?: return
        // Any non-empty payload redraws only the profit; otherwise the row is fully bound. A
        // position past the list does nothing.
        if (payloads.isNotEmpty()) bindProfit(holder, order) else onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders.getOrNull(position) ?: return
        val direction = context.getString(if (OrderTypes.isBuyOrder(order.orderType)) R.string.buy else R.string.sell)
        holder.orderId.text = "#${order.orderId.orEmpty()}"
        // For example, with the buy text "Buy" and the lots text "Lots", volume "0.10" and open
        // price 1.2345 give "Buy 0.10 Lots  @1.2345".
        holder.info.text = "$direction ${order.volume.orEmpty()} ${context.getString(R.string.lots)}  @${order.openPrice}"
        holder.check.setImageResource(
            if (order.orderId == selectedOrderId) R.drawable.icon2_cb_tick_circle_c15b374
            else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
        )
        bindProfit(holder, order)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so rows that moved after binding still report the
            // right order. NO_POSITION is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(orders.getOrNull(index)?.orderId)
        }
    }

    private fun bindProfit(holder: Holder, order: ShareOrderData) {
        holder.profit.text = order.totalProfit.formatAmount()
        // A null or unparsable profit is coloured as if it were 0.
        holder.profit.setTextColor(changeColor(context, order.totalProfit?.toFloatOrNull() ?: 0f))
    }
}
