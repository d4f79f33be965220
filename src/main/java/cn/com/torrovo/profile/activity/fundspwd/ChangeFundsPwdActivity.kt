/*
 * Lets a user change the funds password by entering the current password and a new one, and starts
 * a forgot-password flow that sends a verification code. Every edit of either new-password field
 * re-checks five rules, and submit is enabled only while all of them hold. Forgot-password either
 * requests the auth config, whose validate type picks SMS or email, or opens
 * SetFundsPwdAsicActivity directly. A code request may first raise a captcha whose result re-sends
 * the same request, and a successful send opens the matching verify screen. This screen's view
 * model and sendCodeViewModel hold the same SignUpRequestBean instance, so a field set through one
 * is seen by the other.
 */
package cn.com.torrovo.profile.activity.fundspwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.security.AuthConfigViewModel
import cn.com.torrovo.profile.viewmodel.SetFundsPwdKycViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.ActivityChangeFundsPwdBinding
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.UserSession
import unnamed.ToastUtils
import unnamed.onClick

class ChangeFundsPwdActivity : BaseMvvmActivity<ActivityChangeFundsPwdBinding, SetFundsPwdKycViewModel>() {

    /**
     * Created anew on each captcha request and destroyed in onDestroy.
     */
    var captcha: Captcha? = null

    private val authConfigViewModel by viewModels<AuthConfigViewModel>()

    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    companion object {
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?) {
            context.startActivity(Intent(context, ChangeFundsPwdActivity::class.java).apply {
                putExtra("signUpRequestBean", signUpRequestBean)
            })
        }
    }

    /**
     * Falls back to an empty bean when the extra is absent, so the bean is non-null here and the
     * later safe calls on it do their work.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.signUpRequestBean =
            intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean") ?: SignUpRequestBean()
        // Shares the reference rather than a copy, which is what lets both view models see the
        // same fields.
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
    }

    override fun initView() {
        observeLoading(authConfigViewModel, sendCodeViewModel)
        // Appends the literal set of accepted special characters to the rule text.
        binding.layoutPwdRules.tvSpecialCharRule.text = getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the keyboard on touches outside the input area, then hands the event on so normal
        // touch handling still runs.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {

        sendCodeViewModel.showCaptchaLiveData.observe(this) {

            // The captcha result is passed on as imgCode, and the channel is taken from
            // sendCodeType, which the request that raised the captcha had already set.
            captcha = CaptchaManager.createCaptcha(this) {
                if (sendCodeViewModel.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                    requestEmailCode(it)
                } else {
                    requestSmsCode(it)
                }
            }
            captcha?.validate()
        }

        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) {
            // The same sendCodeType decides whether the email or the SMS verify screen opens.
            if (sendCodeViewModel.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                VerifyEmailCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            } else {
                VerifySmsCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            }
        }

        authConfigViewModel.getAuthConfigSuccessLiveData.observe(this) {

            val validateType = it?.second?.validateType
            // Stored on the shared bean before dispatch so that later screens receive it.
            sendCodeViewModel.signUpRequestBean?.validateType = validateType
            // Only the "reset-fund-code" key is handled, and results for any other key are
            // ignored.
            when (it.first) {
                "reset-fund-code" -> {
                    // validate type 2 sends the code by SMS, anything else by email
                    if (validateType == 2) {
                        requestSmsCode()
                    } else {
                        requestEmailCode()
                    }
                }
            }
        }

        viewModel.setFundsPwdSuccessLiveData.observe(this){
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    override fun onAfterInit() {
        binding.etNewPwd.setTextChangeCallback {
            updatePasswordRules()
        }

        binding.etConfirmPwd.setTextChangeCallback {
            updatePasswordRules()
        }

        binding.tvSubmit.onClick {
            // A new password equal to the current one is rejected with a toast and no request is
            // sent.
            if (binding.etNewPwd.getInputText() == binding.etCurrentPwd.getInputText()) {
                ToastUtils.showToast(getString(R.string.the_new_password_original_password))
                return@onClick
            }
            viewModel.signUpRequestBean?.fundsPwd = binding.etNewPwd.getInputText()
            viewModel.setFundsPwdApi("1", binding.etCurrentPwd.getInputText())
        }

        //忘记资金密码
        binding.tvForgetPwd.onClick {
            // Marks the bean so that later screens know the flow started from forgot funds
            // password.
            sendCodeViewModel.signUpRequestBean?.fromPage = "from_page_forget_funds_pwd"
            if (SpManager.isEligibleForWallet()) {
                authConfigViewModel.getAuthConfigApi("reset-fund-code")
            } else {
                SetFundsPwdAsicActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            }
        }
    }

    /**
     * For example, "abc12345!" has 9 characters (within 8..16), a number, a letter and "!", so
     * four rules pass, and the match rule also needs a non-blank confirm value that is equal to
     * it.
     */
    private fun updatePasswordRules() {
        binding.layoutPwdRules.apply {
            val resetPwd = binding.etNewPwd.getInputText()
            tvLengthRule.isSelected = resetPwd.length in 8..16
            tvNumberRule.isSelected = EmailValidator.hasNumber(resetPwd)
            tvLetterRule.isSelected = EmailValidator.hasLetter(resetPwd)
            tvSpecialCharRule.isSelected = EmailValidator.hasSpecialChar(resetPwd)
            tvMatchRule.isSelected = resetPwd.isNotBlank() && resetPwd == binding.etConfirmPwd.getInputText()
        }
        val isValid = binding.layoutPwdRules.tvLengthRule.isSelected && binding.layoutPwdRules.tvNumberRule.isSelected
                && binding.layoutPwdRules.tvLetterRule.isSelected
                && binding.layoutPwdRules.tvSpecialCharRule.isSelected && binding.layoutPwdRules.tvMatchRule.isSelected
        binding.tvSubmit.isEnabled = isValid
    }

    private fun requestEmailCode(imgCode: String? = null) {

        // Prefers the address from the most recent auth config result and falls back to the
        // session email.
        var authConfigObjBean = authConfigViewModel
            .getAuthConfigSuccessLiveData.value?.second

        sendCodeViewModel.signUpRequestBean?.apply {
            email = authConfigObjBean?.email ?: UserSession.getEmail()
        }

        sendCodeViewModel.signUpRequestBean?.apply {
            verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.FUNDS_PWD_FORGET_KYC
        }
        // Set before the send, so the captcha and success observers both take the email branch.
        sendCodeViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
        sendCodeViewModel.sendEmailCodeApi("6", imgCode)
    }

    /**
     * Fills each phone field separately, taking it from the auth config result when present and
     * otherwise from the session, then marks the channel as PHONE before sending.
     */
    fun requestSmsCode(imgCode: String? = null) {
        var authConfigObjBean = authConfigViewModel
            .getAuthConfigSuccessLiveData.value?.second
        sendCodeViewModel.signUpRequestBean?.apply {
            countryCode = authConfigObjBean?.phoneCountryCode ?: UserSession.getCountryCode()
        }
        sendCodeViewModel.signUpRequestBean?.apply {
            countryNum = authConfigObjBean?.phoneCode ?: UserSession.getCountryNum()
        }
        sendCodeViewModel.signUpRequestBean?.apply {
            mobile = authConfigObjBean?.phone ?: UserSession.getUserTel()
        }
        sendCodeViewModel.signUpRequestBean?.apply {
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_KYC
        }

        sendCodeViewModel.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
        sendCodeViewModel.sendPhoneCodeApi("6", imgCode)
    }
}
