/*
 * Holds a fiat currency's name and value, both required non-null strings.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletFiatCurrencyApiData(
    val name: String,   // Fiat Currency
    val value: String,
)
