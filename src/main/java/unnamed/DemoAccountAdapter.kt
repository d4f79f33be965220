package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The demo accounts on the account manager page. An expired (archived) demo account offers a
 * reset on its row, an active one inside its details; the switch button shows when the user has
 * more than one demo account ([setDemoCount]).
 */
class DemoAccountAdapter : AccountTradeAdapter(R.string.demo_account) {

    private var demoCount = 0

    /** The number of demo accounts the user has. */
    fun setDemoCount(count: Int) {
        demoCount = count
        notifyDataSetChanged()
    }

    override fun convertActions(holder: BaseViewHolder, item: AccountTradeBean) {
        holder.setGone(R.id.ivSwitch, demoCount <= 1)
        holder.setGone(R.id.tvDemoReset, item.isArchive != true)
        holder.setGone(R.id.tvReset, item.isArchive == true)
    }
}
