/*
 * Carries the wallet earn summary: each balance and yield comes both as a string and as an origin
 * Double, alongside held products, the highest annual rate with its coin, and the currency; every
 * field defaults to null.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletHomeEarnData(
    val totalCryptoBalance: String? = null,
    val totalOriginCryptoBalance: Double? = null,
    val totalFiatBalance: String? = null,
    val totalOriginFiatBalance: Double? = null,
    val totalFiatYield: String? = null,
    val totalOriginFiatYield: Double? = null,
    val yesterdayFiatYield: String? = null,
    val yesterdayOriginFiatYield: Double? = null,
    val productHoldRes: List<ProductHold>? = null,
    val highestAnnualRate: String? = null,
    val highestCoin: String? = null,
    val currency: WalletCurrentCurrency? = null
)
