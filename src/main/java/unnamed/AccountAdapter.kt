package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.AccountAsset
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The wallet's accounts (accountType 1 Funding, 2 Earn): each account's balance in the wallet's
 * crypto currency and its value in the chosen fiat currency, masked while balances are hidden.
 */
class AccountAdapter : BaseListAdapter<AccountAsset>(R.layout.item_wallet_account) {

    private var isBalanceVisible = true
    private var fiatCurrency = ""

    fun setBalanceVisible(visible: Boolean) {
        if (isBalanceVisible == visible) return
        isBalanceVisible = visible
        notifyDataSetChanged()
    }

    fun setFiatCurrency(currency: String?) {
        fiatCurrency = currency.orEmpty()
    }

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
        if (isBalanceVisible) {
            holder.setText(R.id.tvAmount, AmountFormatter2.format(item.totalCryptoBalance))
            holder.setText(R.id.tvFiatAmount, "≈ ${AmountFormatter2.format(item.totalFiatBalance)} $fiatCurrency")
        } else {
            holder.setText(R.id.tvAmount, HIDDEN_AMOUNT)
            holder.setText(R.id.tvFiatAmount, HIDDEN_AMOUNT)
        }
    }

    companion object {
        const val HIDDEN_AMOUNT = "******"
    }
}
