/*
 * Wraps a nullable, mutable list of CouponOutDateObj entries, each possibly null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class CouponOutDateData(
    var obj: MutableList<CouponOutDateObj?>?,
)
