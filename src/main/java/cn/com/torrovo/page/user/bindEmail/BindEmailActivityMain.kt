/*
 * Screen where the user enters an email and password, either to log in or, when opened with isFrom
 * 10, to bind an email account to a pending third-party sign-in. initData copies the intent extras
 * into the presenter, and the text callbacks enable Next only while both fields are non-empty.
 * Next routes to presenter.pwdLoginApi or to bindEmailAccount. bindEmailAccount sends encrypted
 * parameters to loginNew and, for any code other than V10045, stores the LoginBean and calls
 * presenter.bindEmailPhoneApi. onLoginResult, the LoginView callback, saves the session and then
 * opens either account management or 2FA binding before finishing.
 */
package cn.com.torrovo.page.user.bindEmail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.KeyboardUtil
import unnamed.AnalyticsTracker
import unnamed.ActivityNavigator
import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.BindEmailBinding
import unnamed.CryptoUtil
import unnamed.CrashReporter
import unnamed.EmailChangedEvent
import unnamed.EmailValidator
import unnamed.LoginView
import unnamed.RxHelper
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

open class BindEmailActivityMain<P : BindEmailPresenter, M : BindEmailModel> : BaseFrameActivity<P, M>(), LoginView {
    /**
     * Open so subclasses can supply their own binding; it is inflated on first access, and
     * setContentView in onCreate uses its root.
     */
    open val binding by lazy { BindEmailBinding.inflate(layoutInflater) }

    /**
     * Holds the loginNew response once the email account has been accepted for binding.
     */
    private var loginBean: LoginBean? = null
    override fun initListener() {
        super.initListener()
        binding.titleBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
        // Each field re-evaluates the Next button on every text change.
        binding.emailInput.setTextChangeCallback {
            updateSubmitState()
        }
        binding.passwordInput.setTextChangeCallback {
            updateSubmitState()
        }
        binding.tvForgetPwd.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Missing extras fall back to 0 or to empty strings; isFrom 10 later selects the bind
        // flow.
        presenter.handleType = intent?.extras?.getInt("handle_type") ?: 0
        presenter.isFrom = intent?.extras?.getInt("isFrom") ?: 0
        presenter.phoneNum = intent?.extras?.getString("phoneNum") ?: ""
        presenter.phoneCode = intent?.extras?.getString("phoneCode") ?: ""
        presenter.countryCode = intent?.extras?.getString("countryCode") ?: ""
        // Prefills the email field when the caller passed an email.
        binding.emailInput.setInputText(intent?.extras?.getString("email", "") ?: "")
    }

    override fun initView() {
        // The layout is shared with the sign-up's bind screen, whose views this screen does not use.
        listOf(binding.mHeaderBar, binding.etEmail, binding.etPassword).forEach { it.visibility = android.view.View.GONE }
        super.initView()
        binding.tvForgetPwd.text = "${getString(R.string.forgot_password)}?"
        // Hint combines the localized password label with the length hint.
        binding.passwordInput.setHintText("${getString(R.string.password)} ${getString(R.string._8_16_characters)}")
    }

