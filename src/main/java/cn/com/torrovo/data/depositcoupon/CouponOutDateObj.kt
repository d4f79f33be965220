/*
 * Flat record of userId, name and an integer type, all nullable.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class CouponOutDateObj(
    var userId: String?,
    var name: String?,
    var type: Int?,
)
