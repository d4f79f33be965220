/*
 * Base RecyclerView adapter that lists trade orders, one row per ShareOrderData, all inflated from
 * the same layout. The orders list is shared by reference with the caller and read by index at
 * bind time; updateOrders refills that same instance and rebinds every row. Colours, labels and
 * the currency code are resolved lazily on first use and then cached. The position enum given at
 * construction decides which row buttons show. Row clicks go to one optional listener with the
 * row's current position. Subclasses only choose the text colour of non-buy order-type labels.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.enums.EnumAdapterPosition
import cn.com.torrovo.data.init.ShareOrderData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * orders is kept by reference, not copied, so whatever the caller or updateOrders puts in it is
 * what getItemCount and onBindViewHolder see; adapterPosition is never reassigned in this class,
 * so the button layout is fixed for the adapter's life.
 */
abstract class AbstractOrderListAdapter(
    val context: Context,
    val orders: CopyOnWriteArrayList<ShareOrderData>,
    private var adapterPosition: EnumAdapterPosition
) : RecyclerView.Adapter<AbstractOrderListAdapter.OrderViewHolder>() {

    /**
     * Each lazy value is computed on first read and then kept for the adapter's lifetime, so a
     * later currency, theme or locale change is not seen by rows bound afterwards.
     */
    private val currencyLazy = lazy { UserSession.getCurrencyType() }
    private val buyColorLazy = lazy { ContextCompat.getColor(context, R.color.c00c79c) }
    private val orangeColorLazy = lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val sellColorLazy = lazy { ContextCompat.getColor(context, R.color.cf44040) }
    /**
     * Theme attribute colours resolve against the context's theme at the moment of first access,
     * not at construction.
     */
    private val neutralTextColorLazy = lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }
    private val offViewColorLazy = lazy { ThemeUtils.getAttrColor(context, R.attr.color_c0a1e1e1e_c0affffff) }
    private val pnlTextLazy = lazy { context.getString(R.string.pnl) }
    private val volumeTextLazy = lazy { context.getString(R.string.volume) }
    private val lotTextLazy = lazy { context.getString(R.string.lot) }

    fun getCurrency(): String {
        return currencyLazy.value
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun getAdapterPositionType(): EnumAdapterPosition {
        return adapterPosition;
    }

    fun getBuyColor(): Int {
        return buyColorLazy.value;
    }

    /**
     * Text colour for the order-type label when OrderTypes.isBuyOrder is false; the label
     * background in that case is always the fixed drawable set in onBindViewHolder, so only the
     * text colour varies by subclass.
     */
    abstract fun getSellTypeColor(): Int;

    fun getSellColor(): Int {
        return sellColorLazy.value;
    }

    fun getOffViewColor(): Int {
        return offViewColorLazy.value;
    }

    fun getNeutralTextColor(): Int {
        return neutralTextColorLazy.value;
    }

    fun getPnlText(): String {
        return pnlTextLazy.value;
    }

    fun getVolumeText(): String {
        return volumeTextLazy.value;
    }

    fun getLotText(): String {
        return lotTextLazy.value;
    }

    /**
     * Listeners are attached once per holder, not on every bind, and each reads
     * bindingAdapterPosition at click time, so a recycled or moved holder reports the row it shows
     * now; an unbound holder reports RecyclerView.NO_POSITION (-1). With no listener set, a click
     * only reaches the analytics tracker.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_recycler_open_trades, parent, false
        );
        val holder = OrderViewHolder(view);
        holder.kLineIcon.setOnClickListener { view ->
            onItemClickListener?.onKLineClick(holder.bindingAdapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        holder.shareIcon.setOnClickListener { view ->
            onItemClickListener?.onShareClick(holder.bindingAdapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        holder.editButton.setOnClickListener { view ->
            onItemClickListener?.onEditClick(holder.bindingAdapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        holder.closeButton.setOnClickListener { view ->
            onItemClickListener?.onCloseClick(holder.bindingAdapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(holder.bindingAdapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        return holder;
    }

    override fun getItemCount(): Int {
        return orders.size;
    }

    /**
     * If the position is past the end of the list, for example after a concurrent removal from the
     * shared list, the method returns and the holder keeps its previous content.
     */
    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val order = orders.getOrNull(position) ?: return

        // The K-line icon hides in K_LINE, share shows only in MAIN_ORDER, and edit hides in
        // STRATEGY; all three are set on every bind because recycled holders keep their earlier
        // visibility.
        holder.kLineIcon.visibility = if (getAdapterPositionType() == EnumAdapterPosition.K_LINE) {
            View.GONE;
        } else {
            View.VISIBLE;
        }
        holder.shareIcon.visibility = if (getAdapterPositionType() == EnumAdapterPosition.MAIN_ORDER) {
            View.VISIBLE;
        } else {
            View.GONE;
        }
        holder.editButton.visibility = if (getAdapterPositionType() == EnumAdapterPosition.STRATEGY) {
            View.GONE;
        } else {
            View.VISIBLE;
        }

        holder.volumeTitle.text = "${getVolumeText()} (${getLotText()})";
        holder.productName.updateText(order.baseSymbol.ifNull());
        holder.orderType.updateText(OrderTypes.getOrderTypeName(order.orderType))

        if (OrderTypes.isBuyOrder(order.orderType)) {
            holder.orderType.updateTextColor(getBuyColor());
            holder.orderType.background =
                ContextCompat.getDrawable(context, R.drawable.shape_c1f00c79c_r100);
        } else {
            holder.orderType.updateTextColor(getSellTypeColor());
            holder.orderType.background =
                ContextCompat.getDrawable(context, R.drawable.shape_c1fe35728_r100);
        }

        holder.orderId.updateText("#${order.orderId.ifNull()}");
        holder.volume.updateText(order.volume.ifNull());
        holder.openPrice.updateText(order.openPrice);
        // A closePrice of exactly "-" forces "-" for both current price and PnL; otherwise
        // currentPriceUI goes through ifNull, with closePrice formatted to order.digits as the
        // argument.
        holder.currentPrice.updateText(
            if ("-" == order.closePrice) "-" else order.currentPriceUI.ifNull(
                order.closePrice.formatDecimals(order.digits)
            ));

        // The title uses the currency cached in currencyLazy, while the PnL amount below is
        // formatted with UserSession.getCurrencyType() read on every bind.
        holder.pnlTitle.updateText((getPnlText() + " (" + getCurrency() + ")").withSeparator(" ").ifNull());
        holder.pnl.updateText(
            if ("-" == order.closePrice) "-" else order.profitUI.ifNull(order.profit.formatAmount(UserSession.getCurrencyType())));

        if ("-" == order.closePrice) {
            holder.pnl.updateTextColor(getNeutralTextColor());
        } else {
            // Zero counts as a gain: a profit of 0.0 gets the buy colour and -0.5 gets the sell
            // colour.
            holder.pnl.updateTextColor(if (order.profit >= 0) getBuyColor() else getSellColor());
        }

        holder.offView.setBackgroundColor(getOffViewColor());
    }

    /**
     * Refills the same list instance passed to the constructor, so the caller's list changes too.
     * The new orders are copied before the clear, so passing that very list keeps its orders.
     * Null leaves it empty. Every row is rebound.
     */
    fun updateOrders(newData: CopyOnWriteArrayList<ShareOrderData>?) {
        val rows = newData?.toList().orEmpty();
        // clear and addAll are two separate writes, so a reader between them sees an empty list;
        // the getOrNull guard in onBindViewHolder tolerates that.
        orders.clear();
        orders.addAll(rows);

        notifyDataSetChanged();
    }

    /**
     * Looks up every row view once when the holder is created, so binds only assign values; each
     * non-null property throws at creation if its id is missing from the inflated layout.
     */
    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productName: TextView = itemView.findViewById(R.id.tvProdName);
        val kLineIcon: ImageView = itemView.findViewById(R.id.ivKLine);
        val shareIcon: AppCompatImageView = itemView.findViewById(R.id.ivShare);
        val pnlTitle: TextView = itemView.findViewById(R.id.tvPnlTitle);
        val orderType: TextView = itemView.findViewById(R.id.tvOrderType);
        val orderId: TextView = itemView.findViewById(R.id.tvOrderId)
        val pnl: TextView = itemView.findViewById(R.id.tvPnl);
        val volumeTitle: TextView = itemView.findViewById(R.id.tvVolTitle);
        val volume: TextView = itemView.findViewById(R.id.tvVolume);
        val openPriceTitle: TextView = itemView.findViewById(R.id.tvOpenPriceTitle);
        val openPrice: TextView = itemView.findViewById(R.id.tvOpenPrice);
        val currentPriceTitle: TextView = itemView.findViewById(R.id.tvCurrentPriceTitle);
        val currentPrice: TextView = itemView.findViewById(R.id.tvCurrentPrice);
        val editButton: TextView = itemView.findViewById(R.id.tvEdit);
        val closeButton: TextView = itemView.findViewById(R.id.tvClose);
        val offView: View = itemView.findViewById(R.id.offView);
    }

    /**
     * Each callback receives the holder's bindingAdapterPosition at click time; it indexes orders
     * and can be -1, or out of date if the list changed before the click.
     */
    interface OnItemClickListener {
        fun onEditClick(adapterPosition: Int);
        fun onCloseClick(adapterPosition: Int);
        fun onItemClick(adapterPosition: Int);
        fun onKLineClick(adapterPosition: Int);
        fun onShareClick(adapterPosition: Int);
    }
}
