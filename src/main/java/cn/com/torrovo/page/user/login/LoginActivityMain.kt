/*
 * Entry login screen that links its buttons to sign-up, password login and a Telegram flow, and
 * serves as the view the presenter calls back. Presenter results that need a human check go
 * through initCaptcha, which builds a CaptchaValidateListener holding that call's arguments. When
 * the captcha succeeds, the listener calls the matching presenter API. Telegram binding runs
 * through loginResultLauncher, and an OK result there triggers a presenter login call. On arrival,
 * initData reads intent extras to show a token-error dialog, a high-frequency-IP dialog or a
 * toast.
 */
package cn.com.torrovo.page.user.login

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdView
import cn.com.torrovo.page.user.loginPwd.LoginPwdModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import java.util.TimeZone
import unnamed.ActivityLoginMainBinding
import unnamed.ActivityNavigator
import unnamed.CaptchaManager
import unnamed.ChatSessionManager
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.StatusBarHelper
import unnamed.TelegramBindHelper
import unnamed.ToastUtils
import unnamed.ifNull
import unnamed.clickNoRepeat
import androidx.core.os.bundleOf
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Open and generic over presenter and model; the nested listener takes LoginActivityMain<*, *> so
 * it can drive any of these presenters.
 */
open class LoginActivityMain<P : LoginPwdPresenter, M : LoginPwdModel> : BaseFrameActivity<P, M>(), LoginPwdView {

