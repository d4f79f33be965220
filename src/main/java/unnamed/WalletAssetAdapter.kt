package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.CurrencyAccount
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The wallet's currencies: icon, code and full name, the balance and its value in the chosen fiat
 * currency, masked while balances are hidden.
 */
class WalletAssetAdapter : BalanceListAdapter<CurrencyAccount>(R.layout.item_wallet_asset) {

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
        setBalance(holder, R.id.tvBalance, item.balance, R.id.tvCurrencyValue, item.currencyValue)
    }
}
