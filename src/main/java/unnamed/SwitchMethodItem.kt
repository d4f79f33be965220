package unnamed

import cn.com.torrovo.ui.card.otp.vm.OTPViewModel

/**
 * 切换验证方式列表的一项：标题、是否为当前方式、是否可选，以及一次性验证码的发送方式（卡片 OTP 页使用）
 */
data class SwitchMethodItem(
    val title: String,
    var selected: Boolean,
    val enabled: Boolean = true,
    val otpType: OTPViewModel.OTPVerifyType? = null,
)
