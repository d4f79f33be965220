/*
 * Extends ListAdapter, so the caller hands it lists through submitList and DIFF decides which rows
 * change; ListAdapter computes that diff off the main thread. Each holder binds the operation
 * label, the formatted time and the card number. A tap reads the current position and passes both
 * it and the bean at that position to the listener.
 */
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
import cn.com.torrovo.data.card.CardOperationHistoryItemBean

/**
 * The operations made on a card (apply, freeze, unfreeze, terminate, upgrade), newest list as the
 * server sends it: each operation, its time and the card number; a tap reports the row's bean.
 */
class CardOperationHistoryAdapter(private val context: Context) :
    ListAdapter<CardOperationHistoryItemBean, CardOperationHistoryAdapter.ViewHolder>(DIFF) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, bean: CardOperationHistoryItemBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemCardOperationHistoryBinding.bind(view)
        val tvType: TextView = binding.tvType
        val tvTime: TextView = binding.tvTime
        val tvCardNo: TextView = binding.tvCardNo
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_operation_history, parent, false))
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION while the row is being removed or is not yet laid out; getItem would
            // throw for it.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            onItemClickListener?.onItemClick(position, getItem(position))
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = getItem(position)
        // Codes 1 to 5 map to the labels in this order; 0, 6 or any other code shows "-".
        holder.tvType.text = when (bean.operationType) {
            1 -> context.getString(R.string.apply_for_card)
            2 -> context.getString(R.string.freeze_card)
            3 -> context.getString(R.string.unfreeze_card)
            4 -> context.getString(R.string.terminate_card)
            5 -> context.getString(R.string.upgrade_card)
            else -> "-"
        }
        // A missing time is passed on as 0 instead of null.
        holder.tvTime.text = DateFormatter.format(bean.createTimeMillis ?: 0L, "yyyy-MM-dd HH:mm:ss")
        holder.tvCardNo.text = bean.cardNo
    }

    companion object {
        /**
         * Rows are matched by id, and a matched row is rebound only when equals reports a change;
         * a new id is treated as a new row even when every other field is the same.
         */
        private val DIFF = object : DiffUtil.ItemCallback<CardOperationHistoryItemBean>() {
            override fun areItemsTheSame(oldItem: CardOperationHistoryItemBean, newItem: CardOperationHistoryItemBean) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: CardOperationHistoryItemBean, newItem: CardOperationHistoryItemBean) =
                oldItem == newItem
        }
    }
}
