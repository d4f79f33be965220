/*
 * Immutable result of an OTP verification; nextVerifyList may be null.
 */
package cn.com.torrovo.ui.card.otp.data

import androidx.annotation.Keep

@Keep
data class OTPVerifyResponseBean(
    val authFlag: Boolean,
    val nextVerifyList: List<String>?,
    val srcId: String,
    val leftTime: Int
)
