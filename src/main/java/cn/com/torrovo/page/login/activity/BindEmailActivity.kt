/*
 * Collects an email and password and sends them to one of two view-model calls, chosen by whether
 * the sign-up request came from Telegram. Results come back through three LiveData observers. The
 * sign-up request bean is read from the intent and kept on the view model, where both the Next
 * click and the 2FA branch read it. Two results open the account manager or the 2FA binding screen
 * and close the screens left beneath. The third result hands off to ActivityNavigator.
 */
package cn.com.torrovo.page.login.activity

import android.os.Bundle
import android.view.MotionEvent
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.viewmodel.activity.BindEmailViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenAccoGuideLv1Activity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.util.KeyboardUtil
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.BindEmailBinding
import unnamed.AppConfig
import unnamed.clickNoRepeat
import androidx.core.os.bundleOf

class BindEmailActivity : BaseMvvmActivity<BindEmailBinding, BindEmailViewModel>() {

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // getParcelableExtra gives null when the extra is missing, and a null bean sends the Next
        // click down the bindEmailApi branch, since null is not TELEGRAM.
        viewModel.signUpRequestBean = intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")
        binding.etEmail.setInputText(intent?.getStringExtra("email"))
    }

    override fun initView() {
        // The layout is shared with the account's bind screen, whose views this screen does not use.
        listOf(binding.titleBar, binding.emailInput, binding.passwordInput).forEach { it.visibility = android.view.View.GONE }
        binding.tvForgetPwd.text = "${getString(R.string.forgot_password)}?"
        // The hint joins the password label and the length rule with a single space.
        binding.etPassword.setHintText("${getString(R.string.password)} ${getString(R.string._8_16_characters)}")
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the soft keyboard when a touch lands outside the focused input, with R.id.bgView
        // passed through to KeyboardUtil; the event is still dispatched normally afterwards.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {
        // true opens the account manager; false opens the 2FA binding screen with source "login"
        // and the same sign-up bean.
        viewModel.isBind2Fa.observe(this) {
            if(it) {
                openActivity(AccountManagerActivity::class.java)
            } else {
                TFABindActivity.launch(this, "login", viewModel.signUpRequestBean)
            }
            // Runs for both branches, after the next screen has been started.
            finish()
            // close the login and sign-up pages left in the stack
            ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
            ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
            ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
            ActivityStack.getInstance().finishActivity(SignUpAsicActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
            ActivityStack.getInstance().finishActivity(SignUpAsicPwdActivity::class.java)
        }
        // Any existing AccountManagerActivity is finished before a new one is opened, so only one
        // stays on top of the stack. The open-account page closed depends on
        // AppConfig.isAsic().
        viewModel.bindEmailSuccessLiveData.observe(this) {
            finish()
            ActivityStack.getInstance().finishActivity(if(AppConfig.isAsic()) OpenAccoAsicActivity::class.java else OpenAccountFirstActivity::class.java)
            // Closed whatever AppConfig.isAsic() returns.
            ActivityStack.getInstance().finishActivity(OpenAccoGuideLv1Activity::class.java)
            ActivityStack.getInstance().finishActivity(AccountManagerActivity::class.java)
            openActivity(AccountManagerActivity::class.java)
        }
        viewModel.guideLoginLiveData.observe(this) {
            // ActivityNavigator decides the target here, and this screen is not finished, unlike
            // in the other two observers.
            ActivityNavigator.navigate(this@BindEmailActivity)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.mHeaderBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        // Both fields re-check the Next button on every change, so the button is enabled only
        // while neither field is blank.
        binding.etEmail.setTextChangeCallback {
            updateSubmitButtonState()
        }

        binding.etPassword.setTextChangeCallback {
            updateSubmitButtonState()
        }

        binding.tvForgetPwd.clickNoRepeat {
            val bundle = bundleOf()
            bundle.putBoolean("isShowEmail", false)
            // Passes isShowEmail false and isFrom 1 to LoginPwdActivity, and this screen stays
            // open.
            bundle.putInt("isFrom", 1)
            startActivityDelayed(LoginPwdActivity::class.java, bundle)
        }

        binding.tvNext.clickNoRepeat {
            // Only TELEGRAM uses thirdPartyBindApi. GOOGLE and a null bean both go to
            // bindEmailApi, and both calls get the raw field text.
            if(viewModel.signUpRequestBean?.thirdHandleType == ThirdHandleType.TELEGRAM) {
                viewModel.thirdPartyBindApi(binding.etEmail.getInputText(), binding.etPassword.getInputText())
            } else {
                viewModel.bindEmailApi(binding.etEmail.getInputText(), binding.etPassword.getInputText())
            }
        }
    }

    private fun updateSubmitButtonState() {
        binding.tvNext.setEnabled(
            binding.etEmail.getInputText().isNotBlank() &&
                binding.etPassword.getInputText().isNotBlank()
        )
    }
}
