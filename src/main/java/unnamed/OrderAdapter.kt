/*
 * A RecyclerView adapter that lists orders as one text line each and shows a tick only on the row
 * whose orderId equals selectedOrderId. Setting selectedOrderId does not rebind rows, so the
 * caller must notify the adapter for the tick to move.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData

/**
 * The open positions of the chart's symbol to pick from on the landscape chart: order number,
 * direction, volume and open price; the picked order ([selectedOrderId]) carries the tick.
 */
class OrderAdapter(
    private val context: Context,
    private val orders: MutableList<ShareOrderData>,
    var selectedOrderId: String,
) : RecyclerView.Adapter<OrderAdapter.Holder>() {

    /**
     * Receives the row's current adapter index, not the order; the listener looks the order up
     * itself.
     */
    private var onItemClick: ((position: Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views must exist in item_select_row, or the !! throws when the holder is created.
         */
        val name: TextView = view.findViewById<TextView>(R.id.tvName)!!
        val selected: View = view.findViewById<View>(R.id.ivSelected)!!
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_select_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        val direction = context.getString(if (OrderTypes.isBuyOrder(order.orderType)) R.string.buy else R.string.sell)
        holder.name.text = "#${order.orderId.orEmpty()}  $direction ${order.volume.orEmpty()} " +
            "${context.getString(R.string.lots)}  @${order.openPrice}"
        // An order with a null orderId never matches, because selectedOrderId is non-null.
        holder.selected.visibility = if (order.orderId == selectedOrderId) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The index is read at click time because the bound position can shift after inserts
            // or removals; NO_POSITION means the row is being removed, so the click is dropped.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClick?.invoke(index)
        }
    }
}
