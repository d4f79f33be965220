/*
 * Wraps a nullable, mutable list of DepositCouponDetail, whose entries may also be null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class CouponManagerData(
    var obj: MutableList<DepositCouponDetail?>?,
)
