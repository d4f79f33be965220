/*
 * Extends BaseBean with a read-only, nullable DepositDataData field.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class DepositFundData(
    val data: DepositDataData?,
) : BaseBean()
