package unnamed

import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The accounts to choose from in a selection sheet, the chosen one ticked; for live accounts each
 * row says so.
 */
class AccountListAdapter(private val isLiveAccount: Boolean = false) :
    BaseQuickAdapter<AccountBean, BaseViewHolder>(R.layout.item_select_row) {

    private var selectedAccountId: String? = null

    fun setSelectedAccount(accountId: String?) {
        selectedAccountId = accountId
    }

    override fun convert(holder: BaseViewHolder, item: AccountBean) {
        val binding = ItemSelectRowBinding.bind(holder.itemView)
        val accountId = item.accountId.ifNull()
        binding.tvName.text = if (isLiveAccount) "$accountId | ${context.getString(R.string.live)}" else accountId
        binding.ivSelected.isVisible = !selectedAccountId.isNullOrEmpty() && selectedAccountId == item.accountId
    }
}
