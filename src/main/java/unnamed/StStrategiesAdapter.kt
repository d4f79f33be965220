/*
 * Binds each strategy row through a view binding. The avatar, name and number are always filled.
 * The copier count and payout amounts are filled but shown only outside the drafts tab. The share
 * icon and the Delist or Publish label depend on the tab.
 */
package unnamed

import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.StrategyBean
import com.brand.config.R.mipmap
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A signal provider's own strategies on one tab ([tabType] 0 public, 1 delisted, 2 drafts): name,
 * number, copiers and payouts, with Edit, Delist (public) or Publish, and More.
 */
class StStrategiesAdapter(private val tabType: Int) :
    BaseQuickAdapter<StrategyBean, BaseViewHolder>(R.layout.item_st_strategies) {

    override fun convert(holder: BaseViewHolder, item: StrategyBean) {
        val binding = ItemStStrategiesBinding.bind(holder.itemView)
        ImageLoader.loadImage(context, item.avatar, binding.ivAvatar, mipmap.ic_launcher)
        binding.tvStrategyName.text = item.strategyName.toDisplayText()
        binding.tvStrategyNo.text = "${context.getString(R.string.strategy_id)}：${item.strategyNo.toDisplayText()}"
            .arrangeBySeparator("：")
        // Drafts (tab 2) are not published, so their copier and payout figures are hidden.
        val published = tabType != 2
        binding.ivShare.isVisible = tabType == 0
        binding.tvActiveCopiers.text = (item.copiers ?: 0).toString()
        // Amount and currency are joined by a space; trim drops that space when either side is
        // empty.
        binding.tvHistoricalPayout.text = "${item.totalReceivedProfit.toDisplayText()} ${item.currency.ifNull()}".trim()
        binding.tvUnpaidAmount.text = "${item.pendingProfit.toDisplayText()} ${item.currency.ifNull()}".trim()
        binding.tvActiveCopiersKey.isVisible = published
        binding.tvActiveCopiers.isVisible = published
        binding.tvHistoricalPayoutKey.isVisible = published
        binding.tvHistoricalPayout.isVisible = published
        binding.tvUnpaidAmountKey.isVisible = published
        binding.tvUnpaidAmount.isVisible = published
        binding.tvDelistOrPublic.setText(if (tabType == 0) R.string.delist else R.string.publish)
    }
}
