/*
 * Holds one earn product's terms as immutable data: currency, base and bonus annual rates as both
 * numbers and preformatted strings, purchase limits and pool size. Every field defaults to null.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class QueryEarnProductData(
    val productNo: String? = null,
    val channel: String? = null,
    val type: Int? = null,
    val currencyCode: String? = null,
    val baseAnnualRate: Double? = null,
    val bonusAnnualRate: Double? = null,
    val baseAnnualRateStr: String? = null,
    val bonusAnnualRateStr: String? = null,
    val hasPlatformBonus: Int? = null,
    val platformBonusCap: Double? = null,
    val purchaseMinAmount: Double? = null,
    val purchaseMaxAmount: Double? = null,
    val minPrecision: Int? = null,
    val poolSize: Double? = null,
    val poolSizePercentage: Double? = null,
    val status: Int? = null,
    val showPurchase: Boolean? = null
)
