package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.AccountAsset
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The wallet's accounts (accountType 1 Funding, 2 Earn): each account's balance in the wallet's
 * crypto currency and its value in the chosen fiat currency, masked while balances are hidden.
 */
class AccountAdapter : BalanceListAdapter<AccountAsset>(R.layout.item_wallet_account) {

    fun setData(list: List<AccountAsset>) {
        setList(list)
    }

    fun clearData() {
        setList(null)
    }

    override fun convert(holder: BaseViewHolder, item: AccountAsset) {
        holder.setText(
            R.id.tvAccountName,
            context.getString(if (item.accountType == 2) R.string.earn else R.string.funding)
        )
        setBalance(holder, R.id.tvAmount, item.totalCryptoBalance, R.id.tvFiatAmount, item.totalFiatBalance)
    }
}
