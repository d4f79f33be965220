/*
 * Holds one OTP method option: its texts, verify type, icon resource and a bottom-line flag that
 * defaults to false.
 */
package cn.com.torrovo.ui.card.otp.data

import androidx.annotation.Keep
import cn.com.torrovo.ui.card.otp.vm.OTPViewModel

@Keep
data class SwitchMethodBean(
    val title: String?,
    val otpType: OTPViewModel.OTPVerifyType?,
    val content: String?,
    val iconResId: Int,
    val isShowBottomLine: Boolean = false
)
