/*
 * Binds the header rows of a history position's details page. ListAdapter diffs each submitted
 * list by orderId. onBindViewHolder copies the prepared labels and values of
 * HistoryPositionDetailUIHeader into the views. A tap on the charges label goes to the shared
 * HistoryPositionDetailViewModel, which handles the bottom dialog. Rows are inflated with the
 * context passed to the adapter rather than the parent's context.
 */
package cn.com.torrovo.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.HistoryPositionDetailUIHeader
import cn.com.torrovo.history.databinding.ItemHistoryPositionDetailHeaderBinding
import cn.com.torrovo.history.viewmodel.BottomDialogState
import cn.com.torrovo.history.viewmodel.HistoryPositionDetailViewModel

/**
 * The summary rows at the top of a history position's details: side, symbol, order, closed volume,
 * PnL, prices, charges and times. The charges label opens the charges/swap explanation.
 */
class HeaderAdapter(
    private val context: Context,
    private val viewModel: HistoryPositionDetailViewModel
) : ListAdapter<HistoryPositionDetailUIHeader, HeaderAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemHistoryPositionDetailHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Uses the adapter's context rather than parent.context, with attachToRoot false so that
         * the RecyclerView attaches the row itself.
         */
        val binding = ItemHistoryPositionDetailHeaderBinding.inflate(LayoutInflater.from(context), parent, false)
        /**
         * The listener is set once per holder at creation, not on each bind, and it needs no item,
         * so recycled rows keep it. It only asks the view model for a dialog state with
         * chargeDialog true.
         */
        binding.tvChargesLabel.setOnClickListener {
            viewModel.showBottomDialog(BottomDialogState(chargeDialog = true))
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvBuy.text = item.buy
            // buyBackgroundColor is passed as a colour value, not a resource id.
            tvBuy.setBackgroundColor(item.buyBackgroundColor)
            // An empty coinName falls back to symbol; for example, coinName "" with symbol
            // "XAUUSD" shows XAUUSD, but a coinName of only blanks is kept as it is.
            tvSymbol.text = item.coinName.ifEmpty { item.symbol }
            // The order number is shown with a "#" prefix, so orderId "123" reads "#123".
            tvOrderId.text = "#${item.orderId}"
            tvPartially.text = item.partially
            tvVolLabel.text = item.volLabel
            tvVolValue.text = item.volValue
            tvClosingPnlLabel.text = item.closingPnlLabel
            tvClosingPnl.text = item.closingPnlValue
            tvNetPnlLabel.text = item.netLabel
            tvNetPnl.text = item.netValue
            tvClosePriceLabel.text = item.closePriceLabel
            tvClosePrice.text = item.closePriceValue
            tvChargesLabel.text = item.commissionLabel
            tvCharges.text = item.commissionValue
            tvOpenTimeLabel.text = item.openTimeLabel
            tvOpenTime.text = item.openTimeValue
            tvCloseTimeLabel.text = item.closeTimeLabel
            tvCloseTime.text = item.closeTimeValue
            // Empty when the position has no close rows, so the heading then takes no space.
            tvCloseDetails.text = item.closeDetails
            tvCloseDetails.visibility = if (item.closeDetails.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<HistoryPositionDetailUIHeader>() {
            override fun areItemsTheSame(oldItem: HistoryPositionDetailUIHeader, newItem: HistoryPositionDetailUIHeader) =
                oldItem.orderId == newItem.orderId

            override fun areContentsTheSame(oldItem: HistoryPositionDetailUIHeader, newItem: HistoryPositionDetailUIHeader) =
                oldItem == newItem
        }
    }
}
