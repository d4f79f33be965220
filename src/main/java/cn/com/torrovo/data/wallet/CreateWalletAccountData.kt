/*
 * Nullable code, message and account number, kept from shrinking by @Keep.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class CreateWalletAccountData(
    val code: Int? = null,
    val message: String? = null,
    val accountNo: String? = null,
)
