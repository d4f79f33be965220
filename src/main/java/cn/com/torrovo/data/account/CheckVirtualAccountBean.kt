/*
 * Extends BaseBean with a read-only list of AccountTradeBean items that is null by default.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CheckVirtualAccountBean(
    val data: List<AccountTradeBean>? = null
) : BaseBean()
