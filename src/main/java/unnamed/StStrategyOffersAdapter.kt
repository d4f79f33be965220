/*
 * Shows a strategy's offers as a two-level node list, where each offer contributes a header node
 * and a terms node. getItemType sends OfferGroupNode rows to GroupProvider and every other row to
 * ChildProvider, so the two providers must be registered under those same types. Both providers
 * read the offer from the node, so every row in the data must be a StrategyOfferNode. isHover
 * marks the header rows for a layout manager that pins them. The adapter only stores
 * hoverAttachListener, and anything outside the adapter reads it.
 */
package unnamed

import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The offers of a strategy: per offer a header row (number, on/off), which stays pinned over the
 * list while its terms scroll, and a terms row (profit share, settlement, audience, access,
 * validity, copiers, minimum, link).
 */
class StStrategyOffersAdapter : BaseNodeAdapter() {

    /** Hears when an offer's header is pinned and let go (see HoverLinearLayoutManager). */
    var hoverAttachListener: OnHoverAttachListener? = null
        /**
         * Only setOnHoverAttachListener writes this field; null means nobody is listening.
         */
        private set

    /**
     * The view types registered here must match what getItemType returns, or a row finds no
     * provider.
     */
    init {
        addNodeProvider(GroupProvider())
        addNodeProvider(ChildProvider())
    }

    fun setOnHoverAttachListener(listener: OnHoverAttachListener?) {
        hoverAttachListener = listener
    }

    /** Whether the row at [position] is an offer's header, the row that is pinned. */
    fun isHover(position: Int): Boolean = getItemOrNull(position) is OfferGroupNode

    /**
     * Any node other than OfferGroupNode falls to TYPE_CHILD, and ChildProvider casts it to
     * StrategyOfferNode.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if (data[position] is OfferGroupNode) TYPE_GROUP else TYPE_CHILD

    private class GroupProvider : BaseNodeProvider() {
        override val itemViewType: Int = TYPE_GROUP
        override val layoutId: Int = R.layout.item_strategy_offer_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val offer = (item as StrategyOfferNode).offer
            val binding = ItemStrategyOfferGroupBinding.bind(helper.itemView)
            // A null offer number shows as offer 1.
            binding.tvOfferNo.text = context.getString(R.string.offer_x, (offer.offerNo ?: 1).toString())
            binding.mSwitchButton.setText(if (offer.active) R.string.on else R.string.off)
        }

        /**
         * Payload updates rebind the whole header, the same as a full bind.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) = convert(helper, item)
    }

    private class ChildProvider : BaseNodeProvider() {
        override val itemViewType: Int = TYPE_CHILD
        override val layoutId: Int = R.layout.item_strategy_offer_child

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val offer = (item as StrategyOfferNode).offer
            val binding = ItemStrategyOfferChildBinding.bind(helper.itemView)
            // The ratio is multiplied by "100" and formatted with 0 before "%" is appended; a null
            // ratio is passed on as "".
            binding.tvProfitSharingRatio.text = NumberFormatUtils.format(NumberFormatUtils.multiply(offer.profitShareRatio ?: "", "100"), 0) + "%"
            binding.tvSettlementFrequency.text = frequency(offer.settlementFrequency)
            // With no next frequency, the current one is shown again.
            binding.tvNextSettlementFrequency.text = frequency(offer.nextSettlementFrequency ?: offer.settlementFrequency)
            // Only "2" shows IB clients; any other value, null included, shows all users.
            binding.tvTargetAudience.setText(if (offer.targetAudience == "2") R.string.ib_clients else R.string.all_users)
            // Only "1" shows public; anything else shows private.
            binding.tvAccessMode.setText(if (offer.accessMode == "1") R.string._public else R.string._private)
            binding.tvValidBy.text = offer.expiryDate
            binding.tvMaxCopiers.text =
                if (offer.maxCopiers == "-1") context.getString(R.string.unlimited) else offer.maxCopiers
            // trim drops the joining space when either part comes out empty.
            binding.tvThreshold.text = "${offer.minInvestmentPerCopy.toDisplayText()} ${offer.currency.ifNull()}".trim()
            binding.tvOfferUrl.text = offer.shareUrl.toDisplayText()
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) = convert(helper, item)

        /**
         * Codes "1" to "3" map to day, week and month; any other code is shown as raw text.
         */
        private fun frequency(code: String?): String = when (code) {
            "1" -> context.getString(R.string.daily)
            "2" -> context.getString(R.string.weekly)
            "3" -> context.getString(R.string.monthly)
            else -> code.toDisplayText()
        }
    }

    /**
     * These are the view types shared by getItemType and the two providers.
     */
    private companion object {
        const val TYPE_GROUP = 0
        const val TYPE_CHILD = 1
    }
}
