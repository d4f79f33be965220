/*
 * Runs a six-digit email verification screen whose behaviour is set by the verifyEmailCodeType on
 * a SignUpRequestBean taken from the launching intent. That bean is read in onRestoreData or
 * onNewIntent and handed by reference to SendCodeViewModel and LoginViewModel, so fields written
 * here (smsCode, oldTxId, oldEmailCode, fromPage) are on the same object those view models hold.
 * Each type maps to a string code that is used first to send the email and then to validate the
 * typed code. The LiveData observers registered in onInitListener route the results to captcha
 * prompts, the resend countdown, login follow-ups or the next screen. A passed captcha calls the
 * send or login request again with the captcha token.
 */
package cn.com.torrovo.page.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.viewmodel.LoginViewModel
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifyEmailCodeViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.fundspwd.SetFundsPwdKycActivity
import cn.com.torrovo.profile.activity.kycLink.BindEmailKycActivity
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import cn.com.torrovo.profile.activity.kycLink.UpdateEmailKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangeActivityMain
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.widget.dialog.BottomInfoWithIconListDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.ActivityVerifyEmailCodeBinding
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import org.greenrobot.eventbus.EventBus
import unnamed.SendCodeUtil
import unnamed.ThemeUtils
import unnamed.setOnClickListener
import androidx.core.os.bundleOf

/**
 * SetTextI18n is suppressed because initView builds tvSendTip by appending a colon to a resource
 * string.
 */
