package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One coupon of the user. Passed to the coupon details page as a Serializable extra.
 */
@Keep
data class DepositCouponDetail(
    var couponId: String? = null,
    var userCouponId: String? = null,
    var couponType: String? = null,
    var couponSource: String? = null,
    var userCouponStatus: String? = null,
    var couponDes: String? = null,
    var amountDes: String? = null,
    var couponUse: String? = null,
    var remainDays: String? = null,
    var requiredLots: Double? = null,
    var infoUrl: String? = null,
) : Serializable
