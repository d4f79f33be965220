/*
 * Holds a crypto currency and a fiat currency as two non-null strings.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletCurrentCurrency(
    val cryptoCurrency: String,
    val fiatCurrency: String
)
