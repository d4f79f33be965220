package cn.com.torrovo.page.login.activity

import android.content.Context
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.viewmodel.LoginViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.ActivityVerifySmsCodeBinding
import unnamed.CaptchaManager
import unnamed.VerifySmsCodeBinding

/**
 * 短信验证码 for sign-up, login on a new device and phone binding: entry, resend and check are
 * [VerifySmsCodeBaseActivity]'s; once the code is checked, sign-up goes on, the phone is bound or
 * the new device logs in. Its layout is the same as [VerifySmsCodeActivityMain]'s, so the shared
 * code reaches the views through that layout's binding.
 */
abstract class VerifySmsCodeNewActivityMain<VB : VerifySmsCodeBinding, VM : VerifySmsCodeViewModel> :
    VerifySmsCodeBaseActivity<VB, VM>() {

    override val views by lazy { ActivityVerifySmsCodeBinding.bind(binding.root) }

    /** Logs in with the checked code when a new-device login opened this screen. */
    private val loginViewModel by viewModels<LoginViewModel>()

    /** The page to open once logged in, when a login flow opened this screen. */
    protected var needLoginUrl: String? = null

    /** The token of the captcha the server asked for at login, sent with the login again. */
    private var recaptcha: String? = null

    companion object {
        /**
         * needLoginUrl is only stored when non-empty.
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?, needLoginUrl: String? = null) =
            start(context, VerifySmsCodeNewActivity::class.java, signUpRequestBean, "param_need_login_url", needLoginUrl)
    }

    /** Colour of the resend text while it can be tapped. */
    open fun getAccentColor(): Int = getColor(R.color.ce35728)

    override fun getEnabledTextColor(): Int = getAccentColor()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        needLoginUrl = intent.getStringExtra("param_need_login_url")
        super.onRestoreData(savedInstanceState)
        loginViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.needLoginUrl = needLoginUrl
    }

    override fun onInitListener() {
        super.onInitListener()
        loginViewModel.loginShowCaptchaLiveData.observe(this) {
            captcha = CaptchaManager.createCaptcha(this) { recaptcha = it; navigateToNextStep() }
            captcha?.validate()
        }
        loginViewModel.guideLoginLiveData.observe(this) { ActivityNavigator.navigate(this) }
        loginViewModel.isBind2Fa.observe(this) { onLoggedIn(it) }
    }

    override fun navigateToNextStep() {
        val bean = viewModel.signUpRequestBean
        when (bean?.verifySmsCodeType) {
            // Sign-up goes on to choosing the password.
            VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC -> SignUpAsicPwdActivityMain.launch(this, bean)
            VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC -> viewModel.updatePhoneApi()
            VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC -> {
                // The phone is verified: the security page refreshes and the binding screens
                // close.
                EventBus.getDefault().post("notice_security_refresh")
                ActivityStack.getInstance().finishActivity(BindPhoneKycActivity::class.java)
                finish()
            }
            // A new device: the checked code logs in, as on the e-mail code screen.
            VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE -> when {
                bean?.thirdHandleType == ThirdHandleType.TELEGRAM -> loginViewModel.thirdLoginApi("10", recaptcha)
                bean?.handleType == LoginHandleType.EMAIL -> loginViewModel.loginEmailApi("18", recaptcha)
                else -> loginViewModel.loginPhoneApi("18", recaptcha)
            }
            else -> Unit
        }
    }

    /** Logged in: the account page opens when 2FA is bound, else the 2FA binding. */
    private fun onLoggedIn(isBind2Fa: Boolean) {
        if (isBind2Fa) {
            startActivityDelayed(AccountManagerActivity::class.java, bundleOf("param_need_login_url" to needLoginUrl))
        } else {
            TFABindActivity.launch(this, "login", viewModel.signUpRequestBean, needLoginUrl)
        }
        finish()
    }
}