    /**
     * Created on first access; onCreate sets its root as the content view, and initListener and
     * initView read its children.
     */
    val binding by lazy { ActivityLoginMainBinding.inflate(layoutInflater) }
    /**
     * Empty string when there is no intent, no extras or no such key; it is only forwarded
     * unchanged to LoginPwdActivity.
     */
    private val needLoginUrl by lazy { intent?.extras?.getString("param_need_login_url", "") ?: "" }
    /**
     * Holds the captcha from the latest initCaptcha call; each call replaces the previous one.
     */
    private var captcha: Captcha? = null
    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * activity is started; every result is handled by handleLoginResult.
     */
    private val loginResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleLoginResult(result)
    }

    /**
     * These three presenter callbacks have no effect on this screen.
     */
    override fun showTelegramBind() = Unit

    override fun showNeedPassword() = Unit

    override fun showAccountFrozen() = Unit

    override fun navigateToVerifyCode(
        email: String?,
        pwd: String?,
        txId: String?,
        type: String?
    ) {
        // Forwards email, password and txId with fixed flag values and the presenter's current
        // handleType to the verify screen.
        startActivity(Intent(this, LoginPwdActivity::class.java).putExtras(Bundle().apply {
            putString("email", email)
            putString("txId", txId)
            putString("smsSendType", "3")
            putString("pwd", pwd)
            putBoolean("firstEmailLogin", true)
            putInt("isFrom", 2)
            putInt("handle_type", presenter.handleType)
        }))
    }

    override fun showPendingApproval() {
        ActivityNavigator.navigate(this)
    }

    override fun showVerificationRequired(email: String?, pwd: String?, bizType: String?) {
        // Type 2 routes a successful captcha to emailSendEmailCodeApi with these values.
        initCaptcha(2, email = email, pwd = pwd, bizType = bizType)
    }

    override fun navigateToSmsVerify(
        userTel: String?,
        mobile: String?,
        countryCode: String?,
        code: String?,
        pwd: String?
    ) {
        // Type 3 routes to the SMS call; mobile is stored as the listener's account argument.
        initCaptcha(3, pwd = pwd, account = mobile, countryCode = countryCode, code = code, userTel = userTel)
    }

    override fun showSecurityCheck() {
        // Type 1 takes no extra arguments, and a successful captcha leads to
        // thirdLoginTelegramApi.
        initCaptcha(1)
    }

    override fun startPasskeyVerify(jsonData: String?, passkeyId: String?) {
    }

    override fun showTelegramBotId(vo: TelegramGetBotIdObjBean?) {
        // The bind screen's result comes back through loginResultLauncher to handleLoginResult.
        loginResultLauncher.launch(TelegramBindHelper.getBindIntent(this, vo))
    }

    private fun handleLoginResult(result: ActivityResult) {
        // Only RESULT_OK continues; cancelled or other codes are dropped with no feedback. The
        // flag is set before the API call, which gets empty strings where the type 1 captcha path
        // passes its validate token.
        if (result.resultCode == Activity.RESULT_OK) {
            presenter.isFromLoginActivity = true
            presenter.thirdLoginTelegramApi("", "")
        }
    }

    /**
     * The type decides which presenter call CaptchaValidateListener makes: 1 Telegram login, 2
     * email code, 3 SMS. Callers pass only the arguments their type uses, and the rest stay null;
     * any other type makes onValidate do nothing.
     */
    fun initCaptcha(
        type: Int,
        email: String? = null,
        pwd: String? = null,
        account: String? = null,
        countryCode: String? = null,
        code: String? = null,
        bizType: String? = null,
        userTel: String? = null
    ) {
        captcha = CaptchaManager.createCaptcha(
            context = this,
            listener = CaptchaValidateListener(
                type = type,
                activity = this,
                bizType = bizType,
                email = email,
                pwd = pwd,
                userTel = userTel,
                account = account,
                countryCode = countryCode,
                code = code
            )
        )
        captcha?.validate()
    }

    override fun initListener() {
        binding.backButton.clickNoRepeat { finish() }
        binding.signUpButton.clickNoRepeat {
            openActivity(SignUpActivity::class.java)
        }
        binding.loginPwdButton.clickNoRepeat {
            openActivity(LoginPwdActivity::class.java, bundleOf(
                "param_need_login_url" to needLoginUrl
            ))
        }
        // Requests the bot id; the presenter's reply arrives through showTelegramBotId, which
        // opens the bind screen.
        binding.telegramButton.clickNoRepeat {
            presenter.telegramGetBotIdApi()
            presenter.sensorsTrackThirdLogin("login_page")
        }
    }

    override fun initData() {
        super.initData()
        if (intent?.extras?.containsKey("data_token_error") == true) {
            // API 33 and above use the typed getSerializable; older versions use the deprecated
            // untyped call with a nullable cast.
            val tokenError = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.extras?.getSerializable("data_token_error", TokenErrorData::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent?.extras?.getSerializable("data_token_error") as TokenErrorData?
            }
            tokenError?.let {
                val msg = it.msg
                // Type "1" maps to the new-device title, "2" through "5" to the account-updated
                // title, and anything else to no title.
                val title = when (it.type) {
                    "1" -> R.string.new_device_access_detected
                    "2" -> R.string.account_information_updated
                    "3" -> R.string.account_information_updated
                    "4" -> R.string.account_information_updated
                    "5" -> R.string.account_information_updated
                    else -> null
                }?.let { getString(it) }
                // Needs a non-null msg that is either non-empty or paired with a title. For
                // example, type "3" with an empty msg shows a title-only dialog, while type "9"
                // with an empty msg shows nothing. Type "accountReject" has no title, so it
                // appears only with a non-empty msg, and then as a non-cancelable dialog.
                if (msg != null && (msg.isNotEmpty() || title != null)) {
                    val canBack = it.type != "accountReject"
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(title)
                        .setContent(msg)
                        .setStartText(getString(R.string.cancel))
                        .setEndText(getString(R.string.ok))
                        .setSingleButtonText(getString(R.string.ok))
                        .setCancelable(canBack)
                        .build().showDialog()
                }
            }
        }

        // Only the presence of the key matters; its value is never read.
        if (intent?.extras?.containsKey("login_error_high_frequency_ip") == true) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setTitle(getString(R.string.account_abnormal))
                .setContent(getString(R.string.error_forbid_high_frequency))
                .setSingleButtonText(getString(R.string.ok))
                .setCancelable(true)
                .build().showDialog()
        }

        // The toast text is whatever string the extra holds, which may be null.
        if (true == intent?.extras?.containsKey("toast_content")) {
            ToastUtils.showToast(intent?.extras?.getString("toast_content"))
        }
    }

    override fun initView() {
        // Bottom margin equals the status bar height plus 50dp, so the button clears the
        // translucent status bar offset.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        (binding.telegramButton.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            DensityUtil.getStatusBarHeight(this) + DensityUtil.dp2px(50).toInt()

        // Matches any default zone id containing "Australia", such as "Australia/Sydney", and
        // moves guideView down to 150dp.
        if (TimeZone.getDefault().id.contains("Australia")) {
            (binding.guideView.layoutParams as ConstraintLayout.LayoutParams).topMargin = DensityUtil.dp2px(150).toInt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val statusBarWindow = window
        // The status bar is made transparent before super.onCreate and restored right after it,
        // and only then is the content view set.
        StatusBarHelper.setStatusBarTransparent(statusBarWindow)
        super.onCreate(savedInstanceState)
        StatusBarHelper.restore(statusBarWindow)
        setContentView(binding.root)
        EventBus.getDefault().post("logout_guide_clear")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the chat session is disconnected every time this screen
        // is destroyed.
        ChatSessionManager.instance.getSession().disconnect()
    }

    /**
     * Captures the initCaptcha arguments at creation, so later calls build a new listener instead
     * of changing this one.
     */
    class CaptchaValidateListener(
        private val type: Int,
        private val activity: LoginActivityMain<*, *>,
        private val bizType: String?,
        private val email: String?,
        private val pwd: String?,
        private val userTel: String?,
        private val account: String?,
        private val countryCode: String?,
        private val code: String?
    ) : CaptchaListener {

        override fun onValidate(result: String, validate: String, msg: String) {
            // Only types 1 and 3 pass the validate token on; type 2 ignores it. result and msg are
            // never used.
            when (type) {
                1 -> { // Telegram 登录
                    activity.presenter.thirdLoginTelegramApi(validate, "")
                }
                2 -> { // send邮箱verification code
                    activity.presenter.emailSendEmailCodeApi(
                        bizType.ifNull(),
                        email.ifNull(),
                        pwd.ifNull()
                    )
                }
                3 -> { // sendsms登录
                    activity.presenter.getBindingTelSMSApi(
                        userTel.ifNull(),
                        pwd.ifNull(),
                        account.ifNull(),
                        countryCode.ifNull(),
                        code.ifNull(),
                        validate
                    )
                }
            }
        }

        /**
         * Errors, closes and ready events are ignored, so a failed or dismissed captcha leaves the
         * screen waiting for user input.
         */
        override fun onError(errCode: Int, message: String) = Unit

        override fun onClose(closeType: Captcha.CloseType) = Unit

        override fun onReady() = Unit
    }
}
