package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.data.account.LoginDataBean
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.viewmodel.LoginViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAVerifyViewModel
import unnamed.TfaParamData
import unnamed.TfaVerifyBinding
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.VerifyOptionData

/**
 * 两步验证: the six-digit authenticator code is entered and checked for the flow named by
 * "from_type" (login, change of 2FA, withdrawal, e-mail change). Other ways to verify are offered
 * by the subclass through [getVerifyOptions].
 */
abstract class TFAVerifyActivityMain<VB : TfaVerifyBinding, VM : TFAVerifyViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /** Which flow opened this screen; decides which request checks the code and what follows. */
    protected var fromType: String? = null

    /** Saves the session of a login the code let through, as the other login screens do. */
    private val loginViewModel by viewModels<LoginViewModel>()

    /** The code last entered, kept for the screen the flow goes on to. */
    private var authCode: String? = null

    /** The ways to verify, in the order they are offered; the checked one is the default. */
    abstract fun getVerifyOptions(): VerifyOptionData

    private val passwordListener = object : PasswordView.PasswordListener {
        override fun onPasswordComplete() {
            val code = binding.snPassword.password
            if (code.length == 6) {
                authCode = code
                verifyCode(code)
                binding.snPassword.clearInput()
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        fromType = intent.getStringExtra("from_type")
        viewModel.paramLiveData.value = intent.getSerializableExtra("data") as? TfaParamData
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
        viewModel.needLoginUrl = intent.getStringExtra("param_need_login_url")
    }

    override fun initView() {
        binding.tvOtherOptions.text = getString(R.string.try_another_verification_method)
    }

    override fun onInitListener() {
        // A login with the code is also let through on V10016 and V10017 (V10017: a normal login),
        // as the password login takes them.
        viewModel.verifyResultLiveData.observe(this) {
            val loggedIn = it.isSuccess() || it.code() == "V10016" || it.code() == "V10017"
            onLoginResult(loggedIn, it.message(), (it.data() as? LoginDataBean)?.obj, it.code() == "V10017")
        }
        viewModel.thirdPartyVerifyResultLiveData.observe(this) {
            onLoginResult(it.isSuccess(), it.message(), it.data() as? LoginObjBean)
        }
        viewModel.verify2FAResultLiveData.observe(this) { onCodeVerified() }
        viewModel.getSmsResultLiveData.observe(this) {
            if (!it.isSuccess()) ToastUtils.showToast(it.message())
        }
    }

    override fun onAfterInit() {
        binding.snPassword.setPasswordListener(passwordListener)
        binding.tvOtherOptions.setOnClickListener { showVerifyOptions() }
    }

    private fun verifyCode(code: String) {
        when (fromType) {
            "login" -> viewModel.loginNewApi(code)
            "telegram_login" -> viewModel.thirdLoginApi(code)
            "telegram_bind" -> viewModel.thirdBindApi(code)
            else -> viewModel.twoFactorValidateCodeApi(code, fromType)
        }
    }

    /**
     * A login with the code: on success the session is saved and the account page opens;
     * otherwise the message shows.
     */
    private fun onLoginResult(success: Boolean, message: String?, obj: LoginObjBean?, normalLogin: Boolean = false) {
        if (!success) {
            ToastUtils.showToast(message)
            return
        }
        loginViewModel.loginSuccess(obj, normalLogin, viewModel.paramLiveData.value?.password() ?: UserSession.getUserPassword())
        startActivity(
            android.content.Intent(this, AccountManagerActivity::class.java)
                .putExtras(bundleOf("param_need_login_url" to viewModel.needLoginUrl))
        )
        finish()
    }

    /** The code of a logged-in user was accepted: the flow that asked for it goes on. */
    private fun onCodeVerified() {
        val bean = viewModel.signUpRequestBean ?: SignUpRequestBean()
        when (fromType) {
            "change_tfa" -> {
                // Kept on the bean too: the SMS/e-mail code screens reopen the change with it.
                bean.tfaCode = authCode
                TFAChangeActivityMain.launch(this, authCode.orEmpty(), bean)
                finish()
            }
            "kyc_update_email" -> {
                bean.tfaCode = authCode
                VerifyEmailCodeActivity.launch(this, bean)
                finish()
            }
            else -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Lists the other ways to verify; SMS and WhatsApp send a code to the phone, e-mail opens the
     * e-mail code screen, and the last entry opens the 2FA reset.
     */
    private fun showVerifyOptions() {
        val options = getVerifyOptions().options
        val checked = options.indexOfFirst { it.checked }
        AlertDialog.Builder(this)
            .setSingleChoiceItems(options.map { it.text }.toTypedArray(), checked) { dialog, which ->
                options.forEachIndexed { index, item -> item.checked = index == which }
                dialog.dismiss()
                onVerifyOptionChosen(options[which].text)
            }
            .show()
    }

    private fun onVerifyOptionChosen(text: String) {
        when (text) {
            getString(R.string.send_otp_via_sms) -> {
                viewModel.smsSendType = SendCodeType.PHONE.value
                viewModel.getTelSmsApi()
            }
            getString(R.string.send_otp_via_whatsapp) -> {
                viewModel.smsSendType = SendCodeType.WHATSAPP.value
                viewModel.getTelSmsApi()
            }
            getString(R.string.send_otp_via_email) -> {
                val bean = viewModel.signUpRequestBean ?: SignUpRequestBean()
                bean.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.LOGIN_CHANGE_DEVICE
                VerifyEmailCodeActivity.launch(this, bean, viewModel.needLoginUrl)
            }
            else -> TFAResetActivity.start(this, viewModel.paramLiveData.value)
        }
    }
}
