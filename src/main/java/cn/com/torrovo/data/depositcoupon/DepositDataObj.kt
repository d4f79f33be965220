/*
 * Holds actPayType, orderNum and couponSource, all nullable, reassignable strings.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class DepositDataObj(
    var actPayType: String?,
    var orderNum: String?,
    var couponSource : String?
)
