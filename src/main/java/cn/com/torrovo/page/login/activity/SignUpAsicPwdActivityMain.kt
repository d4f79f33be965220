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
import unnamed.onDoubleClick
import androidx.core.os.bundleOf

open class SignUpAsicPwdActivityMain<VB : ActivitySignUpAsicPwdBinding, VM : SignUpAsicPwdViewModel> : BaseMvvmActivity<VB, VM>() {


    companion object {
        fun launch(context: Context, signUpRequest: SignUpRequestBean) {
            // Starts the concrete SignUpAsicPwdActivity, not this open base class. The
            // "signUpRequestBean" key must match the one read in onRestoreData.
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
        // The field is cleared before the dialog opens. The existing address therefore reaches
        // BindEmailActivity through the email parameter, not from the field.
        mBinding.etEmail.inputText = null
        CenterActionDialog.CenterActionDialogBuilder(this@SignUpAsicPwdActivityMain)
            .setContent(getString(com.brand.config.R.string.this_email_has_would_account))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.link))
            .setOnStartListener {
                mBinding.etEmail.setInputText("")
            }
            .setOnEndListener {
                val bundle = bundleOf().apply {
                    putParcelable(
                        "signUpRequestBean",
                        mViewModel.signUpRequestBean
                    )
                    putString("email", email)
                }
                startActivityDelayed(BindEmailActivity::class.java, bundle)
            }
            .build().showDialog()
    }

    override fun onRestoreData(savedState: Bundle?) {
        // This is null when the extra is missing. The Next handler then skips storing the
        // password, because it goes through ?.apply.
        mViewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
    }

    override fun initView() {
        mBinding.etFirstName.setHintText(getString(R.string.first_name) + "*")
        mBinding.etLastName.setHintText(getString(R.string.last_name) + "*")
        mBinding.etEmail.setHintText(getString(R.string.email) + "*")
        mBinding.etPassword.setHintText(getString(R.string.password) + "* " + getString(R.string._8_16_characters))

        mBinding.layoutPasswordRules.tvExtraRule.visibility = View.GONE
        mBinding.layoutPasswordRules.tvSpecialRule.text =
            getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, mBinding.root, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 刷新密码规则获取展示结果和按钮状态
     */
    open fun refreshPasswordRules() {
        // Length counts only from 8 to 16 inclusive. For example, 8 and 16 characters pass, and 7
        // and 17 fail.
        val pwd = mBinding.etPassword.inputText

        // 长度检查：8 <= length < 17
        mBinding.layoutPasswordRules.tvLengthRule.isSelected = pwd.length in 8..16

        // 使用工具类进行验证
        mBinding.layoutPasswordRules.tvLetterRule.isSelected = EmailValidator.hasLetter(pwd)
        mBinding.layoutPasswordRules.tvNumberRule.isSelected = EmailValidator.hasNumber(pwd)
        mBinding.layoutPasswordRules.tvSpecialRule.isSelected = EmailValidator.hasSpecialChar(pwd)

        // 一次性计算所有Boolean值
        val pwdValid =
            mBinding.layoutPasswordRules.tvLengthRule.isSelected && mBinding.layoutPasswordRules.tvLetterRule.isSelected && mBinding.layoutPasswordRules.tvNumberRule.isSelected && mBinding.layoutPasswordRules.tvSpecialRule.isSelected
        // isBlank makes a whitespace-only name count as missing, the same as an empty one.
        val firstNameInvalid = mBinding.etFirstName.getInputText().isBlank()
        val lastNameInvalid = mBinding.etLastName.getInputText().isBlank()
        val emailInvalid = mBinding.etEmail.getInputText().isBlank()

        // Next is enabled only when all four password rules pass and all three text fields are
        // non-blank. pwdValid reads the rules' selected state, so the rule checks above must run
        // first.
        mBinding.tvNext.setEnabled(!firstNameInvalid && !lastNameInvalid && pwdValid && !emailInvalid)
    }

    override fun onInitListener() {
        mViewModel.emailIsExistLiveData.observe(this) {
            showEmailExistDialog(it)
        }

        mViewModel.guideRegisterLiveData.observe(this) {
            ActivityNavigator.guideRegister(this)
        }

        mViewModel.signUpSuccessLiveData.observe(this) {
            returnToLogin()
        }
    }

    /**
     * Opens the next screen, then closes this one and every login, sign-up and verification screen
     * still in the stack. This stops Back from returning into the finished sign-up flow.
     */
    fun returnToLogin() {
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
        mBinding.titleBar.setEndIconClickListener {
            val bundle = Bundle().apply {
                putString("process_name", "Demo_SignUp")
            }
            AnalyticsTracker.logEvent("cs_button", bundle)
            openActivity(HelpCenterActivity::class.java)
        }
        // 输入监听
        mBinding.etFirstName.setOnTextChangedListener { refreshPasswordRules() }
        mBinding.etLastName.setOnTextChangedListener { refreshPasswordRules() }
        mBinding.etEmail.setOnTextChangedListener { refreshPasswordRules() }
        mBinding.etPassword.setOnTextChangedListener { refreshPasswordRules() }

        // 注册按钮
        mBinding.tvNext.onDoubleClick {
            // 发送注册请求
            mViewModel.signUpRequestBean?.apply {
                // The password goes into the shared request bean before the call. Names and email
                // are passed as arguments instead.
                pwd = mBinding.etPassword.getInputText()
            }
            mViewModel.registerAccountApi(
                mBinding.etFirstName.getInputText(),
                mBinding.etLastName.getInputText(),
                mBinding.etEmail.getInputText()
            )
            mViewModel.sensorsTrackClick()
        }
    }
}
