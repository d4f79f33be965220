package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.CurrencyAccount
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The wallet's currencies: icon, code and full name, the balance and its value in the chosen fiat
 * currency, masked while balances are hidden.
 */
class WalletAssetAdapter : BaseQuickAdapter<CurrencyAccount, BaseViewHolder>(R.layout.item_wallet_asset) {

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

    fun setAccounts(list: List<CurrencyAccount>) {
        setList(list)
    }

    fun clearAccounts() {
        setList(null)
    }

    override fun convert(holder: BaseViewHolder, item: CurrencyAccount) {
        holder.setImageResource(R.id.ivCurrencyIcon, CurrencyIconMapper.getCurrencyIcon(item.currency.orEmpty()))
        holder.setText(R.id.tvCurrency, item.currency)
        holder.setText(R.id.tvCurrencyName, item.currencyWholeName)
        if (isBalanceVisible) {
            holder.setText(R.id.tvBalance, AmountFormatter2.format(item.balance))
            holder.setText(R.id.tvCurrencyValue, "≈ ${AmountFormatter2.format(item.currencyValue)} $fiatCurrency")
        } else {
            holder.setText(R.id.tvBalance, AccountAdapter.HIDDEN_AMOUNT)
            holder.setText(R.id.tvCurrencyValue, AccountAdapter.HIDDEN_AMOUNT)
        }
    }
}
