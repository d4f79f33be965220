package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The reply to sending a code; smsCodeId is kept for the retry after a captcha.
 */
@Keep
data class ForgetPwdVerificationCodeObj(
    var smsCodeId: String? = null,
    // 邮箱验证码的交易号，校验验证码时回传
    var txId: String? = null,
)
