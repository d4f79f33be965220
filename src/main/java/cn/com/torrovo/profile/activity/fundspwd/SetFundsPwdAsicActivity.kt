/*
 * Collects a new or reset funds password, checks it live against the rule list on screen, and then
 * asks SendCodeViewModel to send a verification code by SMS or WhatsApp. onRestoreData stores the
 * request bean from the intent. initView, refreshPasswordRules and requestSendCode all read or
 * fill that bean. Text changes in either password field rerun the rule check, which enables or
 * disables both send buttons. A click records the channel and calls requestSendCode. If the view
 * model asks for a captcha, its result reruns requestSendCode with the validate string. A
 * successful send opens VerifySmsCodeActivity with the same bean.
 */
package cn.com.torrovo.profile.activity.fundspwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.ActivitySetFundsPwdAsicBinding
import unnamed.AppConfig
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.UserSession
import unnamed.ViewClickUtils

class SetFundsPwdAsicActivity : BaseMvvmBindingActivity<ActivitySetFundsPwdAsicBinding>() {
    
    /**
     * The view model owns the request bean, so everything this screen writes into the bean reaches
     * the next screen through it.
     */
    private val viewModel by viewModels<SendCodeViewModel>()
    /**
     * Kept only so that onDestroy can release it. Each call to showCaptcha replaces it.
     */
    private var captcha: Captcha? = null
    
