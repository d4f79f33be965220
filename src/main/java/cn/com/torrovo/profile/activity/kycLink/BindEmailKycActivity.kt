/*
 * Holds the sign-up bean from the intent in SendCodeViewModel, so that both sending the code and
 * the verify page use the same object. On the next tap, the e-mail is checked, written into the
 * bean with its verify type, and the code is requested. If the view model asks for a captcha, the
 * send is retried with the captcha token. Once sending succeeds, the verify page opens with that
 * bean.
 */
package cn.com.torrovo.profile.activity.kycLink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.BindEmailKycBinding
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.ResourceHelper
import unnamed.ToastUtils
import unnamed.ViewClickUtils

/**
 * Binds an e-mail address to the account: the user enters the new address, a code (type "26") is
 * sent to it, and the verify page opened next checks the code as a new-KYC e-mail binding.
 */
class BindEmailKycActivity : BaseMvvmBindingActivity<BindEmailKycBinding>() {

    /**
     * Its signUpRequestBean carries the e-mail and verify type to VerifyEmailCodeActivity.
     */
    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    /**
     * The captcha is kept so onDestroy can release it.
     */
    private var captcha: Captcha? = null

    companion object {
        /**
         * A null bean is allowed; onRestoreData then uses an empty SignUpRequestBean.
         */
        fun start(context: Context, signUpRequestBean: SignUpRequestBean?) {
            val intent = Intent(context, BindEmailKycActivity::class.java)
            intent.putExtras(bundleOf("signUpRequestBean" to signUpRequestBean))
            context.startActivity(intent)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // The fallback keeps signUpRequestBean non-null, so the later ?. writes on it take effect.
        sendCodeViewModel.signUpRequestBean =
            intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean") ?: SignUpRequestBean()
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event is still passed on after the keyboard handling.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {
        sendCodeViewModel.showCaptchaLiveData.observe(this) { showCaptcha() }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) {
            // The bean already holds the e-mail and the type that were set on the click.
            sendCodeViewModel.signUpRequestBean?.let { VerifyEmailCodeActivity.launch(this, it) }
        }
    }

    override fun onAfterInit() {
        binding.emailInput.setTextChangeCallback {
            // This only checks for blank input; the format is checked on the click.
            binding.nextButton.isEnabled = it.isNotBlank()
        }
        ViewClickUtils.clickNoRepeat(binding.nextButton) {
            val email = binding.emailInput.getInputText()
            if (!EmailValidator.isValidEmail(email)) {
                ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_correct_mail))
                return@clickNoRepeat
            }
            // These must be set before sending, because the verify page reads them from this bean.
            sendCodeViewModel.signUpRequestBean?.email = email
            sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType =
                VerifyEmailCodeActivity.VerifyEmailCodeType.BIND_EMAIL_KYC
            sendEmailCode()
        }
    }

    private fun sendEmailCode(validate: String? = null) {
        // validate is null on the first try and becomes the captcha token on the retry.
        sendCodeViewModel.sendEmailCodeApi("26", validate)
    }

    /** A passed captcha sends the code again with its token. */
    private fun showCaptcha() {
        // Each request builds a new captcha, and passing it calls sendEmailCode again with the
        // token.
        captcha = CaptchaManager.createCaptcha(this) { token -> sendEmailCode(token) }
        captcha?.validate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the captcha, if one was created, when the activity ends.
        captcha?.destroy()
    }
}
