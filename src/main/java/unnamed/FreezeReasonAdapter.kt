package unnamed

import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The reasons to pick from when freezing a card; the selected reason carries a checked mark.
 */
class FreezeReasonAdapter(private var selectedPosition: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_freeze_reason) {

    fun setData(list: List<String>?) {
        setList(list)
    }

    /** Moves the mark from [formerPosition] to [position] and redraws both rows. */
    fun updateSelection(formerPosition: Int, position: Int) {
        selectedPosition = position
        notifyItemChanged(formerPosition + headerLayoutCount)
        notifyItemChanged(position + headerLayoutCount)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvReason, item)
        val position = holder.bindingAdapterPosition - headerLayoutCount
        holder.setImageResource(
            R.id.ivCheck,
            if (position == selectedPosition) R.drawable.au_radio_normal_checked else R.drawable.au_radio_normal_uncheck
        )
    }
}
