package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The trade list modes to pick from (classic, buy/sell): each item is the mode's title and its
 * stored value; the mode saved in SpManager carries the tick.
 */
class TradeSwitchAdapter :
    BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_select_row) {

    override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
        holder.setText(R.id.tvName, item.first)
            .setGone(R.id.ivSelected, item.second != SpManager.getTradeSwitchMode())
    }
}
