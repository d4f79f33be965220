/*
 * Groups four optional parts: userLevel, accountAuditStatus, virtualAccountList and
 * userDepositStatus. Each defaults to null, so any of them can be left out.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.init.CheckDepositStatusBean

@Keep
data class BffUserFinancialData(
    val userLevel: KycVerifyLevelObj? = null,
    val accountAuditStatus: AccountAuditObj? = null,
    val virtualAccountList: List<AccountTradeBean>? = null,
    val userDepositStatus: CheckDepositStatusBean.Obj? = null,
)
