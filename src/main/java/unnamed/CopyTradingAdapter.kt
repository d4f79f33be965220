package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The copy-trading accounts on the account manager page; an archived one offers to be
 * re-activated.
 */
class CopyTradingAdapter : AccountTradeAdapter(R.string.copy_trading_account) {

    override fun convertActions(holder: BaseViewHolder, item: AccountTradeBean) {
        holder.setGone(R.id.tvReactivate, item.isArchive != true)
    }
}
