/*
 * Wraps the account-opening select lists as a BaseBean reply's data.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class AccoSelectData(
    var data: AccoSelectObj? = null
) : BaseBean()
