/*
 * Pairs an account ID with a password, and either may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class ResetAccountDetail(
    var accountId: String?,
    var password: String?
)
