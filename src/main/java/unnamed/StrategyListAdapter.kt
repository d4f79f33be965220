package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.StrategyBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The copy-trading strategy rows of the signal provider, followed-strategies and chart pages;
 * high risk levels and losses show in red. The star (ivCollect) shows whether the strategy is
 * watched; its clicks go to the item-child listener, and a "refresh" payload redraws only it.
 */
class StrategyListAdapter : StrategyAdapter() {

    init {
        addChildClickViewIds(R.id.ivCollect)
    }

    override fun getHighRiskColor(): Int = R.color.cf44040

    override fun bindStrategy(holder: BaseViewHolder, bean: StrategyBean) {
        super.bindStrategy(holder, bean)
        bindCollect(holder, bean)
    }

    override fun convert(holder: BaseViewHolder, item: StrategyBean, payloads: List<Any>) {
        bindCollect(holder, item)
    }

    private fun bindCollect(holder: BaseViewHolder, bean: StrategyBean) {
        holder.setImageResource(
            R.id.ivCollect,
            if (bean.watchingStatus) R.drawable.bitmap2_favorite_cf44040
            else R.drawable.draw_bitmap2_favorite12x12_c1e1e1e_cebffffff
        )
    }
}
