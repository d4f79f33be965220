package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.depositcoupon.ManageFundsObjFundFlows

/**
 * The account's fund records (deposits, withdrawals, transfers): what, when, the amount and its
 * status. It shows the caller's list instance, so the caller changes that list and notifies;
 * [type] is the kind of records the caller shows.
 */
class FundsAdapter(
    private val context: Context,
    private val list: MutableList<ManageFundsObjFundFlows?>,
    val type: Int,
) : RecyclerView.Adapter<FundsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemFundsFlowBinding.bind(view)
        val tvAction: TextView = binding.tvAction
        val tvTime: TextView = binding.tvTime
        val tvAmount: TextView = binding.tvAmount
        val tvStatus: TextView = binding.tvStatus
    }

    private var onItemClick: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_funds_flow, parent, false))
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(view, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list.getOrNull(position)
        holder.tvAction.text = item?.actionName
        holder.tvTime.text = item?.createdTime
        holder.tvAmount.text = "${item?.amount.orEmpty()} ${item?.currency.orEmpty()}".trim()
        holder.tvStatus.text = item?.tranStatus
    }
}
