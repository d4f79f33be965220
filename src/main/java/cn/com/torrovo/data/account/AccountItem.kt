package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The home account lists. demoAccountNum is a number sent as a string; appraisal tells whether the user
 * has passed the appraisal questionnaire.
 */
@Keep
data class AccountItem(
    var listRebateAccount: MutableList<AccountTradeBean>? = null,
    var listTradingAccount: MutableList<AccountTradeBean>? = null,
    var listStAccount: MutableList<AccountTradeBean>? = null,
    var demoAccountNum: String? = null,
    var bindingEmail: Boolean? = null,
    var showStAccount: Boolean? = null,
    var appraisal: Boolean? = null,
)
