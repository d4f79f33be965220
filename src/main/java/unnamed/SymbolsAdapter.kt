/*
 * Shows the history filter's symbols through a ListAdapter diffed by symbol. Each bind colours the
 * first case-insensitive match of the item's inputKey in its name and shows the tick from
 * item.selected. A tap passes only the position to viewModel.selectSymbol, and the adapter changes
 * no item itself. Any change to the search or the selection must therefore reach the adapter as a
 * new list.
 */
package unnamed

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.ItemSymbolData
import cn.com.torrovo.history.viewmodel.HistoryPositionViewModel

/**
 * The symbols of the history filter, the searched text highlighted, the chosen one ticked. A tap
 * chooses the symbol.
 */
class SymbolsAdapter(private val viewModel: HistoryPositionViewModel) :
    ListAdapter<ItemSymbolData, SymbolsAdapter.ViewHolder>(DIFF) {

    /**
     * The holder keeps the row binding, so bind and click code reach its views.
     */
    class ViewHolder(val binding: ItemSelectRowBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Matched text is coloured with this fixed colour rather than a theme attribute.
     */
    private val highlightColor = Color.parseColor("#E35728")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The click listener is set once per holder, not on every bind.
         */
        val holder = ViewHolder(ItemSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        holder.binding.root.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // A stale tap on a row that is leaving the list is dropped.
            if (position != RecyclerView.NO_POSITION) viewModel.selectSymbol(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // baseSymbol is the name, with symbol passed to ifNull as the fallback.
        val name = item.baseSymbol.ifNull(item.symbol)
        val text = SpannableString(name)
        val key = item.inputKey
        // With no key there is no highlight, and the name is shown plain.
        if (!key.isNullOrEmpty()) {
            // With the name "EURUSD" and key "usd", start is 3 and the span covers 3 to 6, the
            // "USD" part.
            val start = name.indexOf(key, ignoreCase = true)
            if (start >= 0) {
                text.setSpan(ForegroundColorSpan(highlightColor), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.binding.tvName.text = text
        // The tick follows the item's selected flag, which the view model sets.
        holder.binding.ivSelected.isVisible = item.selected
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ItemSymbolData>() {
            // Rows are matched by symbol, so two items with the same symbol count as one row.
            override fun areItemsTheSame(oldItem: ItemSymbolData, newItem: ItemSymbolData) = oldItem.symbol == newItem.symbol

            // Any difference reported by ==, such as a new selection or key, rebinds the row.
            override fun areContentsTheSame(oldItem: ItemSymbolData, newItem: ItemSymbolData) = oldItem == newItem
        }
    }
}
