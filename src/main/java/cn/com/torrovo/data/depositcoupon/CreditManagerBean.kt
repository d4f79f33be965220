/*
 * Extends BaseBean with a nullable data field holding CreditManagerData.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CreditManagerBean(
    var data: CreditManagerData?
) : BaseBean()
