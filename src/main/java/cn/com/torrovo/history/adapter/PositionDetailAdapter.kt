/*
 * Shows the close rows of a history position through ListAdapter. Each row binds fourteen prepared
 * label and value texts in a fixed order. Diffing treats rows with the same first value as one
 * row. A tap on the sixth label goes to the shared HistoryPositionDetailViewModel to request the
 * reason dialog.
 */
package cn.com.torrovo.history.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.HistoryPositionDetailItemUiData
import cn.com.torrovo.history.databinding.ItemHistoryPositionDetailBinding
import cn.com.torrovo.history.viewmodel.BottomDialogState
import cn.com.torrovo.history.viewmodel.HistoryPositionDetailViewModel

/**
 * The close rows of a history position's details, seven label/value pairs each. The reason label
 * (the sixth pair) opens the explanation of the close reasons.
 */
class PositionDetailAdapter(private val viewModel: HistoryPositionDetailViewModel) :
    ListAdapter<HistoryPositionDetailItemUiData, PositionDetailAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemHistoryPositionDetailBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHistoryPositionDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * Set once per holder at creation and independent of the bound item, so the sixth label of
         * every row opens the same reason dialog.
         */
        binding.tvLabel6.setOnClickListener {
            viewModel.showBottomDialog(BottomDialogState(reasonDialog = true))
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            // Each pair is copied as given, and visibility is never changed, so an empty default
            // leaves its view blank rather than hidden.
            tvLabel1.text = item.label1
            tvValue1.text = item.value1
            tvLabel2.text = item.label2
            tvValue2.text = item.value2
            tvLabel3.text = item.label3
            tvValue3.text = item.value3
            tvLabel4.text = item.label4
            tvValue4.text = item.value4
            tvLabel5.text = item.label5
            tvValue5.text = item.value5
            tvLabel6.text = item.label6
            tvValue6.text = item.value6
            tvLabel7.text = item.label7
            tvValue7.text = item.value7
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<HistoryPositionDetailItemUiData>() {
            override fun areItemsTheSame(oldItem: HistoryPositionDetailItemUiData, newItem: HistoryPositionDetailItemUiData) =
                oldItem.value1 == newItem.value1

            override fun areContentsTheSame(oldItem: HistoryPositionDetailItemUiData, newItem: HistoryPositionDetailItemUiData) =
                oldItem == newItem
        }
    }
}
