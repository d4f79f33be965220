/*
 * One wallet asset flow entry, with any field possibly null. Amounts and balance stay strings, and
 * direction is coded 1 in, 2 out.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletAssetFlowListBean(
    val id: String?,
    val originalTradeStyle: String?,//操作类型
    val tradeType: String?,
    val tradeDate: String?,
    val tradeTimestamp: Long?,
    val fromCurrency: String?,
    val tradeAmt: String?,//金额
    val tradeDirection: String?,//1入,2出
    val balance: String?,//可用余额
    val businessOrderId: String?
)
