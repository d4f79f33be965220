/*
 * Each row is built from the first entry of the request's strategy copy list only, and with no
 * entry every field is built from null values. The fold state lives in that entry's isExpand, so a
 * rebind restores it. LoadMoreModule lets the list page in more requests.
 */
package unnamed

import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.StProfileCopyContentBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The copy requests of a signal provider (type 0 pending, with Reject and Approve; 1 approved, otherwise
 * rejected): the strategy, the amount, when it was asked, and the offer, whose terms fold out on a tap of its line.
 */
class CopierReviewAdapter(private val type: Int) :
    BaseQuickAdapter<StProfileCopyContentBean, BaseViewHolder>(R.layout.item_copier_review), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StProfileCopyContentBean) {
        val binding = ItemCopierReviewBinding.bind(holder.itemView)
        // Later entries of the list are not shown.
        val copy = item.strategyCopyListItem?.firstOrNull()
        binding.tvStrategyName.text = copy?.strategyName.toDisplayText()
        binding.tvStatus.setText(when (type) { 0 -> R.string.pending_review; 1 -> R.string.approved; else -> R.string.rejected })
        binding.tvReject.isVisible = type == 0
        binding.tvApprove.isVisible = type == 0
        // trim drops the trailing space when the currency part is empty.
        binding.tvAmount.text = "${copy?.followAmount.toDisplayText()} ${copy?.currency.ifNull()}".trim()
        val applied = copy?.applyTime
        // Hidden when the apply time is blank, though its text is still set below.
        binding.tvApplyTime.isVisible = !applied.isNullOrBlank()
        binding.tvApplyTime.text = context.getString(R.string.applied_on_x, DateFormatter.format(applied.toSafeLong(), "dd/MM/yyyy"))
        binding.tvOfferNo.text = context.getString(R.string.offer_x, copy?.offerNo.toDisplayText())
        val expanded = copy?.isExpand == true
        binding.llOfferDetails.isVisible = expanded
        // The arrow turns 180 degrees while the offer terms are shown.
        binding.ivExpand.rotation = if (expanded) 180f else 0f
        binding.tvMinInvestment.text = "${context.getString(R.string.min_investment_per_copy)}: ${copy?.minInvestmentPerCopy.toDisplayText()}"
        binding.tvProfitSharing.text = "${context.getString(R.string.profit_sharing_ratio)}: ${copy?.profitShareRatio.toDisplayText()}%"
        binding.tvMaxCopiers.text = "${context.getString(R.string.max_copiers)}: ${copy?.maxCopiers.toDisplayText()}"
    }
}
