/*
 * Holds currency fields as nullable strings, each defaulting to null when absent.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletCurrencyJsonData(
    val icon: String? = null,
    val key: String? = null,
    val value: String? = null,
    val description: String? = null,
)
