/*
 * Binds symbol rows through a ListAdapter whose DiffUtil matches rows by product symbol. Click
 * handlers are wired once per holder in onCreateViewHolder and read the holder's position only at
 * click time. The row's follow click is reported through onTradeClick.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.view.SymbolSearchItemView

/**
 * The symbols of the symbol search pages, one SymbolSearchItemView each. A tap on a row reports
 * its position and item; a tap on the watchlist mark reports the item.
 */
class SymbolSearchAdapter : ListAdapter<SymbolItemBean, SymbolSearchAdapter.Holder>(DIFF) {

    /**
     * The custom view is both the row and its binding target.
     */
    class Holder(val symbolView: SymbolSearchItemView) : RecyclerView.ViewHolder(symbolView)

    /**
     * These stay null until set; a click with no listener set is dropped.
     */
    private var onItemClick: ((position: Int, data: SymbolItemBean) -> Unit)? = null
    private var onTradeClick: ((data: SymbolItemBean) -> Unit)? = null

    fun setOnItemClick(listener: (position: Int, data: SymbolItemBean) -> Unit) {
        onItemClick = listener
    }

    fun setOnTradeClick(listener: (data: SymbolItemBean) -> Unit) {
        onTradeClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The row view is built in code, so RecyclerView layout params are set here.
        val view = SymbolSearchItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val holder = Holder(view)
        // The position is read when the click happens; NO_POSITION, for a row being removed or not
        // yet laid out, is ignored.
        view.setOnItemClick { item ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(position, item)
        }
        // The view's follow click is passed on as onTradeClick, without a position.
        view.setOnFollowClick { item -> onTradeClick?.invoke(item) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItem reads the list last submitted to the adapter.
        holder.symbolView.bind(getItem(position))
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SymbolItemBean>() {
            // Items sharing a symbol count as the same row.
            override fun areItemsTheSame(oldItem: SymbolItemBean, newItem: SymbolItemBean) =
                oldItem.product.symbol == newItem.product.symbol

            // A row is rebound only when == reports a difference.
            override fun areContentsTheSame(oldItem: SymbolItemBean, newItem: SymbolItemBean) =
                oldItem == newItem
        }
    }
}
