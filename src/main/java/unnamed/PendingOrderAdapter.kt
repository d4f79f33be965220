/*
 * Draws pending-order cards and sends their taps to listeners. BaseOrderAdapter binds each card,
 * and each tap passes through dispatch to a protected open hook. Subclasses change behaviour by
 * overriding those hooks: OrderCardAdapter tells both its own listener and the base one, while
 * PendingOpenOrderAdapter swaps in its own. The adapter keeps the caller's list, not a copy, so
 * changes the caller makes to it appear after a notify. The current price comes from
 * ShareMarketManager's symbol list on every bind.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData

/**
 * Cards of pending orders: symbol, order type (in the buy or sell colour), order number (tap to
 * copy), volume, order price and the symbol's current price, with modify and cancel buttons.
 * A "um_payload" update redraws only the current price.
 */
abstract class BaseOrderAdapter(
    val context: Context,
    private val orders: MutableList<ShareOrderData>,
) : RecyclerView.Adapter<BaseOrderAdapter.Holder>() {

    /**
     * Each position is the card's binding position read at the moment of the tap, not the position
     * it had when it was bound.
     */
    interface OnItemClickListener {
        fun onModifyClick(position: Int)
        fun onItemClick(position: Int)
        fun onOrderIdCopy(orderNo: String)
        fun onCancelClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /** Pages of the k-line screen show no link to the k-line. */
    private var isFromKLine = false

    /**
     * Returns the list passed to the constructor, the same list getItems returns.
     */
    val dataList: List<ShareOrderData>
        get() = orders

    fun getItems(): List<ShareOrderData> = orders

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /**
     * Rows already on screen keep their k-line button until they are bound again.
     */
    fun setFromKLine(fromKLine: Boolean) {
        isFromKLine = fromKLine
    }

    /**
     * Each lookup ends in !!, so a layout without one of these ids fails as soon as the holder is
     * created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val symbol: TextView = view.findViewById<TextView>(R.id.tvSymbol)!!
        val type: TextView = view.findViewById<TextView>(R.id.tvType)!!
        val kLine: View = view.findViewById<View>(R.id.ivKLine)!!
        val orderId: TextView = view.findViewById<TextView>(R.id.tvOrderId)!!
        val volume: TextView = view.findViewById<TextView>(R.id.tvVolume)!!
        val price: TextView = view.findViewById<TextView>(R.id.tvPrice)!!
        val currentPrice: TextView = view.findViewById<TextView>(R.id.tvCurrentPrice)!!
        val modify: View = view.findViewById<View>(R.id.tvModify)!!
        val cancel: View = view.findViewById<View>(R.id.tvCancel)!!
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_pending_order, parent, false))

    /**
     * A non-empty payload of any kind, not only "um_payload", skips the full bind. A position past
     * the end of the list binds nothing at all.
     */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        val order = orders.getOrNull(position) ?: return
        if (payloads.isNotEmpty()) {
            bindCurrentPrice(holder, order)
            return
        }
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders.getOrNull(position) ?: return
        // isBuy picks the type colour: c00c79c for buy orders and cf44040 for sell orders.
        val isBuy = OrderTypes.isBuyOrder(order.orderType)
        holder.symbol.text = order.symbol.orEmpty()
        holder.type.text = OrderTypes.getOrderTypeName(order.orderType)
        holder.type.setTextColor(ContextCompat.getColor(context, if (isBuy) R.color.c00c79c else R.color.cf44040))
        holder.orderId.text = "#${order.orderId.orEmpty()}"
        holder.volume.text = "${context.getString(R.string.volume)}: ${order.volume.orEmpty()} ${context.getString(R.string.lots)}"
        holder.price.text = "${context.getString(R.string.price)}: ${order.openPrice}"
        holder.kLine.visibility = if (isFromKLine) View.GONE else View.VISIBLE
        bindCurrentPrice(holder, order)

        // Listeners are set again on each full bind. Taps read the card's position at click time,
        // but the copy action keeps the order bound here.
        holder.itemView.setOnClickListener { dispatch(holder) { onItemClick(it) } }
        holder.modify.setOnClickListener { dispatch(holder) { onModifyClick(it) } }
        holder.cancel.setOnClickListener { dispatch(holder) { onCancelClick(it) } }
        holder.kLine.setOnClickListener { dispatch(holder) { onKLineClick(it) } }
        holder.orderId.setOnClickListener { onOrderIdCopy(order.orderId.orEmpty()) }
    }

    /** Pending orders wait for the ask (buy) or the bid (sell) of their symbol. */
    private fun bindCurrentPrice(holder: Holder, order: ShareOrderData) {
        // Looks up the symbol by a linear search on every bind. A symbol with no match shows "--"
        // in place of a price.
        val product: ShareProductData? = ShareMarketManager.getSymbolList().firstOrNull { it.symbol == order.symbol }
        val price = when {
            product == null -> "--"
            OrderTypes.isBuyOrder(order.orderType) -> NumberFormatUtils.format(product.ask, product.digits, false)
            else -> NumberFormatUtils.format(product.bid, product.digits, false)
        }
        holder.currentPrice.text = "${context.getString(R.string.current_price)}: $price"
    }

    /**
     * A card that is being removed, or is waiting for layout, has NO_POSITION, and its tap is
     * dropped.
     */
    private fun dispatch(holder: Holder, action: (Int) -> Unit) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) action(position)
    }

    protected open fun onItemClick(position: Int) {
        onItemClickListener?.onItemClick(position)
    }

    protected open fun onModifyClick(position: Int) {
        onItemClickListener?.onModifyClick(position)
    }

    protected open fun onCancelClick(position: Int) {
        onItemClickListener?.onCancelClick(position)
    }

    protected open fun onOrderIdCopy(orderNo: String) {
        onItemClickListener?.onOrderIdCopy(orderNo)
    }

    /**
     * This hook does nothing here, so k-line taps have no effect unless a subclass overrides it.
     */
    protected open fun onKLineClick(position: Int) {}
}

