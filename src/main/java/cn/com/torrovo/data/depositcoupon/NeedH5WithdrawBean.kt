/*
 * Wraps the H5 withdrawal answer as the data of a BaseBean reply.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class NeedH5WithdrawBean(
    var data: NeedH5WithdrawData? = null
) : BaseBean()
