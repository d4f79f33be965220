/*
 * Coupon display data: a nullable image list, title and target.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class StopLossCoupon(
    val imgs:List<String>?,
    val title:String?,
    val target:String?
)
