/*
 * Wraps the funds history summary as the data of a BaseBean reply.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ManageFundsBean(
    var data: ManageFundsObj? = null
) : BaseBean()
