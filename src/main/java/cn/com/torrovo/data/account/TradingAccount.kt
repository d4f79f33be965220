/*
 * Account fields have no defaults, so each must be passed, and only readyOnlyAccount is mutable.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class TradingAccount(
    val acountCd: String?,

    val currencyType: String?,

    val equity: String?,

    val isArchive: Boolean?,

    var readyOnlyAccount: Boolean?
)
