/*
 * Pairs one summary type with its already formatted display value.
 */
package cn.com.torrovo.trade.data

import androidx.annotation.Keep

@Keep
data class AccountInfoItemBean(
    var type: AccountSummaryType,
    var value: String,
)