@SuppressLint("SetTextI18n")
class VerifyEmailCodeActivity :
    BaseMvvmActivity<ActivityVerifyEmailCodeBinding, VerifyEmailCodeViewModel>() {

    /**
     * Most recently created captcha, kept so onDestroy can destroy it; stays null until a send or
     * login response asks for a captcha.
     */
    private var captcha: Captcha? = null

    /**
     * These are activity-scoped view models; onRestoreData and onNewIntent give both of them the
     * same bean instance that viewModel holds.
     */
    private val sendCodeViewModelLazy by viewModels<SendCodeViewModel>()
    private val loginViewModelLazy by viewModels<LoginViewModel>()

    /**
     * Resolved from a theme attribute on first read and cached; it colours tvResend while the
     * countdown is running.
     */
    private val themeColorLazy by lazy {
        ThemeUtils.getAttrColor(
            this@VerifyEmailCodeActivity,
            R.attr.color_c1e1e1e_cebffffff
        )
    }
    /**
     * Plain colour resource, read once; it colours the enabled resend label and is passed to
     * CountdownFormatter.
     */
    private val fixedColorLazy by lazy {
        this@VerifyEmailCodeActivity.getColor(
            R.color.ce35728
        )
    }
    /**
     * Created on the first countdown tick, after fixedColor can be resolved from this activity.
     */
    private val countdownLazy by lazy {
        CountdownFormatter(fixedColor)
    }

    /**
     * The getters below only forward to the lazy delegates, so each value is resolved once and
     * then reused.
     */
    private val fixedColor: Int
        get() = fixedColorLazy
    private val themeColor: Int
        get() = themeColorLazy
    private val countdown: CountdownFormatter
        get() = countdownLazy
    private val sendCodeViewModel: SendCodeViewModel
        get() = sendCodeViewModelLazy
    val loginViewModel: LoginViewModel
        get() = loginViewModelLazy

    companion object {
        /**
         * The bean goes under "signUpRequestBean", and needLoginUrl is stored only when it is
         * non-empty. So for both a missing URL and "", onRestoreData reads null for
         * "param_need_login_url".
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?, needLoginUrl: String? = null) {
            val intent = Intent(context, VerifyEmailCodeActivity::class.java)
            val bundle = bundleOf()
            // A null bean is allowed here; onRestoreData replaces a missing bean with a new
            // SignUpRequestBean.
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            if (!needLoginUrl.isNullOrEmpty()) {
                bundle.putString("param_need_login_url", needLoginUrl)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Chooses which send, validate and follow-up branch runs. Instances are parcelled by name, so
     * valueOf on read only matches the current constant names.
     */
    @Keep
    enum class VerifyEmailCodeType : Parcelable {
        //变更登录密码
        CHANGE_LOGIN_PWD_KYC,

        //pc第一次登录
        PC_FIRST_LOGIN,

        //资金密码
        FUNDS_PWD_ADD_KYC,

        /**
         * Uses the same follow-up screen as FUNDS_PWD_ADD_KYC but has its own send and validate
         * codes.
         */
        FUNDS_PWD_FORGET_KYC,

        //登录新设备
        LOGIN_CHANGE_DEVICE,

        //更换 2fa
        CHANGE_TOTP,

        //验证 已绑定邮箱
        VERIFY_EMAIL_KYC,

        //绑定 新邮箱
        BIND_EMAIL_KYC,

        //修改邮箱
        UPDATE_EMAIL_OLD_KYC,
        /**
         * This is the new-email step of the email change. After its code is validated,
         * updateUserEmailApi is called instead of opening another screen.
         */
        UPDATE_EMAIL_NEW_KYC;

        /**
         * Returns 0 because nothing but a string is written.
         */
        override fun describeContents(): Int = 0

        /**
         * Only the constant name is written, so createFromParcel must read back exactly one
         * string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        private class VerifyEmailCodeTypeCreator : Parcelable.Creator<VerifyEmailCodeType> {
            override fun createFromParcel(source: Parcel): VerifyEmailCodeType {
                // valueOf throws IllegalArgumentException for an unknown name, and !! throws if
                // the parcel holds a null string.
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<VerifyEmailCodeType?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VerifyEmailCodeType> = VerifyEmailCodeTypeCreator()
        }
    }

    /**
     * Only completion is acted on; the changed and input callbacks are left empty.
     */
    private val passwordListener = object : PasswordView.PasswordListener {
        override fun onPasswordChanged(password: String?) {

        }

        override fun onPasswordComplete() {
            val code = binding.passwordView.password
            // Only a full six-character value is submitted; for example, a five-character value is
            // ignored and stays in the view.
            if (code.length == 6) {
                // The digits are stored on the bean shared with the view models, because the
                // validate and update calls below receive only the type code and not the entered
                // digits.
                viewModel.signUpRequestBean?.smsCode = code
                validateEmailCode()
                // The field is cleared as soon as the request is started, so if the code is
                // rejected the user must type all six digits again.
                binding.passwordView.clearInput()
            }
        }

        override fun onPasswordInput(password: String?, isComplete: Boolean) {

        }
    }

    /**
     * Lets SendCodeUtil drive tvResend: each tick disables the label and shows the seconds left,
     * and finishing enables it again with the plain resend text.
     */
    private val sendCodeCallback = object : SendCodeUtil.SendCodeListener {
        override fun onCountdownTick(seconds: Int) {
            val secondsStr = seconds.toString()
            // For example, seconds = 42 gives "42", which fills the resource placeholder and is
            // also passed to countdown.format together with the finished text.
            val text = getString(R.string.resend_code_in_x_seconds, secondsStr)
            binding.tvResend.setTextColor(themeColor)
            binding.tvResend.text = countdown.format(text, secondsStr)
            binding.tvResend.isEnabled = false
        }

        override fun onFinish() {
            binding.tvResend.setTextColor(fixedColor)
            binding.tvResend.text = getString(R.string.resend)
            binding.tvResend.isEnabled = true
        }
    }

    /**
     * The fallback to a new SignUpRequestBean keeps viewModel.signUpRequestBean non-null after
     * this point.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        viewModel.needLoginUrl = intent.getStringExtra("param_need_login_url")

        // One instance is shared by all three view models, so later writes to it from this
        // activity land on the same object the view models use.
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.needLoginUrl = intent.getStringExtra("param_need_login_url")
        
        // Stops any countdown already running on the SendCodeViewModel.
        sendCodeViewModel.stopSendCodeUtil()
    }

    /**
     * onNewIntent calls this again after the bean has been replaced, so it re-derives the email
     * line and the change link from the current type.
     */
    override fun initView() {
        observeLoading(sendCodeViewModel, loginViewModel)

        binding.tvSendTip.text = "${getString(R.string.the_verification_code_has_been_sent_to)}:"
        binding.tvEmail.text = viewModel.signUpRequestBean?.email

        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        when (verifyEmailCodeType) {
            // The underlined change link is shown only for the two email-KYC types, and tapping it
            // opens BindEmailKycActivity.
            VerifyEmailCodeType.BIND_EMAIL_KYC,
            VerifyEmailCodeType.VERIFY_EMAIL_KYC -> {
                binding.tvChange.visibility = View.VISIBLE
                binding.tvChange.text = buildSpannedString {
                    inSpans(UnderlineSpan()) {
                        append(getString(R.string.kyc_change))
                    }
                }
            }
            else -> {
                binding.tvChange.visibility = View.GONE
            }
        }

        // Each time the screen becomes RESUMED the block starts again: it waits 500 ms and then
        // opens the keyboard on the code field. Leaving RESUMED cancels a delay that is still
        // pending.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                delay(500)
                binding.passwordView.showKeyboard()
            }
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, so a result that arrives while the
     * activity is stopped is delivered when it starts again.
     */
    override fun onInitListener() {
        sendCodeViewModel.showCaptchaLiveData.observe(this, ::onShowCaptcha)
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this, ::onSendCodeSuccess)
        sendCodeViewModel.validateEmailCodeSuccessLiveData.observe(this, ::onValidateSuccess)

        loginViewModel.loginShowCaptchaLiveData.observe(this, ::onLoginShowCaptcha)
        loginViewModel.guideLoginLiveData.observe(this, ::onGuideLogin)
        loginViewModel.isBind2Fa.observe(this, ::onBind2FaChanged)

        viewModel.updateUserEmailSuccessLiveData.observe(this, ::onUpdateEmailSuccess)
    }

    /**
     * Stops the countdown and destroys the captcha if one was created.
     */
    override fun onDestroy() {
        super.onDestroy()

        sendCodeViewModel.stopSendCodeUtil()
        captcha?.destroy()
    }

    /**
     * Repeats the onRestoreData setup with the new intent and clears half-typed digits. It then
     * reruns initView and initData2, so the screen and the first send follow the new type.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        viewModel.signUpRequestBean = intent?.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        viewModel.needLoginUrl = intent?.getStringExtra("param_need_login_url")

        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.signUpRequestBean = viewModel.signUpRequestBean
        loginViewModel.needLoginUrl = intent?.getStringExtra("param_need_login_url")

        binding.passwordView.clearInput()
        sendCodeViewModel.stopSendCodeUtil()

        initView()
        initData2()
    }

    /**
     * For VERIFY_EMAIL_KYC the email is sent when the screen opens. Every other type only starts
     * the countdown here, and its email is sent from this screen only when the user taps resend.
     */
    override fun initData2() {
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        when (verifyEmailCodeType) {
            VerifyEmailCodeType.VERIFY_EMAIL_KYC -> {
                sendVerifyEmailCode()
            }
            else -> {
                sendCodeViewModel.startSendCodeUtil()
            }
        }
    }

    override fun onAfterInit() {
        // The header's end (help) icon opens the help center.
        binding.headerBar.setEndIconClickListener {
            openHelpCenter()
        }

        binding.passwordView.setPasswordListener(passwordListener)

        // Registers sendCodeCallback so the countdown ticks of the shared SendCodeUtil update
        // tvResend.
        sendCodeViewModel.initSendCodeUtil(sendCodeCallback)

        binding.tvChange.setOnClickListener(invoke = ::openBindEmailKyc)
        binding.tvResend.setOnClickListener(invoke = ::onResendClick)

        // Opens the not-received tips sheet, whose link leads to the help center.
        binding.tvNotReceive.setOnClickListener(::onHelpClick)
    }

    private fun openHelpCenter() = openActivity(HelpCenterActivity::class.java)

    private fun openBindEmailKyc(view: View) {
        BindEmailKycActivity.start(this, viewModel.signUpRequestBean)
    }

    private fun onResendClick(view: View) {
        sendVerifyEmailCode()
    }

    private fun onHelpClick(view: View) {
        showNotReceivedTips()
    }

    /**
     * Clears any partly typed code first, then lists three hints in a bottom sheet with a
     * contact-support link.
     */
    private fun showNotReceivedTips() {
        binding.passwordView.clearInput()
        val notReceivedTipsData = arrayListOf(
            HintLocalData(
                title = getString(R.string.double_check_your_email_address),
                content = getString(R.string.ensure_you_have_it_correctly),
                icon = ThemeUtils.resolveDrawable(this, R.attr.imgNotReceiveCodeTips3)
            ),
            HintLocalData(
                title = getString(R.string.check_your_spam_junk_folder),
                content = getString(R.string.sometimes_the_email_by_mistake),
                icon = ThemeUtils.resolveDrawable(this, R.attr.imgNotReceiveCodeTips4)
            ),
            HintLocalData(
                title = getString(R.string.wait_a_few_minutes),
                content = getString(R.string.delays_can_happen_occasionally),
                icon = ThemeUtils.resolveDrawable(this, R.attr.imgNotReceiveCodeTips2)
            )
        )
        BottomInfoWithIconListDialog.BottomInfoWithIconListDialogBuilder(this)
            .setTitle(getString(R.string.did_not_receive_verification_code))
            .setDataList(notReceivedTipsData)
            .setLinkText(getString(R.string.contact_support_for_help))
            .setOnLinkListener(::onContactSupportClick)
            .getDialog()
            .show()
    }

    private fun onContactSupportClick(tv: TextView) {
        openHelpCenter()
    }

    /**
     * Maps the type to its send code. validate is null for a plain resend and holds the captcha
     * token when called from onCaptchaValidate. PC_FIRST_LOGIN and a null type fall to else and
     * send nothing.
     */
    private fun sendVerifyEmailCode(validate: String? = null) {
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        when (verifyEmailCodeType) {
            //////////////////////////////////////
            // send verify email code apis
            /////////////////////////////////////
            //验证 已绑定邮箱
            VerifyEmailCodeType.VERIFY_EMAIL_KYC -> sendCodeViewModel.sendEmailCodeApi("25", validate)
            //绑定 新邮箱
            VerifyEmailCodeType.BIND_EMAIL_KYC -> sendCodeViewModel.sendEmailCodeApi("26", validate)
            //登录新设备
            VerifyEmailCodeType.LOGIN_CHANGE_DEVICE -> sendCodeViewModel.sendEmailCodeApi("10", validate)
            //变更登录密码
            VerifyEmailCodeType.CHANGE_LOGIN_PWD_KYC -> sendCodeViewModel.sendEmailCodeApi("1", validate)
            //修改邮箱
            VerifyEmailCodeType.UPDATE_EMAIL_OLD_KYC -> sendCodeViewModel.sendEmailCodeApi("27", validate)
            VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC -> sendCodeViewModel.sendEmailCodeApi("28", validate)
            //资金密码
            VerifyEmailCodeType.FUNDS_PWD_ADD_KYC -> sendCodeViewModel.sendEmailCodeApi("5", validate)
            VerifyEmailCodeType.FUNDS_PWD_FORGET_KYC -> sendCodeViewModel.sendEmailCodeApi("6", validate)
            //更换 2fa
            VerifyEmailCodeType.CHANGE_TOTP -> sendCodeViewModel.sendEmailCodeApi("18", validate)

            else -> Unit
        }
    }

    private fun showCaptcha() {
        // Each call builds a new captcha and replaces the stored one; a passed check resends the
        // email with its token.
        captcha = CaptchaManager.createCaptcha(this, ::onCaptchaValidate)
        captcha?.validate()
    }

    private fun onCaptchaValidate(validate: String) {
        sendVerifyEmailCode(validate)
    }

    /**
     * The string payload from showCaptchaLiveData is not read; any value opens the captcha.
     */
    private fun onShowCaptcha(showCaptcha: String) {
        showCaptcha()
    }

    /**
     * The countdown is restarted only after a send succeeds; the JSON payload is ignored.
     */
    private fun onSendCodeSuccess(jsonResult: String) {
        sendCodeViewModel.startSendCodeUtil()
    }

    /**
     * canNext is not checked, so any emitted value moves on to the next step.
     */
    private fun onValidateSuccess(canNext: Boolean) {
        navigateToNextStep()
    }

    /**
     * 显示验证码弹窗
     */
    private fun showCaptchaForLogin() {
        // This captcha is separate from the send-code one; its token is used only to retry the
        // login request.
        captcha = CaptchaManager.createCaptcha(this,::onLoginCaptchaValidate)
        captcha?.validate()
    }

    /**
     * 验证码验证成功回调
     */
    private fun onLoginCaptchaValidate(validate: String){
        // Only LOGIN_CHANGE_DEVICE retries login with the token; for every other type a passed
        // login captcha does nothing.
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        when (verifyEmailCodeType) {
            VerifyEmailCodeType.LOGIN_CHANGE_DEVICE -> {
                sendLoginCode(validate)
            }
            else -> Unit
        }
    }

    private fun onLoginShowCaptcha(showCaptcha: Boolean) {
        showCaptchaForLogin()
    }

    //发送登录邮箱验证码
    fun sendLoginCode(captchV2Verify: String? = null) {
        // The TELEGRAM check comes before the handle-type check. A TELEGRAM bean calls
        // thirdLoginApi only when fromPage is "from_page_2fa", and with any other fromPage nothing
        // is sent. Otherwise EMAIL uses loginEmailApi and anything else uses loginPhoneApi.
        when {
            viewModel.signUpRequestBean?.thirdHandleType == ThirdHandleType.TELEGRAM -> {
                if (viewModel.signUpRequestBean?.fromPage == "from_page_2fa") {
                    loginViewModel.thirdLoginApi("10",captchV2Verify)
                }
            }
            viewModel.signUpRequestBean?.handleType == LoginHandleType.EMAIL -> loginViewModel.loginEmailApi("18",captchV2Verify)
            else -> loginViewModel.loginPhoneApi("18",captchV2Verify)
        }
    }

    /**
     * 进入GuideLogin，不传needLoginUrl
     */
    private fun onGuideLogin(value: Unit) {
        // Goes to the guide-login flow; needLoginUrl is not passed.
        ActivityNavigator.navigate(this@VerifyEmailCodeActivity)
    }

    /**
     * 邮箱登录后判断是否绑定2FA
     */
    private fun onBind2FaChanged(isBind2Fa: Boolean) {
        // true opens account management and carries needLoginUrl; false starts 2FA binding with
        // the bean. Both paths then close any TFAVerifyActivity in the stack, as well as this
        // screen.
        if (isBind2Fa) {
            startActivityDelayed(
                AccountManagerActivity::class.java, bundleOf(
                    "param_need_login_url" to viewModel.needLoginUrl
                )
            )
        } else {
            TFABindActivity.launch(this, "login", viewModel.signUpRequestBean, viewModel.needLoginUrl)
        }
        ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
        finish()
    }

    /**
     * Posts the security refresh event, then uses the activity stack to close BindEmailKycActivity
     * and every VerifyEmailCodeActivity.
     */
    private fun onSecurityRefreshClick(tv: TextView) {
        EventBus.getDefault().post("notice_security_refresh")
        ActivityStack.getInstance().finishActivity(BindEmailKycActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
    }

    private fun onUpdateEmailSuccess(ok: Boolean) {
        onEmailVerified()
    }

    private fun onEmailVerified() {
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        // UPDATE_EMAIL_NEW_KYC closes the whole email-change chain at once. The other types reach
        // here through updateUserEmailApi (bind or verify email) and show a dialog that cannot be
        // cancelled; its end action runs onSecurityRefreshClick.
        when (verifyEmailCodeType) {
            VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC -> {
                EventBus.getDefault().post("notice_security_refresh")
                ActivityStack.getInstance().finishActivity(UpdateEmailKycActivity::class.java)
                ActivityStack.getInstance().finishActivity(TFABindActivity::class.java)
                ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
                ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
            }
            else -> {
                CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                    .setLottieIcon(R.raw.lottie_dialog_ok)
                    .setTitle(getString(R.string.email_successfully_verified))
                    .setContent(getString(R.string.your_email_has_this_important_updates))
                    .setStartText(getString(R.string.ok))
                    .setOnEndListener(::onSecurityRefreshClick)
                    .setCancelable(false)
                    .build()
                    .showDialog()
            }
        }
    }

    private fun validateEmailCode() {
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        // BIND_EMAIL_KYC and VERIFY_EMAIL_KYC skip the separate validate call and submit the email
        // update directly, which ends in onUpdateEmailSuccess. The other types validate first and
        // continue in navigateToNextStep through validateEmailCodeSuccessLiveData.
        when (verifyEmailCodeType) {
            //////////////////////////////////////
            // validate verify email code apis
            /////////////////////////////////////
            //登录新设备
            VerifyEmailCodeType.LOGIN_CHANGE_DEVICE -> sendCodeViewModel.validateEmailCodeApi("10")
            //变更登录密码
            VerifyEmailCodeType.CHANGE_LOGIN_PWD_KYC -> sendCodeViewModel.validateEmailCodeApi("1")
            //修改邮箱
            VerifyEmailCodeType.UPDATE_EMAIL_OLD_KYC -> sendCodeViewModel.validateEmailCodeApi("27")
            // This is the only type that passes false as the second argument to
            // validateEmailCodeApi.
            VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC -> sendCodeViewModel.validateEmailCodeApi("28", false)
            //绑定 新邮箱
            VerifyEmailCodeType.BIND_EMAIL_KYC -> viewModel.updateUserEmailApi("26")
            VerifyEmailCodeType.VERIFY_EMAIL_KYC -> viewModel.updateUserEmailApi("25")
            //资金密码
            VerifyEmailCodeType.FUNDS_PWD_ADD_KYC -> sendCodeViewModel.validateEmailCodeApi("5")
            VerifyEmailCodeType.FUNDS_PWD_FORGET_KYC -> sendCodeViewModel.validateEmailCodeApi("6")
            //更换 2fa
            VerifyEmailCodeType.CHANGE_TOTP -> sendCodeViewModel.validateEmailCodeApi("18")

            else -> Unit
        }
    }

    private fun navigateToNextStep() {
        val verifyEmailCodeType = viewModel.signUpRequestBean?.verifyEmailCodeType
        // Runs after a successful validation. LOGIN_CHANGE_DEVICE makes the login request, and the
        // other types open their follow-up screen or, for the new email, make the update call.
        when (verifyEmailCodeType) {
            //登录新设备
            VerifyEmailCodeType.LOGIN_CHANGE_DEVICE -> sendLoginCode()
            //变更登录密码
            VerifyEmailCodeType.CHANGE_LOGIN_PWD_KYC -> {
                ChangeLoginPwdKycActivity.start(this, viewModel.signUpRequestBean)
            }
            //修改邮箱
            VerifyEmailCodeType.UPDATE_EMAIL_OLD_KYC -> {
                // The old email's txId and code are copied to the old fields before the new-email
                // step, because that step writes its own code into smsCode.
                viewModel.signUpRequestBean?.oldTxId = viewModel.signUpRequestBean?.txId
                viewModel.signUpRequestBean?.oldEmailCode = viewModel.signUpRequestBean?.smsCode
                UpdateEmailKycActivity.start(this, viewModel.signUpRequestBean)
            }
            // Validating the new email then makes the update request itself, and its success
            // reaches onEmailVerified, which closes the whole chain.
            VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC -> viewModel.updateUserEmailApi("28")
            //资金密码
            VerifyEmailCodeType.FUNDS_PWD_ADD_KYC, VerifyEmailCodeType.FUNDS_PWD_FORGET_KYC -> {
                SetFundsPwdKycActivity.launch(this, viewModel.signUpRequestBean)
            }
            //更换 2fa
            VerifyEmailCodeType.CHANGE_TOTP -> {
                // fromPage is tagged before the bean is passed on, so the 2FA change screen
                // receives it on the bean along with tfaCode.
                viewModel.signUpRequestBean?.fromPage = "from_page_kyc_otp"
                TFAChangeActivityMain.launch(this, viewModel.signUpRequestBean?.tfaCode, viewModel.signUpRequestBean)
            }
            else -> Unit
        }
    }
}
