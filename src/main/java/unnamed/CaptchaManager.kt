/*
 * Builds a NetEase captcha from a fixed configuration: the ID, the mode, the language from
 * LocaleManager and the caller's listener. The first overload wraps a success callback into such a
 * listener.
 */
package unnamed

import android.content.Context
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener

/**
 * 发送验证码前的人机验证（网易易盾）；调用方拿到 Captcha 后 validate() 弹出
 */
object CaptchaManager {

    /** 易盾业务 ID，由系统属性 torrovo.captcha.id 指定 */
    private val captchaId: String
        get() = System.getProperty("torrovo.captcha.id") ?: ""

    /** 验证通过时把 validate 凭证交给 [onSuccess] */
    @JvmStatic
    fun createCaptcha(context: Context, onSuccess: (String) -> Unit): Captcha =
        createCaptcha(context, object : CaptchaListener {
            override fun onReady() = Unit

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // A null or empty token is dropped, so onSuccess is not called.
                if (!validate.isNullOrEmpty()) onSuccess(validate)
            }

            override fun onError(code: Int, msg: String?) {
                // Errors are only logged; onSuccess is not called, and the caller hears nothing.
                LogUtil.w("CaptchaManager", "captcha error $code: $msg")
            }

            override fun onClose(closeType: Captcha.CloseType?) = Unit
        })

    @JvmStatic
    fun createCaptcha(context: Context, listener: CaptchaListener): Captcha {
        val configuration = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .mode(CaptchaConfiguration.ModeType.MODE_CAPTCHA)
            .languageType(LocaleManager.getCaptchaLangType())
            .listener(listener)
            .touchOutsideDisappear(true)
            .build(context)
        // init runs on every call, so each call applies the configuration just built.
        return Captcha.getInstance().init(configuration)
    }
}
