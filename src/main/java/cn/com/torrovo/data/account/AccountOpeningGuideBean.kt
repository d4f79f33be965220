/*
 * Wraps the account-opening guide state as a BaseBean reply's data.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class AccountOpeningGuideBean(
    var data: AccountOpeningGuideObj? = null
) : BaseBean()
