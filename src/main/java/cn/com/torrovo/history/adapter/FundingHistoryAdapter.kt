/*
 * Shows funding records in a RecyclerView through ListAdapter. Each submitted list is diffed with
 * DIFF off the main thread, with rows keyed by dealId. onBindViewHolder then fills each row's
 * views from its item and picks the amount colour from the amount's sign.
 */
package cn.com.torrovo.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.data.FundingDataV2
import cn.com.torrovo.history.databinding.ItemHistoryFundingBinding
import unnamed.toDisplayText

/**
 * The funding records of the history page: type, signed amount, time, deal number and comment. An
 * amount below zero (money out) shows in [negativeColor], any other in [positiveColor].
 */
class FundingHistoryAdapter(
    private val positiveColor: Int,
    private val negativeColor: Int
) : ListAdapter<FundingDataV2, FundingHistoryAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemHistoryFundingBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemHistoryFundingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvType.text = item.fundTypeName.toDisplayText()
            tvAmount.text = item.amount.toDisplayText()
            // A null or unparsable amount counts as 0.0 and so gets positiveColor; for example
            // "-20.5" gives negativeColor, while "0" or "abc" gives positiveColor.
            val isOut = (item.amount?.toDoubleOrNull() ?: 0.0) < 0
            tvAmount.setTextColor(if (isOut) negativeColor else positiveColor)
            tvTime.text = item.createTimeStr.toDisplayText()
            tvOrderId.text = "#${item.dealId.toDisplayText()}"
            tvComment.text = item.comment.orEmpty()
            // A null or empty comment hides the view with GONE, so it takes no space in the row.
            tvComment.visibility = if (item.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FundingDataV2>() {
            // Two records are the same row when their dealId values are equal, and two null
            // dealIds also count as equal.
            override fun areItemsTheSame(oldItem: FundingDataV2, newItem: FundingDataV2) =
                oldItem.dealId == newItem.dealId

            // Relies on FundingDataV2's equals, and rows whose contents compare equal are not
            // rebound.
            override fun areContentsTheSame(oldItem: FundingDataV2, newItem: FundingDataV2) =
                oldItem == newItem
        }
    }
}
