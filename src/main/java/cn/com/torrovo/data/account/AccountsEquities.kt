package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The equity of each home account.
 */
@Keep
data class AccountsEquities(
    var list: List<AccountDetail>? = null,
)
