/*
 * Carries the wallet home summary: crypto and fiat balance totals as strings, account and asset
 * lists, and the currency; balances default to an empty string, while lists and currency default
 * to null.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletHomeData(
    val totalCryptoBalance: String? = "",
    val totalFiatBalance:String? = "",
    val totalCryptoAvailableBalance: String? = "",
    val totalFiatAvailableBalance: String? = "",
    val totalFiatBenefitsAvailableBalance: String? = "",
    val currencyAccounts: MutableList<CurrencyAccount>? = null,
    val accountAssetRes: MutableList<AccountAsset>? = null,
    val currency: WalletCurrentCurrency? = null,
)
