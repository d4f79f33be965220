package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The live accounts on the account manager page. An account whose opening is not finished
 * (deal type "4") offers to set it up now; an account whose details say it may move up a group
 * offers the upgrade inside its details.
 */
class LiveAccountAdapter : AccountTradeAdapter(R.string.live_account) {

    override fun convertActions(holder: BaseViewHolder, item: AccountTradeBean) {
        holder.setGone(R.id.tvSetupNow, item.accountDealType != "4")
        holder.setGone(R.id.tvLiveUpgrade, item.isArchive == true || item.detailData?.upgradeable != true)
    }
}