    fun updateSubmitState() {
        // Only emptiness is checked here; the email format is validated later, in
        // bindEmailAccount.
        binding.tvNext.isEnabled =
            binding.emailInput.getInputText().isNotEmpty() && binding.passwordInput.getInputText().isNotEmpty()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            //下一步
            R.id.tvNext -> {
                // isFrom 10 takes the third-party binding path; any other value performs a plain
                // email and password login.
                if (presenter.isFrom == 10) {
                    bindEmailAccount(binding.emailInput.getInputText(), binding.passwordInput.getInputText())
                } else {
                    presenter.pwdLoginApi(binding.emailInput.getInputText(), binding.passwordInput.getInputText())
                }
            }

            //忘记密码
            R.id.tvForgetPwd -> {
                val bundle = Bundle()
                // Opens password reset with isFrom 1 and the email option hidden.
                bundle.putBoolean("isShowEmail", false)
                bundle.putInt("isFrom", 1)
                openActivity(LoginPwdActivity::class.java, bundle)
            }
        }
    }

    fun bindEmailAccount(email: String?, pwd: String?) {
        // The format check runs before showLoading, so an invalid email never shows the loading
        // dialog.
        if (!EmailValidator.isValidEmail(email)) {
            ToastUtils.showToast(getString(R.string.please_enter_the_correct_mail))
            return
        }
        this.showLoading()
        val paramsData: MutableMap<String, String?> = hashMapOf()
        // A null email or password is sent as an empty string.
        paramsData["userEmail"] = email ?: ""
        paramsData["userPassword"] = pwd ?: ""
        val telegramH5ResBean = SpManager.getTelegramAuthorizeData()
        // Stored Telegram authorization takes precedence: thirdpartyType is fixed at 4, and none
        // of the generic third-party fields are sent.
        if (telegramH5ResBean != null) {
            paramsData["thirdpartyType"] = "4"
            //telegram的三方绑定
            paramsData["telegramId"] = StringUtils.ifNull(telegramH5ResBean.id)
            paramsData["first_name"] = StringUtils.ifNull(telegramH5ResBean.first_name)
            paramsData["last_name"] = StringUtils.ifNull(telegramH5ResBean.last_name)
            paramsData["auth_date"] = StringUtils.ifNull(telegramH5ResBean.auth_date)
            paramsData["hash"] = StringUtils.ifNull(telegramH5ResBean.hash)
            paramsData["username"] = StringUtils.ifNull(telegramH5ResBean.username)
            paramsData["photo_url"] = StringUtils.ifNull(telegramH5ResBean.photo_url)
        } else {
            // Otherwise the third-party identity saved in SpManager is forwarded unchanged.
            paramsData["thirdpartyId"] = SpManager.getThirdpartyId()
            paramsData["thirdpartyType"] = SpManager.getThirdpartyType()
            paramsData["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
            paramsData["nickName"] = SpManager.getThirdpartyNickName()
            paramsData["headImage"] = SpManager.getThirdpartyHeadImage()
        }

        val map = HashMap<String, Any>()
        // The whole parameter map is serialized to JSON and encrypted into a single data field.
        map["data"] = CryptoUtil.encrypt(GsonUtil.toJson(paramsData), "YOUR_AES_KEY_16B")

        RxHelper.subscribe(
            ApiClient.apiService().loginNew(map),
            object : BaseObserver<LoginBean>() {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to the presenter's manager rather than kept by
                    // the activity.
                    presenter.mRxManager.add(d)
                }

                override fun onNext(t: LoginBean) {
                    // V10045 stops the binding, hides loading and hands navigation to
                    // ActivityNavigator; in the other branch loading stays visible while
                    // bindEmailPhoneApi runs.
                    if (t.resultCode == "V10045") {
                        hideLoading()
                        ActivityNavigator.navigate(this@BindEmailActivityMain)
                    } else {
                        loginBean = t
                        presenter.bindEmailPhoneApi(email, pwd)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Hides loading after the base error handling so the screen is usable again.
                    hideLoading()
                }
            }
        )
    }


    /**
     * Copies the login response into UserSession, broadcasts the email over EventBus, then mirrors
     * the phone and country fields into SpManager.
     */
    fun saveLoginData(loginBean: LoginBean, userPwd: String?) {
        val fastCloseState = loginBean.data?.obj?.fastCloseState
        val fastCloseCopyOrder = loginBean.data?.obj?.fastCloseCopyOrder
        val orderConfirmation = loginBean.data?.obj?.orderConfirmation
        val email = loginBean.data?.obj?.email
        val code = loginBean.data?.obj?.code
        //保存账号
        UserSession.setUserTel(loginBean.data?.obj?.userTel)
        UserSession.setCountryCode(loginBean.data?.obj?.countryCode)
        UserSession.setCountryNum(code)

        UserSession.setUserId(loginBean.data?.obj?.userId)
        // The login flag is 1 only for resultCode V10017; a V10016 result stores 0.
        UserSession.setLoginFlag(if (loginBean.resultCode == "V10017") 1 else 0)
        UserSession.setToken(loginBean.data?.obj?.token)
        UserSession.setXToken(loginBean.data?.obj?.xtoken)
        // Empty or null close and confirmation settings are stored as "2"; for example, a null
        // fastCloseState becomes "2".
        UserSession.setFastCloseState(if (TextUtils.isEmpty(fastCloseState)) "2" else fastCloseState)
        UserSession.setFastCloseCopyOrder(if (TextUtils.isEmpty(fastCloseCopyOrder)) "2" else fastCloseCopyOrder)
        UserSession.setOrderConfirmation(if (TextUtils.isEmpty(orderConfirmation)) "2" else orderConfirmation)

        UserSession.setEmail(email)
        UserSession.setUserNick(loginBean.data?.obj?.userNick)
        UserSession.setUserPic(loginBean.data?.obj?.pic)
        //保存密码
        UserSession.setUserPassword(userPwd)
        // Analytics identity is the country code followed by the phone; code 61 and tel 123 give
        // 61123.
        AnalyticsTracker.login("$code${loginBean.data?.obj?.userTel}")
        EventBus.getDefault().post(EmailChangedEvent().apply {
            setEmail(email)
        })

        // Phone and country are also persisted to SpManager after the event is posted.
        SpManager.setUserTel(StringUtils.ifNull(loginBean.data?.obj?.userTel))
        SpManager.setCountryCode(StringUtils.ifNull(loginBean.data?.obj?.countryCode))
        SpManager.setCountryNum(StringUtils.ifNull(code))
        CrashReporter.refresh()
    }

    override fun onLoginResult(email: String?, password: String?, loginBean: LoginBean) {
        // Only V10017 and V10016 count as success; any other code just shows msgInfo and keeps the
        // screen open.
        if (loginBean.resultCode == "V10017" || loginBean.resultCode == "V10016") {
            // Session data is saved only when a password was passed in.
            password?.let { saveLoginData(loginBean,it) }
            val twoFactorUser = loginBean.data?.obj?.twoFactorUser == true
            // Locally stored 2FA flag for this userId, defaulting to false.
            val user2faBinded = SpManager.getUser2faBinded(
                StringUtils.ifNull(loginBean.data?.obj?.userId),
                false
            )
            // If either the server or local storage marks 2FA as set up, the 2FA binding screen is
            // skipped.
            if (twoFactorUser || user2faBinded) {
                openActivity(AccountManagerActivity::class.java)
            } else {
                TFABindActivity.launch(this@BindEmailActivityMain, "login")
            }
            // Finishes in both branches, so going back does not return to this screen.
            finish()
        } else {
            ToastUtils.showToast(loginBean.msgInfo)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        // Hides the soft keyboard before the base class teardown runs.
        KeyboardUtil.hideSoftInput(this.window)
        super.onDestroy()
    }

}
