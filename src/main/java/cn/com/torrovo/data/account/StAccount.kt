/*
 * Compact account record with no defaults, so every argument must be passed, even when null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class StAccount(
    val accountId: String?,
    val currencyType: String?,
    val equity: String?,
    val isArchive: Boolean?,
    val followEquity: String?,
    val serverAccountId: String?,
    var readyOnlyAccount: Boolean?,
)