    companion object {
        /**
         * A null bean is allowed here because onRestoreData falls back to a bean built with its
         * defaults.
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?) {
            context.startActivity(Intent(context, SetFundsPwdAsicActivity::class.java).apply {
                putExtra("signUpRequestBean", signUpRequestBean)
            })
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // After this line the bean is never null for this screen, even when the caller passed
        // none.
        viewModel.signUpRequestBean =
            intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean") ?: SignUpRequestBean()
    }

    override fun initView() {
        observeLoading(viewModel)

        // Only this exact fromPage string selects the forgot-password labels. Any other value,
        // including null, gets the set-password labels.
        if (viewModel.signUpRequestBean?.fromPage == "from_page_forget_funds_pwd") {
            binding.viewHeader.setTitle(getString(R.string.forgot_funds_password))
            binding.tvPasswordHint.text = getString(R.string.reset_new_funds_password)
            binding.etPassword.setHintText(getString(R.string.reset_new_funds_password))
            binding.tvConfirmPasswordHint.text = getString(R.string.confirm_new_funds_password)
            binding.etConfirmPassword.setHintText(getString(R.string.confirm_new_funds_password))
        } else {
            binding.viewHeader.setTitle(getString(R.string.set_funds_password))
            binding.tvPasswordHint.text = getString(R.string.funds_password)
            binding.etPassword.setHintText(getString(R.string.set_a_8_to_16_digit_funds_password))
            binding.tvConfirmPasswordHint.text = getString(R.string.confirm_your_funds_password)
            binding.etConfirmPassword.setHintText(getString(R.string.confirm_your_funds_password))
        }

        // The listed characters are hard-coded here, separate from whatever
        // EmailValidator.hasSpecialChar accepts, so changing one does not change the other.
        binding.layoutPasswordRule.tvRuleSpecialChar.text =
            getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
        // The phone field is only prefilled for display. requestSendCode reads the number from
        // UserSession, not from this field.
        binding.etPhone.setAreaCodeText(UserSession.getCountryNum())
        binding.etPhone.setInputText(UserSession.getUserTel())

        // Hiding the button does not stop refreshPasswordRules from changing its enabled state and
        // background.
        binding.btnWhatsapp.visibility =
            if (AppConfig.isWhatsAppEnabled()) View.VISIBLE else View.GONE
    }

    override fun onAfterInit() {
        // Both fields trigger the check because the confirm rule compares them. Until the first
        // edit, the enabled state of the buttons comes from the layout.
        binding.etPassword.setTextChangeCallback { refreshPasswordRules() }
        binding.etConfirmPassword.setTextChangeCallback { refreshPasswordRules() }
        
        ViewClickUtils.clickNoRepeat(binding.btnSendCode) {
            // The channel is stored in the bean before the request. sendPhoneCodeApi itself only
            // receives the code string and validate.
            viewModel.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
            requestSendCode()
        }
        
        ViewClickUtils.clickNoRepeat(binding.btnWhatsapp) {
            viewModel.signUpRequestBean?.sendCodeType = SendCodeType.WHATSAPP
            requestSendCode()
        }
    }

    override fun onInitListener() {
        // Every emission builds a fresh captcha through showCaptcha.
        viewModel.showCaptchaLiveData.observe(this) {
            showCaptcha()
        }
        
        viewModel.sendCodeSuccessLiveData.observe(this) {
            // The bean now carries the phone data, funds password, channel and verifySmsCodeType
            // set by requestSendCode.
            VerifySmsCodeActivity.launch(this, viewModel.signUpRequestBean)
        }
    }

    private fun refreshPasswordRules() {
        val text = binding.etPassword.getInputText()
        binding.layoutPasswordRule.tvRuleCharacterNumber.isSelected = text.length in 8..16
        binding.layoutPasswordRule.tvRuleNumber.isSelected = EmailValidator.hasNumber(text)
        binding.layoutPasswordRule.tvRuleUpperCase.isSelected = EmailValidator.hasUpperCase(text)
        binding.layoutPasswordRule.tvRuleSpecialChar.isSelected = EmailValidator.hasSpecialChar(text)
        // The confirm rule needs a non-blank password equal to the confirm field, so two empty
        // fields never pass.
        binding.layoutPasswordRule.tvRuleConfirm.isSelected =
            text.isNotBlank() && binding.etConfirmPassword.getInputText() == text

        // All five rules must hold. "Abcdefg1!" has 9 characters, a digit, an upper-case letter, a
        // special character, and equals its confirmation, so it is valid. "abcdefg1!" fails the
        // upper-case rule and disables both buttons.
        val isValid = binding.layoutPasswordRule.tvRuleCharacterNumber.isSelected &&
                binding.layoutPasswordRule.tvRuleNumber.isSelected &&
                binding.layoutPasswordRule.tvRuleUpperCase.isSelected &&
                binding.layoutPasswordRule.tvRuleSpecialChar.isSelected &&
                binding.layoutPasswordRule.tvRuleConfirm.isSelected
        
        binding.btnSendCode.isEnabled = isValid
        if (isValid) {
            // The WhatsApp button gets a background swap along with its enabled flag, while the
            // SMS button only toggles enabled.
            binding.btnWhatsapp.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
            binding.btnWhatsapp.isEnabled = true
        } else {
            binding.btnWhatsapp.setBackgroundResource(R.drawable.shape_c3325d366_r100)
            binding.btnWhatsapp.isEnabled = false
        }
    }

    /**
     * validate is null for button clicks and holds the captcha result when showCaptcha's callback
     * calls back in.
     */
    private fun requestSendCode(validate: String? = null) {
        // The bean is refilled on every call, so a captcha retry sends the current password field
        // and session phone data again.
        viewModel.signUpRequestBean?.apply {
            mobile = UserSession.getUserTel()
            countryCode = UserSession.getCountryCode()
            countryNum = UserSession.getCountryNum()
            fundsPwd = binding.etPassword.getInputText()
        }

        if (viewModel.signUpRequestBean?.fromPage == "from_page_forget_funds_pwd") {
            // The verify type and code string depend on the same fromPage test as initView: "6"
            // for the forgot path, "5" otherwise.
            viewModel.signUpRequestBean?.verifySmsCodeType =
                VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_ASIC
            viewModel.sendPhoneCodeApi("6", validate)
        } else {
            viewModel.signUpRequestBean?.verifySmsCodeType =
                VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_ASIC
            viewModel.sendPhoneCodeApi("5", validate)
        }
    }

    private fun showCaptcha() {
        // The callback passes the captcha's validate string straight back into requestSendCode.
        captcha = CaptchaManager.createCaptcha(this) { validate ->
            requestSendCode(validate)
        }
        captcha?.validate()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard is hidden for touches outside the input, with bgView passed as the
        // reference view. super still dispatches the event normally.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // captcha is null if no captcha was ever requested, so the safe call skips it.
        captcha?.destroy()
    }
}
