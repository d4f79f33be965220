package cn.com.torrovo.page.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.viewmodel.LoginViewModel
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel.OTPSensorsButtonName
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityStack
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import unnamed.SendCodeUtil
import unnamed.ThemeUtils
import unnamed.VerifySmsCodeBinding

/**
 * 短信验证码 for sign-up, login on a new device and phone binding: the code was sent by the screen
 * that opened this one; here it is entered, resent (on the same or the alternative channel) and
 * checked, then the flow goes on. The binding is the screen's own, so its views are reached
 * directly.
 */
@SuppressLint("SetTextI18n")
abstract class VerifySmsCodeNewActivityMain<VB : VerifySmsCodeBinding, VM : VerifySmsCodeViewModel> :
    BaseMvvmActivity<VB, VM>() {

    private var captcha: Captcha? = null

    private val sendCodeViewModelLazy by viewModels<SendCodeViewModel>()
    protected val sendCodeViewModel: SendCodeViewModel
        get() = sendCodeViewModelLazy

    /** Logs in with the checked code when a new-device login opened this screen. */
    private val loginViewModel by viewModels<LoginViewModel>()

    private val countdownColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
    }
    private val countdown by lazy { CountdownFormatter(getAccentColor()) }

    /** The page to open once logged in, when a login flow opened this screen. */
    protected var needLoginUrl: String? = null

    /** Whether the countdown has ended, so a resend (on either channel) is allowed. */
    private var canResend = false

    companion object {
        /**
         * needLoginUrl is only stored when non-empty.
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?, needLoginUrl: String? = null) {
            val intent = Intent(context, VerifySmsCodeNewActivity::class.java)
            val bundle = bundleOf()
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            if (!needLoginUrl.isNullOrEmpty()) {
                bundle.putString("param_need_login_url", needLoginUrl)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /** Colour of the resend text while it can be tapped. */
    open fun getAccentColor(): Int = getColor(R.color.ce35728)

    private val passwordListener = object : PasswordView.PasswordListener {
        override fun onPasswordComplete() {
            val code = binding.passwordView.password
            // Only a full six-digit entry is submitted. The code is kept in the bean, so clearing
            // the view afterwards does not lose it.
            if (code.length == 6) {
                viewModel.signUpRequestBean?.smsCode = code
                viewModel.sensorsTrackOtpFlow(OTPSensorsButtonName.SUBMIT)
                viewModel.validateSmsCodeApi(getBusinessType())
                binding.passwordView.clearInput()
            }
        }
    }

    private val sendCodeCallback = object : SendCodeUtil.SendCodeListener {
        override fun onCountdownTick(seconds: Int) {
            val secondsStr = seconds.toString()
            val text = getString(R.string.resend_code_in_x_seconds, secondsStr)
            canResend = false
            binding.tvResend.setTextColor(countdownColor)
            binding.tvResend.text = countdown.format(text, secondsStr)
            binding.tvResend.isEnabled = false
            updateResendButtons()
        }

        override fun onFinish() {
            canResend = true
            binding.tvResend.setTextColor(getAccentColor())
            binding.tvResend.text = getString(R.string.resend)
            binding.tvResend.isEnabled = true
            updateResendButtons()
        }
    }

    /**
     * Shows the alternative channel (WhatsApp for SMS, SMS for the others) once a resend is
     * allowed; hidden while counting down.
     */
    private fun updateResendButtons() {
        val visibility = if (canResend) View.VISIBLE else View.GONE
        binding.alternativeTitleView.visibility = visibility
        binding.dividerView.visibility = visibility
        binding.alternativeView.visibility = visibility
        binding.tvAlternative.text = getString(
            if (alternativeChannel() == SendCodeType.WHATSAPP) R.string.send_otp_via_whatsapp else R.string.send_otp_via_sms
        )
    }

    private fun currentChannel(): SendCodeType =
        viewModel.signUpRequestBean?.sendCodeType ?: SendCodeType.PHONE

    private fun alternativeChannel(): SendCodeType =
        if (currentChannel() == SendCodeType.PHONE) SendCodeType.WHATSAPP else SendCodeType.PHONE

    override fun onRestoreData(savedInstanceState: Bundle?) {
        needLoginUrl = intent.getStringExtra("param_need_login_url")
        // A missing bean falls back to an empty one, so the screen never reads null from the
        // intent. Both view models share the bean.
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.needLoginUrl = needLoginUrl
        sendCodeViewModel.stopSendCodeUtil()
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)

        binding.tvSendTip.text = "${getString(R.string.the_verification_code_has_been_sent_to)}:"
        val bean = viewModel.signUpRequestBean
        binding.tvPhone.text = "+${bean?.countryNum.orEmpty()} ${bean?.mobile.orEmpty()}"
        updateResendButtons()

        // Each resume focuses the code input after 500 ms.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                delay(500)
                binding.passwordView.showKeyboard()
            }
        }
    }

    override fun onInitListener() {
        sendCodeViewModel.showCaptchaLiveData.observe(this) { showCaptcha() }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) { sendCodeViewModel.startSendCodeUtil() }
        viewModel.validateSmsCodeSuccessLiveData.observe(this) { navigateToNextStep() }
        loginViewModel.isBind2Fa.observe(this) { onLoggedIn(it) }
    }

    override fun initData2() {
        // The opening screen already sent the code; only the countdown starts here.
        sendCodeViewModel.startSendCodeUtil()
    }

    override fun onAfterInit() {
        // The title bar's end (help) icon opens the help center.
        binding.titleBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
        binding.passwordView.setPasswordListener(passwordListener)
        sendCodeViewModel.initSendCodeUtil(sendCodeCallback)

        binding.tvResend.setOnClickListener {
            viewModel.sensorsTrackOtpFlow(resendButtonName(currentChannel()))
            sendSmsCode()
        }
        binding.alternativeView.setOnClickListener {
            // The alternative channel becomes the bean's channel for this and later sends.
            viewModel.signUpRequestBean?.sendCodeType = alternativeChannel()
            viewModel.sensorsTrackOtpFlow(resendButtonName(currentChannel()))
            sendSmsCode()
        }
        binding.tvNotReceive.setOnClickListener {
            viewModel.sensorsTrackOtpFlow(OTPSensorsButtonName.DID_NOT_RECEIVE_THE_OTP)
            binding.passwordView.clearInput()
            openActivity(HelpCenterActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sendCodeViewModel.stopSendCodeUtil()
        captcha?.destroy()
    }

    private fun resendButtonName(channel: SendCodeType): OTPSensorsButtonName = when (channel) {
        SendCodeType.WHATSAPP -> OTPSensorsButtonName.RESEND_WHATSAPP
        SendCodeType.ZALO -> OTPSensorsButtonName.RESEND_ZALO
        SendCodeType.VOICE -> OTPSensorsButtonName.RESEND_VOICE_CALL
        else -> OTPSensorsButtonName.RESEND_SMS
    }

    /**
     * The SMS business type of the code, the same one the opening screen sent it with; the code is
     * sent and checked under it.
     */
    private fun getBusinessType(): String = when (viewModel.signUpRequestBean?.verifySmsCodeType) {
        VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_KYC,
        VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_ASIC -> "1"
        VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_OLD_KYC -> "3"
        VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_NEW_KYC,
        VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_ASIC -> "4"
        VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_KYC,
        VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_ASIC -> "5"
        VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_KYC,
        VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_ASIC -> "6"
        VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE -> "10"
        VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_TOTP -> "18"
        VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC -> "25"
        VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC -> "26"
        VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC, null -> "1"
    }

    private fun sendSmsCode(validate: String? = null) {
        if (viewModel.signUpRequestBean?.verifySmsCodeType == VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC) {
            sendCodeViewModel.asicGetTelRegisterSmsApi(validate)
        } else {
            sendCodeViewModel.sendPhoneCodeApi(getBusinessType(), validate)
        }
    }

    private fun showCaptcha() {
        captcha = CaptchaManager.createCaptcha(this, ::sendSmsCode)
        captcha?.validate()
    }

    private fun navigateToNextStep() {
        val bean = viewModel.signUpRequestBean
        when (bean?.verifySmsCodeType) {
            // Sign-up goes on to choosing the password.
            VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC -> SignUpAsicPwdActivityMain.launch(this, bean)
            VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC,
            VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC -> {
                // The phone is verified or bound: the security page refreshes and the binding
                // screens close.
                EventBus.getDefault().post("notice_security_refresh")
                ActivityStack.getInstance().finishActivity(BindPhoneKycActivity::class.java)
                finish()
            }
            // A new device: the checked code logs in, as on the e-mail code screen.
            VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE -> when {
                bean?.thirdHandleType == ThirdHandleType.TELEGRAM -> loginViewModel.thirdLoginApi("10")
                bean?.handleType == LoginHandleType.EMAIL -> loginViewModel.loginEmailApi("18")
                else -> loginViewModel.loginPhoneApi("18")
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
