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
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel.OTPSensorsButtonName
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.kycLink.UpdatePhoneKycActivity
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityStack
import unnamed.ActivityVerifySmsCodeBinding
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import unnamed.SendCodeUtil
import unnamed.ThemeUtils

/**
 * What both SMS code screens share ([VerifySmsCodeActivityMain] for KYC / ASIC flows,
 * [VerifySmsCodeNewActivityMain] for sign-up, new-device login and phone binding): the code was
 * sent by the screen that opened it; here it is entered, resent (on the same or the alternative
 * channel) and checked, then [navigateToNextStep] goes on with the flow. Both screens inflate the
 * same layout, reached through [views].
 */
@SuppressLint("SetTextI18n")
abstract class VerifySmsCodeBaseActivity<VB : ViewBinding, VM : VerifySmsCodeViewModel> :
    BaseMvvmActivity<VB, VM>() {

    protected var captcha: Captcha? = null

    private val sendCodeViewModelLazy by viewModels<SendCodeViewModel>()
    protected val sendCodeViewModel: SendCodeViewModel
        get() = sendCodeViewModelLazy

    /** The screen's views (the layout both screens inflate). */
    protected abstract val views: ActivityVerifySmsCodeBinding

    private val countdownColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
    }
    private val countdown by lazy { CountdownFormatter(getEnabledTextColor()) }

    /** Whether the countdown has ended, so a resend (on either channel) is allowed. */
    private var canResend = false

    companion object {
        /**
         * Opens the code screen [target] with [signUpRequestBean]; [extraKey] is only stored when
         * [extraValue] is non-empty.
         */
        fun start(context: Context, target: Class<*>, signUpRequestBean: SignUpRequestBean?, extraKey: String, extraValue: String?) {
            val intent = Intent(context, target)
            val bundle = bundleOf()
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            if (!extraValue.isNullOrEmpty()) {
                bundle.putString(extraKey, extraValue)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /** Colour of the resend text while it can be tapped. */
    open fun getEnabledTextColor(): Int = getColor(R.color.ce35728)

    /** Goes on with the flow once the code is checked. */
    protected abstract fun navigateToNextStep()

    private val passwordListener = object : PasswordView.PasswordListener {
        override fun onPasswordComplete() {
            val code = views.passwordView.password
            // Only a full six-digit entry is submitted. The code is kept in the bean, so clearing
            // the view afterwards does not lose it.
            if (code.length == 6) {
                viewModel.signUpRequestBean?.smsCode = code
                viewModel.sensorsTrackOtpFlow(OTPSensorsButtonName.SUBMIT)
                viewModel.validateSmsCodeApi(getBusinessType())
                views.passwordView.clearInput()
            }
        }
    }

    private val sendCodeCallback = object : SendCodeUtil.SendCodeListener {
        override fun onCountdownTick(seconds: Int) {
            val secondsStr = seconds.toString()
            val text = getString(R.string.resend_code_in_x_seconds, secondsStr)
            canResend = false
            views.tvResend.setTextColor(countdownColor)
            views.tvResend.text = countdown.format(text, secondsStr)
            views.tvResend.isEnabled = false
            updateResendButtons()
        }

        override fun onFinish() {
            canResend = true
            views.tvResend.setTextColor(getEnabledTextColor())
            views.tvResend.text = getString(R.string.resend)
            views.tvResend.isEnabled = true
            updateResendButtons()
        }
    }

    /**
     * Shows the alternative channel (WhatsApp for SMS, SMS for the others) once a resend is
     * allowed; hidden while counting down.
     */
    open fun updateResendButtons() {
        val visibility = if (canResend) View.VISIBLE else View.GONE
        views.alternativeTitleView.visibility = visibility
        views.dividerView.visibility = visibility
        views.alternativeView.visibility = visibility
        views.tvAlternative.text = getString(
            if (alternativeChannel() == SendCodeType.WHATSAPP) R.string.send_otp_via_whatsapp else R.string.send_otp_via_sms
        )
    }

    private fun currentChannel(): SendCodeType =
        viewModel.signUpRequestBean?.sendCodeType ?: SendCodeType.PHONE

    private fun alternativeChannel(): SendCodeType =
        if (currentChannel() == SendCodeType.PHONE) SendCodeType.WHATSAPP else SendCodeType.PHONE

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // A missing bean falls back to an empty one, so the screen never reads null from the
        // intent. Both view models share the bean.
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        sendCodeViewModel.stopSendCodeUtil()
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)

        views.tvSendTip.text = "${getString(R.string.the_verification_code_has_been_sent_to)}:"
        val bean = viewModel.signUpRequestBean
        views.tvPhone.text = "+${bean?.countryNum.orEmpty()} ${bean?.mobile.orEmpty()}"
        updateResendButtons()

        // Each resume focuses the code input after 500 ms.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                delay(500)
                views.passwordView.showKeyboard()
            }
        }
    }

    override fun onInitListener() {
        sendCodeViewModel.showCaptchaLiveData.observe(this) { showCaptcha() }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) { sendCodeViewModel.startSendCodeUtil() }
        viewModel.validateSmsCodeSuccessLiveData.observe(this) { navigateToNextStep() }
        viewModel.updatePhoneSuccessLiveData.observe(this) {
            // The phone changed or was bound: the security page shows it and the flow's screens close.
            EventBus.getDefault().post("notice_security_refresh")
            listOf(UpdatePhoneKycActivity::class.java, BindPhoneKycActivity::class.java, VerifySmsCodeActivity::class.java)
                .forEach { ActivityStack.getInstance().finishActivity(it) }
            finish()
        }
    }

    override fun initData2() {
        // The opening screen already sent the code; only the countdown starts here.
        sendCodeViewModel.startSendCodeUtil()
    }

    override fun onAfterInit() {
        // The title bar's end (help) icon opens the help center.
        views.titleBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
        views.passwordView.setPasswordListener(passwordListener)
        sendCodeViewModel.initSendCodeUtil(sendCodeCallback)

        views.tvResend.setOnClickListener {
            viewModel.sensorsTrackOtpFlow(resendButtonName(currentChannel()))
            sendSmsCode()
        }
        views.alternativeView.setOnClickListener {
            // The alternative channel becomes the bean's channel for this and later sends.
            viewModel.signUpRequestBean?.sendCodeType = alternativeChannel()
            viewModel.sensorsTrackOtpFlow(resendButtonName(currentChannel()))
            sendSmsCode()
        }
        views.tvNotReceive.setOnClickListener {
            viewModel.sensorsTrackOtpFlow(OTPSensorsButtonName.DID_NOT_RECEIVE_THE_OTP)
            views.passwordView.clearInput()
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
}
