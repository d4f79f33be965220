package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.depositcoupon.FundHistoryData

/**
 * A copy-trading account's fund history: what, when, the amount and its status; a tap reports
 * the row's view and position.
 */
class FundHistoryAdapter(private val context: Context) :
    ListAdapter<FundHistoryData, FundHistoryAdapter.ViewHolder>(DIFF) {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemFundsFlowBinding.bind(view)
        val tvAction: TextView = binding.tvAction
        val tvTime: TextView = binding.tvTime
        val tvAmount: TextView = binding.tvAmount
        val tvStatus: TextView = binding.tvStatus
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_funds_flow, parent, false))
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(view, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.tvAction.text = item.actionName
        holder.tvTime.text = item.createdTime
        holder.tvAmount.text = "${item.amount.orEmpty()} ${item.currency.orEmpty()}".trim()
        holder.tvStatus.text = item.tranStatus
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FundHistoryData>() {
            override fun areItemsTheSame(oldItem: FundHistoryData, newItem: FundHistoryData) =
                oldItem.orderNo == newItem.orderNo

            override fun areContentsTheSame(oldItem: FundHistoryData, newItem: FundHistoryData) =
                oldItem == newItem
        }
    }
}
