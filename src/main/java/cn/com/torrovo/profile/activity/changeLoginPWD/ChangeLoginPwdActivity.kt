/*
 * Lets a signed-in user set a new login password by asking for a verification code over SMS or
 * WhatsApp. Typing in either password field re-runs the rule checks, and the send buttons are
 * enabled only when every rule passes. A button press fills the shared request bean on
 * SendCodeViewModel with the session's phone and country data, the typed password and the chosen
 * channel, then asks that view model for a code. Its LiveData then triggers a captcha retry,
 * register or login navigation, or, on success, the verification screen carrying the bean.
 */
package cn.com.torrovo.profile.activity.changeLoginPWD

import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.viewmodel.ChangeLoginPwdViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.ActivityNavigator
import unnamed.AppConfig
import unnamed.CaptchaManager
import unnamed.ChangeLoginPwdBinding
import unnamed.EmailValidator
import unnamed.UserSession
import unnamed.clickNoRepeat

class ChangeLoginPwdActivity : BaseMvvmActivity<ChangeLoginPwdBinding, ChangeLoginPwdViewModel>() {
    /**
     * Kept as a field so onDestroy can release the captcha that was last shown.
     */
    private var captcha: Captcha? = null

    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    /**
     * Buttons call this with no token; the captcha callback calls it again with one. It never sets
     * sendCodeType, so a retry reuses the channel the last button chose. If the bean is null,
     * ?.apply skips filling it and the request still goes out.
     */
    private fun submitModifyPwd(validate: String? = null) {
        sendCodeViewModel.signUpRequestBean?.apply {
            mobile = UserSession.getUserTel()
            countryCode = UserSession.getCountryCode()
            countryNum = UserSession.getCountryNum()
            pwd = binding.etPassword.getInputText()
        }
        sendCodeViewModel.modifyPwdVerificationCodeApi(validate)
    }

    private fun showCaptcha() {
        // Once the captcha is solved, the same request is resubmitted with its validate token.
        captcha = CaptchaManager.createCaptcha(this) { validate ->
            submitModifyPwd(validate)
        }
        captcha?.validate()
    }

    private fun updateSubmitButtonState() {
        val inputText = binding.etPassword.getInputText()
        // Password must be 8 to 16 characters long
        binding.layoutPasswordRules.tvLengthRule.isSelected = inputText.length in 8..16
        binding.layoutPasswordRules.tvDigitRule.isSelected = EmailValidator.hasNumber(inputText)
        binding.layoutPasswordRules.tvLetterRule.isSelected = EmailValidator.hasLetter(inputText)
        binding.layoutPasswordRules.tvSpecialCharRule.isSelected = EmailValidator.hasSpecialChar(inputText)
        // The non-blank check stops two empty fields from counting as a match.
        binding.layoutPasswordRules.tvMatchRule.isSelected =
            inputText.isNotBlank() && binding.etConfirmPassword.getInputText() == inputText

        // The rule views' selected states are the only record of which rules passed, so this reads
        // them back.
        val enabled = binding.layoutPasswordRules.tvLengthRule.isSelected
                && binding.layoutPasswordRules.tvDigitRule.isSelected
                && binding.layoutPasswordRules.tvLetterRule.isSelected
                && binding.layoutPasswordRules.tvSpecialCharRule.isSelected
                && binding.layoutPasswordRules.tvMatchRule.isSelected

        binding.btnSendSms.isEnabled = enabled

        // Unlike the SMS button, the WhatsApp button also swaps its background drawable to match
        // its state.
        if (enabled) {
            binding.btnSendWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
            binding.btnSendWhatsApp.isEnabled = true
        } else {
            binding.btnSendWhatsApp.setBackgroundResource(R.drawable.shape_c3325d366_r100)
            binding.btnSendWhatsApp.isEnabled = false
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Each restore starts a fresh, empty bean that later steps fill in.
        sendCodeViewModel.signUpRequestBean = SignUpRequestBean()
    }

    override fun onInitListener() {
        // The restriction text is hidden when the message is null or blank.
        viewModel.getWithdrawRestrictionMsgSuccessLiveData.observe(this) { msg ->
            binding.tvRestrictionMsg.isVisible = !msg.isNullOrBlank()
            binding.tvRestrictionMsg.text = msg
        }
        sendCodeViewModel.showCaptchaLiveData.observe(this){
            showCaptcha()
        }
        sendCodeViewModel.guideRegisterLiveData.observe(this) {
            ActivityNavigator.guideRegister(this@ChangeLoginPwdActivity)
        }
        sendCodeViewModel.guideLoginLiveData.observe(this) {
            ActivityNavigator.navigate(this@ChangeLoginPwdActivity)
        }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) {
            // Tags the bean so the verification screen treats the code as part of a login password
            // change.
            sendCodeViewModel.signUpRequestBean?.apply {
                verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_ASIC
            }
            VerifySmsCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
        }
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)
        binding.etPassword.setHintText(getString(R.string.password) + " " + getString(R.string._8_16_characters))
        binding.layoutPasswordRules.tvSpecialCharRule.text =
            getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
        binding.etMobile.setAreaCodeText(UserSession.getCountryNum())
        binding.etMobile.setInputText(UserSession.getUserTel())

        // Only visibility is set here; updateSubmitButtonState still controls whether it is
        // enabled.
        binding.btnSendWhatsApp.isVisible = AppConfig.isWhatsAppEnabled()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The keyboard is hidden first, and the touch still goes through normal dispatch
        // afterwards.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event, R.id.bgView)
        return super.dispatchTouchEvent(event)
    }

    override fun onAfterInit() {
        // Both fields trigger the check because the match rule depends on both values.
        binding.etPassword.setTextChangeCallback {
            updateSubmitButtonState()
        }
        binding.etConfirmPassword.setTextChangeCallback {
            updateSubmitButtonState()
        }
        binding.btnSendSms.clickNoRepeat {
            sendCodeViewModel.signUpRequestBean?.apply {
                sendCodeType = SendCodeType.PHONE
            }
            submitModifyPwd()
        }
        binding.btnSendWhatsApp.clickNoRepeat {
            sendCodeViewModel.signUpRequestBean?.apply {
                sendCodeType = SendCodeType.WHATSAPP
            }
            submitModifyPwd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }
}
