/*
 * Collects first name, last name, email and password for the ASIC sign-up step and enables the
 * Next button only when every field passes its check. The request bean arrives in the launch
 * intent, is kept on the view model in onRestoreData, and gets the password written into it just
 * before registerAccountApi runs. The view model answers through three LiveData streams: an
 * existing email opens a dialog that can hand over to BindEmailActivity, a guide event opens the
 * register guide, and success returns to login while closing the earlier login and sign-up
 * screens.
 */
package cn.com.torrovo.page.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.activity.SignUpAsicPwdViewModel
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog

import unnamed.ActivityNavigator
import unnamed.ActivitySignUpAsicPwdBinding
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.EmailValidator
import unnamed.NavigationTarget
import unnamed.navigate
import unnamed.onClickNoRepeat
import androidx.core.os.bundleOf

open class SignUpAsicPwdActivityMain<VB : ActivitySignUpAsicPwdBinding, VM : SignUpAsicPwdViewModel> : BaseMvvmActivity<VB, VM>() {


    companion object {
        /**
         * Starts the SignUpAsicPwdActivity subclass rather than this open base class, and puts the
         * bean under the "signUpRequestBean" key that onRestoreData reads back.
         */
        fun launch(context: Context, signUpRequest: SignUpRequestBean) {
            Intent(context, SignUpAsicPwdActivity::class.java).apply {
                putExtra("signUpRequestBean", signUpRequest)
                context.startActivity(this)
            }
        }
    }

    /**
     * 弹出邮箱已存在 可点击绑定邮箱/取消
     * @param email 邮箱
     */
    private fun showEmailExistDialog(email: String) {
        // Clears the rejected email before the dialog shows; the email still reaches
        // BindEmailActivity through the parameter.
        binding.etEmail.setInputText(null)
        CenterActionDialog.CenterActionDialogBuilder(this@SignUpAsicPwdActivityMain)
            .setContent(getString(com.brand.config.R.string.this_email_has_would_account))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.link))
            .setOnStartListener {
                binding.etEmail.setInputText("")
            }
            .setOnEndListener {
                // BindEmailActivity gets the same bean key this screen uses, plus the rejected
                // email, so the sign-up data entered so far carries over.
                val bundle = bundleOf().apply {
                    putParcelable(
                        "signUpRequestBean",
                        viewModel.signUpRequestBean
                    )
                    putString("email", email)
                }
                startActivityDelayed(BindEmailActivity::class.java, bundle)
            }
            .build().showDialog()
    }

    override fun onRestoreData(savedState: Bundle?) {
        // When the extra is missing, the bean is null, and the safe call in the Next click handler
        // then skips storing the password.
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
    }

    override fun initView() {
        binding.etFirstName.setHintText(getString(R.string.first_name) + "*")
        binding.etLastName.setHintText(getString(R.string.last_name) + "*")
        binding.etEmail.setHintText(getString(R.string.email) + "*")
        // The hint adds the 8 to 16 character note, which matches the length range checked in
        // refreshPasswordRules.
        binding.etPassword.setHintText(getString(R.string.password) + "* " + getString(R.string._8_16_characters))

        // Hides the extra rule row and appends the accepted special characters to the special-rule
        // label.
        binding.layoutPasswordRules.tvExtraRule.visibility = View.GONE
        binding.layoutPasswordRules.tvSpecialRule.text =
            getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 刷新密码规则获取展示结果和按钮状态
     */
    open fun refreshPasswordRules() {
        // Runs after every change to any of the four fields. The rule rows' selected states also
        // serve as the password result, so they must be set before pwdValid reads them back.
        val pwd = binding.etPassword.getInputText()

        // 长度检查：8 <= length < 17
        binding.layoutPasswordRules.tvLengthRule.isSelected = pwd.length in 8..16

        // 使用工具类进行验证
        binding.layoutPasswordRules.tvLetterRule.isSelected = EmailValidator.hasLetter(pwd)
        binding.layoutPasswordRules.tvNumberRule.isSelected = EmailValidator.hasNumber(pwd)
        binding.layoutPasswordRules.tvSpecialRule.isSelected = EmailValidator.hasSpecialChar(pwd)

        // 一次性计算所有Boolean值
        val pwdValid =
            binding.layoutPasswordRules.tvLengthRule.isSelected && binding.layoutPasswordRules.tvLetterRule.isSelected && binding.layoutPasswordRules.tvNumberRule.isSelected && binding.layoutPasswordRules.tvSpecialRule.isSelected
        val firstNameInvalid = binding.etFirstName.getInputText().isBlank()
        val lastNameInvalid = binding.etLastName.getInputText().isBlank()
        val emailInvalid = binding.etEmail.getInputText().isBlank()

        // Next is enabled only when all four conditions hold. For example, a 17-character password
        // fails the length rule and keeps Next disabled even if every other check passes, and a
        // first name of only spaces counts as blank.
        binding.tvNext.setEnabled(!firstNameInvalid && !lastNameInvalid && pwdValid && !emailInvalid)
    }

    override fun onInitListener() {
        // Each observer maps one view-model outcome to a screen action. The value from
        // emailIsExistLiveData is the email that the dialog flow passes on.
        viewModel.emailIsExistLiveData.observe(this) {
            showEmailExistDialog(it)
        }

        viewModel.guideRegisterLiveData.observe(this) {
            ActivityNavigator.guideRegister(this)
        }

        viewModel.signUpSuccessLiveData.observe(this) {
            returnToLogin()
        }
    }

    fun returnToLogin() {
        // Navigates onward before finishing this screen, then closes each earlier login, sign-up
        // and verification activity that ActivityStack still holds, so none of them remain behind
        // the new screen.
        ActivityNavigator.navigate(this)
        finish()
        ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
        ActivityStack.getInstance().finishActivity(SignUpAsicActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
    }

    override fun onAfterInit() {
        binding.titleBar.setEndIconClickListener {
            val bundle = Bundle().apply {
                putString("process_name", "Demo_SignUp")
            }
            // Logs the customer-service tap with process_name "Demo_SignUp" before opening the
            // help center.
            AnalyticsTracker.logEvent("cs_button", bundle)
            openActivity(HelpCenterActivity::class.java)
        }
        // 输入监听
        binding.etFirstName.setTextChangeCallback { refreshPasswordRules() }
        binding.etLastName.setTextChangeCallback { refreshPasswordRules() }
        binding.etEmail.setTextChangeCallback { refreshPasswordRules() }
        binding.etPassword.setTextChangeCallback { refreshPasswordRules() }

        // 注册按钮
        binding.tvNext.onClickNoRepeat {
            // 发送注册请求
            viewModel.signUpRequestBean?.apply {
                // The password is not passed to registerAccountApi as an argument, so it is stored
                // on the shared bean first. This step is skipped when the bean is null.
                pwd = binding.etPassword.getInputText()
            }
            viewModel.registerAccountApi(
                binding.etFirstName.getInputText(),
                binding.etLastName.getInputText(),
                binding.etEmail.getInputText()
            )
            // Tracking is called only after the register request has been started.
            viewModel.sensorsTrackClick()
        }
    }
}
