/*
 * Product quote rows for the market, search and weekly hot lists, all inflated from item_product.
 * Three shared helpers turn a quote into text and colour: the price, the day's change with its
 * sign, and a colour picked by the sign. BaseProductAdapter binds a fixed list and switches
 * between a classic row (bid and change) and a buy/sell row (bid and ask); a non-empty payload
 * redraws only the quote part. ProductListAdapter builds the same row through BaseQuickAdapter,
 * highlights the typed keyword in the symbol, and sets the star from the watchlist.
 * WeekTrendAdapter reuses the base Holder and works out a change over the week from a list of
 * prices.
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
import cn.com.torrovo.data.init.ShareProductData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal
import java.math.RoundingMode

/** The colour of a change: green up, red down, the main text colour when flat. */
internal fun changeColor(context: Context, value: Float): Int = when {
    // Only the sign matters: any value above zero takes the rise colour, any value below zero the
    // fall colour, and exactly 0f the neutral colour.
    value > 0f -> ContextCompat.getColor(context, R.color.c00c79c)
    value < 0f -> ContextCompat.getColor(context, R.color.cf44040)
    else -> PriceColors.neutral()
}

/** "+1.25%" for a change of 1.25, "--" before any quote. */
internal fun roseText(product: ShareProductData): String {
    // A bid of zero or below means no quote yet, so the change shows "--" instead of a misleading
    // 0%.
    if (product.bid <= 0f) return "--"
    val rose = product.getZDFormat()
    // The sign is read back from the formatted text, and text that does not parse counts as zero
    // and gets no "+", e.g. "1.25" → "+1.25%", "-0.40" → "-0.40%".
    return if ((rose.toFloatOrNull() ?: 0f) > 0f) "+$rose%" else "$rose%"
}

/**
 * A price at or below zero shows "--"; any other price is formatted with the rounding flag off.
 */
internal fun priceText(price: Float, digits: Int): String =
    if (price <= 0f) "--" else NumberFormatUtils.format(price, digits, false)

/**
 * Rows of products with their quotes. In the classic mode (0) a row shows the bid and the change;
 * in the buy/sell mode (1) it shows the bid (sell) and the ask (buy). A "um_payload" update or
 * a changed row redraws the quote only.
 */
abstract class BaseProductAdapter(
    val context: Context,
    private val products: List<ShareProductData>,
    private var viewMode: Int,
) : RecyclerView.Adapter<BaseProductAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    // Both listener forms are stored as one function, so the row click needs only a single null
    // check.
    private var onItemClick: ((position: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        // A null listener clears the handler; an interface listener is wrapped in a lambda that
        // forwards the position.
        onItemClick = listener?.let { l -> { position: Int -> l.onItemClick(position) } }
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    fun setViewMode(mode: Int) {
        // An unchanged mode returns early, sparing a redraw of every row.
        if (viewMode == mode) return
        viewMode = mode
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail at once if the layout lacks one of these views, rather
         * than failing later during a bind.
         */
        val symbol: TextView = view.findViewById<TextView>(R.id.tvSymbol)!!
        val comment: TextView = view.findViewById<TextView>(R.id.tvComment)!!
        val bid: TextView = view.findViewById<TextView>(R.id.tvBid)!!
        val ask: TextView = view.findViewById<TextView>(R.id.tvAsk)!!
        val rose: TextView = view.findViewById<TextView>(R.id.tvRose)!!
        val favorite: ImageView = view.findViewById<ImageView>(R.id.ivFavorite)!!
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false))

    // Any non-empty payload list, whatever it holds, redraws only the quote views; an empty list
    // falls through to the full bind.
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // A position outside the list binds nothing instead of throwing.
        val product = products.getOrNull(position) ?: return
        if (payloads.isNotEmpty()) bindQuote(holder, product) else onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products.getOrNull(position) ?: return
        holder.symbol.text = product.symbol
        holder.comment.text = product.comment.orEmpty()
        holder.comment.visibility = if (product.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The star is always hidden in these rows.
        holder.favorite.visibility = View.GONE
        bindQuote(holder, product)
        holder.itemView.setOnClickListener {
            // The position is read at click time, so rows inserted or removed since the bind still
            // report the right index; NO_POSITION, for a row being removed, is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClick?.invoke(index)
        }
    }

    private fun bindQuote(holder: Holder, product: ShareProductData) {
        // Only mode 1 gives buy/sell rows; 0 and any other value give the classic layout.
        val isBuySell = viewMode == 1
        holder.bid.text = priceText(product.bid, product.digits)
        holder.ask.text = priceText(product.ask, product.digits)
        holder.ask.visibility = if (isBuySell) View.VISIBLE else View.GONE
        holder.rose.visibility = if (isBuySell) View.GONE else View.VISIBLE
        holder.rose.text = roseText(product)
        holder.rose.setTextColor(changeColor(context, product.rose))
        // A row is dimmed when the market is closed or enable is exactly the string "0"; any other
        // enable value, null included, keeps it fully opaque.
        val closed = product.marketClose || product.enable == "0"
        // Alpha is set in both branches because a recycled holder keeps the alpha of the product
        // it showed before.
        holder.itemView.alpha = if (closed) 0.5f else 1f
    }
}

