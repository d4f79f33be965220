package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * A live account a strategy can be created on.
 */
@Keep
data class AccountBean(
    var accountId: String? = null,
)
