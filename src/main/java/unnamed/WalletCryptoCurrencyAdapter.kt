package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.WalletCurrencyData
import cn.com.torrovo.data.wallet.WalletCurrentCurrency
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The crypto currencies to pick from: icon, code and description, with a tick on the wallet's
 * current crypto currency.
 */
class WalletCryptoCurrencyAdapter(private val currentCurrency: WalletCurrentCurrency) :
    BaseQuickAdapter<WalletCurrencyData, BaseViewHolder>(R.layout.item_wallet_crypto_currency) {

    override fun convert(holder: BaseViewHolder, item: WalletCurrencyData) {
        holder.setImageResource(R.id.ivIcon, item.iconResId)
        holder.setText(R.id.tvName, item.key)
        holder.setText(R.id.tvDescription, item.description)
        holder.setGone(R.id.ivCheck, item.key != currentCurrency.cryptoCurrency)
    }
}
