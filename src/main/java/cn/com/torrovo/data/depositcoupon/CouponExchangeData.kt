/*
 * Holds one nullable DepositCouponDetail; @Keep stops shrinkers removing or renaming it.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
class CouponExchangeData(var obj: DepositCouponDetail?)
