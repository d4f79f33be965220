package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletCryptoCurrencyApiData(
    val symbol: String, // Crypto Currency
    val symbolLogoImageUrl: String, // Crypto Currency Logo Image URL
    val depositStatus: Int, // Deposit Status
    val withdrawalStatus: Int, // Withdrawal Status
    val status: Int, // Status
)
