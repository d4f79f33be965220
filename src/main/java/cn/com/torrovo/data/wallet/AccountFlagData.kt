/*
 * Two nullable Boolean flags, kept from shrinking by @Keep.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class AccountFlagData(
    val openWalletAccountFlag: Boolean? = null,
    val openTradingAccountFlag: Boolean? = null,
)
