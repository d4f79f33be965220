/*
 * Binds one agent link request per row. The constructor flag picks between two layouts: pending
 * rows show Reject and Approve and hide the clients-introduced, fee-paid and settlement rows,
 * while approved rows do the reverse. Each row binds its views afresh from the item view, and
 * LoadMoreModule adds paging at the list end.
 */
package unnamed

import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.AgentListBean
import com.brand.config.R.mipmap
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The agent link requests of a signal provider: who asked, the agent fee and clients. Pending
 * requests carry Reject and Approve; approved ones show the fee paid and a settlement link.
 */
open class AgentLinkAdapter(private val pending: Boolean = true) :
    BaseQuickAdapter<AgentListBean, BaseViewHolder>(R.layout.item_agent_link), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: AgentListBean) {
        val binding = ItemAgentLinkBinding.bind(holder.itemView)
        ImageLoader.loadImage(context, item.avatar, binding.ivAvatar, mipmap.ic_launcher)
        binding.tvNickname.text = item.nickname.toDisplayText()
        // The review date is hidden when blank, but its text is still formatted from the value.
        binding.tvReviewTime.isVisible = !item.reviewTime.isNullOrBlank()
        binding.tvReviewTime.text = DateFormatter.format(item.reviewTime.toSafeLong(), "dd/MM/yyyy")
        binding.tvPercentage.text = "${item.agentFeePercentage.toDisplayText()}%"
        binding.tvPotentialClient.text = item.potentialClientBase?.toString().toDisplayText()
        binding.tvMessage.isVisible = !item.message.isNullOrBlank()
        binding.tvMessage.text = item.message
        // Both the key label and its value are toggled, so no empty caption stays behind.
        binding.tvClientIntroducedKey.isVisible = !pending
        binding.tvClientIntroduced.isVisible = !pending
        binding.tvClientIntroduced.text = item.clientIntroduced.toDisplayText()
        binding.tvAgentFeePaidKey.isVisible = !pending
        binding.tvAgentFeePaid.isVisible = !pending
        // trim drops the trailing space when the strategy currency is empty.
        binding.tvAgentFeePaid.text = "${item.agentFeePaid.toDisplayText()} ${item.strategyCurrency.ifNull()}".trim()
        binding.tvSettlement.isVisible = !pending
        binding.tvReject.isVisible = pending
        binding.tvApprove.isVisible = pending
    }
}