/** Order cards that also open the symbol's k-line, for the order pages outside the k-line screen. */
abstract class OrderCardAdapter(context: Context, orders: MutableList<ShareOrderData>) :
    BaseOrderAdapter(context, orders) {

    interface OnItemActionListener {
        fun onModifyClick(position: Int)
        fun onKLineClick(position: Int)
        fun onCopyClick(value: String)
        fun onCancelClick(position: Int)
    }

    private var actionListener: OnItemActionListener? = null

    fun setOnItemClickListener(listener: OnItemActionListener?) {
        actionListener = listener
    }

    /**
     * The listener set through the base class hears the tap first, then actionListener. Both can
     * be set at once.
     */
    override fun onModifyClick(position: Int) {
        super.onModifyClick(position)
        actionListener?.onModifyClick(position)
    }

    override fun onCancelClick(position: Int) {
        super.onCancelClick(position)
        actionListener?.onCancelClick(position)
    }

    override fun onOrderIdCopy(orderNo: String) {
        super.onOrderIdCopy(orderNo)
        actionListener?.onCopyClick(orderNo)
    }

    /**
     * There is no super call because the base hook does nothing.
     */
    override fun onKLineClick(position: Int) {
        actionListener?.onKLineClick(position)
    }
}

/** The account's pending orders. */
class PendingOrderAdapter(context: Context, orders: MutableList<ShareOrderData>) : OrderCardAdapter(context, orders)

/** The pending orders of a copied strategy: tapping a card or cancelling it hands over the order. */
class PendingOpenOrderAdapter(context: Context, private val orders: MutableList<ShareOrderData>) :
    BaseOrderAdapter(context, orders) {

    interface OnItemClickListener {
        fun onCancelClick(data: ShareOrderData)
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Without a super call, a listener set through the base class never hears item taps here.
     * Modify and copy taps still reach that listener.
     */
    override fun onItemClick(position: Int) {
        listener?.onItemClick(position)
    }

    override fun onCancelClick(position: Int) {
        // Passes the order itself rather than its position. A position that is no longer in the
        // list is ignored.
        orders.getOrNull(position)?.let { listener?.onCancelClick(it) }
    }
}
