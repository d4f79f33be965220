package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.ItemFundingData
import cn.com.torrovo.history.viewmodel.FundingHistoryViewModel

/**
 * The funding types of the funding history filter, the chosen one ticked. A tap chooses the type.
 */
class FundingTypeAdapter(private val viewModel: FundingHistoryViewModel) :
    ListAdapter<ItemFundingData, FundingTypeAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemSelectRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ItemSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        holder.binding.root.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) viewModel.selectType(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.tvName.text = item.typeUIName
        holder.binding.ivSelected.isVisible = item.selected
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ItemFundingData>() {
            override fun areItemsTheSame(oldItem: ItemFundingData, newItem: ItemFundingData) = oldItem.type == newItem.type

            override fun areContentsTheSame(oldItem: ItemFundingData, newItem: ItemFundingData) = oldItem == newItem
        }
    }
}
