/*
 * Collects a new email and password for a KYC email update, then hands off to email-code
 * verification. The next button checks the email format, writes both values onto the
 * SignUpRequestBean held by SendCodeViewModel, and asks that view model to check the password.
 * When the check succeeds, the bean is tagged for the new-KYC email update and a code is
 * requested. When the code is sent, VerifyEmailCodeActivity opens with that same bean. If the view
 * model asks for a captcha, the resulting token reruns the password check. The screen's own view
 * model only supplies a restriction message.
 */
package cn.com.torrovo.profile.activity.kycLink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.viewmodel.UpdateEmailKycViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.ResourceHelper
import unnamed.ToastUtils
import unnamed.UpdateEmailKycBinding
import unnamed.ViewClickUtils
import androidx.core.os.bundleOf

class UpdateEmailKycActivity : BaseMvvmActivity<UpdateEmailKycBinding, UpdateEmailKycViewModel>() {

    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    companion object {
        // The bean may be null; it is stored under the key that onRestoreData reads back, so the
        // two keys must match.
        fun start(context: Context, signUpRequestBean: SignUpRequestBean?) {
            val intent = Intent(context, UpdateEmailKycActivity::class.java)
            val bundle = bundleOf()
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // If the screen was started with a null bean, every later `?.` write is skipped and the
        // verify screen receives null.
        getSendCodeViewModel().signUpRequestBean =
            intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")
    }

    override fun initView() {
        observeLoading(getSendCodeViewModel())
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard is hidden before normal dispatch, so the touch still reaches its target
        // view.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, this.currentFocus?.rootView, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {
        viewModel.getWithdrawRestrictionMsgSuccessLiveData.observe(this) {
            // A null or blank message hides the error text instead of showing an empty box.
            binding.errorText.visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
            binding.errorText.text = it
        }

        getSendCodeViewModel().showCaptchaLiveData.observe(this) {
            showCaptcha()
        }

        getSendCodeViewModel().sendCodeSuccessLiveData.observe(this) {
            VerifyEmailCodeActivity.launch(this, getSendCodeViewModel().signUpRequestBean)
        }

        getSendCodeViewModel().checkPwdSuccessLiveData.observe(this) {
            // The type is set before the code is requested, so the verify screen gets a bean that
            // is already tagged; the password-check result is passed along with the request.
            getSendCodeViewModel().signUpRequestBean?.verifyEmailCodeType =
                VerifyEmailCodeActivity.VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC
            getSendCodeViewModel().sendEmailCodeApi("28", it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    override fun initData2() {
        viewModel.getWithdrawRestrictionMsgApi(5)
    }

    override fun onAfterInit() {
        // Back in the title bar opens the help center rather than closing this screen.
        binding.titleBar.setBackClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        binding.emailInput.setTextChangeCallback { updateConfirmEnabled() }
        binding.pwdInput.setTextChangeCallback { updateConfirmEnabled() }
        ViewClickUtils.clickNoRepeat(binding.nextButton) {
            val email = binding.emailInput.getInputText()
            // An invalid email returns before the bean is changed or any request is made.
            if (!EmailValidator.isValidEmail(email)) {
                ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_correct_mail))
                return@clickNoRepeat
            }
            getSendCodeViewModel().signUpRequestBean?.email = email
            getSendCodeViewModel().signUpRequestBean?.pwd = binding.pwdInput.getInputText()
            checkUserPasswordApi()
        }
    }

    private fun updateConfirmEnabled() {
        binding.nextButton.isEnabled = !(binding.emailInput.getInputText().isBlank() || binding.pwdInput.getInputText().isBlank())
    }

    /**
     * The reference is kept so onDestroy can release it.
     */
    private var captcha: Captcha? = null

    @JvmName("sendCodeViewModelOf")
    private fun getSendCodeViewModel(): SendCodeViewModel {
        return sendCodeViewModel
    }

    private fun checkUserPasswordApi() {
        getSendCodeViewModel().checkUserPasswordApi()
    }

    private fun showCaptcha() {
        captcha =
            CaptchaManager.createCaptcha(
                this,
                onSuccess = { token ->
                    checkUserPasswordApi(token)
                },
            )
        // Validation runs asynchronously; only its success callback continues, through the token
        // overload below.
        captcha?.validate()
    }

    private fun checkUserPasswordApi(token: String) {
        getSendCodeViewModel().checkUserPasswordApi(token)
    }
}
