/*
 * Receives captcha results for LoginActivity and, after a successful check, repeats the step that
 * asked for the captcha, passing the validate token. captchaType 1 repeats thirdPartyLogin.
 * captchaType 2 resends the SMS code with type "10" and the stored phone details. The remaining
 * fields exist only for that SMS resend.
 */
package cn.com.selnorix.page.user.login

import android.os.Handler
import android.os.Looper
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener

class LoginCaptchaListener(
    private val captchaType: Int,
    private val activity: LoginActivity,
    private val userSendType: String,
    private val nickName: String,
    private val emailVal: String,
    private val userTel: String,
    private val phoneCountryCode: String,
    private val code: String,
) : CaptchaListener {
    override fun onClose(closeType: Captcha.CloseType) {
        // 发送验证关闭时回调，closeType是不同的关闭方式，详见CloseType。
        if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
            Handler(Looper.getMainLooper()).post { doNothing() }
        }
    }


    /**
     * A null or empty validate token starts nothing. Any captchaType other than 1 or 2 is also
     * ignored.
     */
    override fun onValidate(result: String?, validate: String?, message: String?) {
        // 发送验证回调。当validate不为空的时候，可以二次校验。
        if (validate.isNullOrEmpty()) return
        // 1：重新发起第三方登录；2：重新发送短信验证码
        when (captchaType) {
            1 -> activity.thirdPartyLogin(
                validate,
                userSendType
            )

            2 -> activity.sendVerificationCode(
                nickName, emailVal,
                userTel,
                phoneCountryCode,
                code,
                "10",
                validate,
                userSendType
            )

        }
    }


    override fun onError(errorCode: Int, message: String?) {
        // 验证出错时回调，不做处理
    }

    override fun onReady() {
        // 验证准备完成，无下一步动作。
    }

    private fun doNothing() {}

}