/** The products of one group on the market page. */
class ProductAdapter(context: Context, products: List<ShareProductData>, viewMode: Int) :
    BaseProductAdapter(context, products, viewMode)

/** The products of every group on the market page's "all" tab. */
class MarketAllItemAdapter(context: Context, products: List<ShareProductData>, viewMode: Int) :
    BaseProductAdapter(context, products, viewMode) {

    fun updateViewMode(mode: Int) = setViewMode(mode)
}

/**
 * Products found by a search or searched before: symbol, description, bid and change, and a star
 * (child click) that tells whether the product is on the watchlist. [filter] marks the text
 * typed in the symbols.
 */
class ProductListAdapter(products: MutableList<ShareProductData>, private val showFavorite: Boolean) :
    BaseQuickAdapter<ShareProductData, BaseViewHolder>(R.layout.item_product, products) {

    private var keyword = ""

    init {
        // Registering the star as a child click view sends star taps to the adapter's child click
        // listener rather than the row click.
        addChildClickViewIds(R.id.ivFavorite)
    }

    fun filter(input: String) {
        keyword = input
        // Every row is redrawn because any symbol may gain or lose its highlight.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ShareProductData) {
        val symbol = holder.getView<TextView>(R.id.tvSymbol)
        // This finds the first match, ignoring case, and an empty keyword skips the search; e.g.
        // "us" in "EURUSD" starts at 3, so indices 3 and 4 are coloured.
        val start = if (keyword.isEmpty()) -1 else item.symbol.indexOf(keyword, ignoreCase = true)
        if (start >= 0) {
            val text = android.text.SpannableString(item.symbol)
            text.setSpan(
                android.text.style.ForegroundColorSpan(ContextCompat.getColor(context, R.color.c00c79c)),
                start, start + keyword.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            symbol.text = text
        } else {
            // Text is reset without a span, so a recycled view does not keep the highlight from an
            // earlier row.
            symbol.text = item.symbol
        }
        holder.setText(R.id.tvComment, item.comment.orEmpty())
            .setGone(R.id.tvComment, item.comment.isNullOrEmpty())
            .setText(R.id.tvBid, priceText(item.bid, item.digits))
            .setGone(R.id.tvAsk, true)
            .setText(R.id.tvRose, roseText(item))
            .setTextColor(R.id.tvRose, changeColor(context, item.rose))
            .setGone(R.id.ivFavorite, !showFavorite)
        // The star is set from a scan of the watchlist by symbol, made on every bind.
        val onWatchlist = ShareMarketManager.getOptionalList().any { it.symbol == item.symbol }
        holder.setImageResource(
            R.id.ivFavorite,
            if (onWatchlist) R.drawable.bitmap_collect_cf44040 else R.drawable.bitmap_collect_un_c733d3d3d_c61ffffff
        )
    }
}

/**
 * The hot products of the week: symbol, description, the latest price and the change over the
 * week, from the first to the last price of its trend in [weekTrendMap].
 */
class WeekTrendAdapter(
    private val context: Context,
    private val products: List<ShareProductData>,
    private val weekTrendMap: Map<String, List<String>>,
) : RecyclerView.Adapter<BaseProductAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseProductAdapter.Holder =
        BaseProductAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false))

    override fun onBindViewHolder(holder: BaseProductAdapter.Holder, position: Int) {
        val product = products[position]
        holder.symbol.text = product.symbol
        holder.comment.text = product.comment.orEmpty()
        holder.bid.text = priceText(product.bid, product.digits)
        holder.ask.visibility = View.GONE
        holder.favorite.visibility = View.GONE
        // Entries that do not parse as numbers are dropped before the first and last prices are
        // taken.
        val trend = weekTrendMap[product.symbol].orEmpty().mapNotNull { it.toBigDecimalOrNull() }
        val first = trend.firstOrNull()
        val last = trend.lastOrNull()
        // A missing trend, an empty one, or a zero first price (which would divide by zero) falls
        // back to the day's change from the quote.
        if (first != null && last != null && first.signum() != 0) {
            // Change is (last − first) × 100 / first, at 2 decimals rounded half up, e.g. first
            // 1.2000 and last 1.2150 give 1.25, shown as "+1.25%".
            val change = last.subtract(first).multiply(BigDecimal(100)).divide(first, 2, RoundingMode.HALF_UP)
            holder.rose.text = if (change.signum() > 0) "+${change.toPlainString()}%" else "${change.toPlainString()}%"
            // The colour uses the rounded change, so a move that rounds to 0.00 takes the neutral
            // colour.
            holder.rose.setTextColor(changeColor(context, change.toFloat()))
        } else {
            holder.rose.text = roseText(product)
            holder.rose.setTextColor(changeColor(context, product.rose))
        }
        holder.itemView.setOnClickListener { view ->
            val index = holder.bindingAdapterPosition
            // As in the base adapter, the position is read at click time and NO_POSITION is
            // ignored.
            if (index != RecyclerView.NO_POSITION) listener?.onItemClick(view, index)
        }
    }
}
