package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.HistoryItemUiData
import cn.com.torrovo.history.ui.HistoryPositionDetailActivity
import cn.com.torrovo.history.viewmodel.HistoryPositionViewModel

/**
 * The closed positions of the history page. The closing and net PnL and the charges labels open
 * their explanations; a row opens the position's details.
 */
class HistoryPositionAdapter(private val viewModel: HistoryPositionViewModel) :
    ListAdapter<HistoryItemUiData, HistoryPositionAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemHistoryPositionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHistoryPositionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = ViewHolder(binding)
        binding.tvClosingPnlLabel.setOnClickListener {
            viewModel.showDialog(DialogShowStatus(pnlDialogShow = true))
        }
        binding.tvNetPnlLabel.setOnClickListener {
            viewModel.showDialog(DialogShowStatus(netPnlDialogShow = true))
        }
        binding.tvChargesLabel.setOnClickListener {
            viewModel.showDialog(DialogShowStatus(chargesDialogShow = true))
        }
        binding.root.setOnClickListener {
            val item = currentList.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
            HistoryPositionDetailActivity.start(
                it.context,
                orderId = item.orderId.ifNull(),
                closeOrder = item.isRecentlyCOD.ifNull(),
                openTime = item.openTimeLong.ifNull(),
                closeTime = item.closeTimeLong.ifNull(),
                positionId = item.positionId.ifNull(),
                lastCloseOrderId = item.lastCloseOrderId.ifNull(),
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvType.text = item.type
            tvType.setBackgroundColor(item.typeColor)
            tvSymbol.text = item.showSymbol.toDisplayText()
            tvOrderId.text = "#${item.orderId.toDisplayText()}"
            tvStatus.text = item.closePositionPriceSpan
            tvClosingPnlLabel.text = item.closingPnlLabel
            tvClosingPnl.text = item.closingPnl
            tvNetPnlLabel.text = item.netPnlLabel
            tvNetPnl.text = item.netPnl
            tvVolLabel.text = item.volLabel
            tvVolValue.text = item.volValue
            tvEntryPriceLabel.text = item.entryPriceLabel
            tvEntryPrice.text = item.entryPrice.toDisplayText()
            tvChargesLabel.text = item.chargesLabel
            tvCharges.text = item.chargesValue
            tvAvgClosePriceLabel.text = item.avgClosePriceLabel
            tvAvgClosePrice.text = item.closePrice.toDisplayText()
            tvOpenTimeLabel.text = item.openTimeLabel
            tvOpenTime.text = item.openTimeValue
            tvCloseTimeLabel.text = item.closeTimeLabel
            tvCloseTime.text = item.closeTimeValue
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<HistoryItemUiData>() {
            override fun areItemsTheSame(oldItem: HistoryItemUiData, newItem: HistoryItemUiData) =
                oldItem.positionId == newItem.positionId && oldItem.orderId == newItem.orderId

            override fun areContentsTheSame(oldItem: HistoryItemUiData, newItem: HistoryItemUiData) =
                oldItem == newItem
        }
    }
}
