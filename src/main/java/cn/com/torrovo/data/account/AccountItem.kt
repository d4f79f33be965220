package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The home account lists. demoAccountNum is a number sent as a string.
 */
@Keep
data class AccountItem(
    var listRebateAccount: MutableList<AccountTradeBean>? = null,
    var demoAccountNum: String? = null,
    var bindingEmail: String? = null,
    var showStAccount: Boolean? = null,
)
