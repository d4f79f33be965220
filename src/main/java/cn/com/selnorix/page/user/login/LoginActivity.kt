/*
 * Runs the login landing screen, which sends users to password login or registration and turns
 * Facebook or Google sign-in into the backend's third-party login. Each provider path first clears
 * the third_party_* preference keys and then fills them. thirdPartyLogin builds its request from
 * those keys, so they are the state shared between the provider callbacks and the server call. The
 * server's resultCode picks the next step: another screen, a texted code via sendVerificationCode,
 * a captcha whose LoginCaptchaListener calls back into thirdPartyLogin or sendVerificationCode, or
 * saving the session and opening the account screen. Intent extras given at launch add warning
 * dialogs or a toast.
 */
package cn.com.selnorix.page.user.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.event.TokenErrorData
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.bindEmail.BindEmailActivity
import cn.com.selnorix.page.user.login.model.LoginModel
import cn.com.selnorix.page.user.login.presenter.LoginPresenter
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import cn.com.selnorix.page.user.register.RegisterFirstActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.bind.TFABindActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.verify.TFAVerifyActivity
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.netease.nis.captcha.Captcha
import java.util.Arrays
import java.util.HashMap
import java.util.TimeZone
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.AppComponent
import unnamed.AppLogger
import unnamed.CallbackManager
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.Disposable
import unnamed.EventBus
import unnamed.FacebookCallback
import unnamed.FacebookException
import unnamed.FacebookSdkHelper
import unnamed.GoogleLoginHelper
import unnamed.ImageLoader
import unnamed.LoginBinding
import unnamed.LoginPlatform
import unnamed.LoginResult
import unnamed.LoginView
import unnamed.PreferenceHelper
import unnamed.ProfileTracker
import unnamed.RxHelper
import unnamed.ResponseCallback
import unnamed.ScreenUtils
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.noRepeat

class LoginActivity : BaseFrameActivity<LoginPresenter?, LoginModel?>(), LoginView {
    /**
     * Created in handleIntentExtras and fed every onActivityResult. It is unregistered from the
     * Facebook helper before each new Facebook attempt and again in onDestroy.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Set only after a Facebook login result carries a token. It is stopped before every server
     * login, so a tracker from an earlier attempt cannot start a second login.
     */
    private var profileTracker: ProfileTracker? = null //监听登录状态变化，在这里获取用户信息
    private var captcha: Captcha? = null
    /**
     * Set from the Facebook login result. While it is non-null, a Facebook tap skips the login
     * dialog and requests the profile directly.
     */
    private var accessToken: AccessToken? = null
    private val binding by lazy { LoginBinding.inflate(layoutInflater) }

    /**
     * Clearing keeps one provider's values out of the next request. For example, Facebook never
     * writes first or last name, so a Google name would otherwise remain.
     */
    private fun clearThirdPartyPrefs() {
        SpUtils.remove("third_party_id")
        SpUtils.remove("third_party_type")
        SpUtils.remove("third_party_email")
        SpUtils.remove("third_party_nick_name")
        SpUtils.remove("third_party_first_name")
        SpUtils.remove("third_party_last_name")
        SpUtils.remove("third_party_head_image")
    }

    /**
     * Without a token, the SDK session is reset and login is started. With a token, the profile is
     * fetched straight away.
     */
    private fun runFacebookLogin() {
        clearThirdPartyPrefs()
        val token = accessToken
        if (token == null) {
            profileTracker?.stopTracking()
            val manager = FacebookSdkHelper.Companion
            manager.getInstance().logOut()
            // Unregistering before registering again leaves only one callback attached, however
            // many times the button is tapped. The result comes back through onActivityResult and
            // callbackManager.
            manager.getInstance().unregisterCallback(callbackManager)
            registerFacebookCallback()
            manager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        } else {
            requestFacebookProfile(token)
        }
    }

    private fun runGoogleLogin() {
        clearThirdPartyPrefs()
        GoogleLoginHelper.getInstance()?.signIn(this)
    }

    /**
     * Loads the drawable background into the full-screen image view.
     */
    override fun setLoginBackground() {
        ImageLoader.load(this, R.drawable.login_bg, binding.ivBg)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ivBack -> finish()
            R.id.tvRegister -> startPage(RegisterFirstActivity::class.java)
            R.id.tvLogin -> startPage(LoginPwdActivity::class.java)
            R.id.ivFaceBookLogin -> noRepeat { runFacebookLogin() }
            R.id.ivGoogleLogin -> noRepeat { runGoogleLogin() }
        }
    }


    /**
     * Setting the binding's root as content inflates the lazy binding here, if nothing touched it
     * earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        EventBus.getInstance().post("logout_guide_clear") //清除启动引导页
    }

    /**
     * Uses the same teardown as a new login attempt, so the SDK keeps no logged-in session or
     * registered callback for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        profileTracker?.stopTracking()
        val manager = FacebookSdkHelper.Companion
        manager.getInstance().logOut()
        manager.getInstance().unregisterCallback(callbackManager)
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        binding.ivBack.setOnClickListener(this)
        binding.tvRegister.setOnClickListener(this)
        binding.tvLogin.setOnClickListener(this)
        binding.ivFaceBookLogin.setOnClickListener(this)
        binding.ivGoogleLogin.setOnClickListener(this)
    }

    override fun handleIntentExtras() {
        super.handleIntentExtras()
        // registerFacebookCallback and onActivityResult both pass this manager, so it has to exist
        // before a Facebook button is tapped.
        callbackManager = CallbackManager.Factory.create()
        intent?.extras?.takeIf { it.containsKey("data_token_error") }?.let {
            // On Android 13 and later the typed getSerializable is used. Older versions use the
            // untyped call with a safe cast, so a value of another type gives null and no dialog.
            val tokenError = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("data_token_error", TokenErrorData::class.java)
            } else {
                it.getSerializable("data_token_error") as? TokenErrorData
            }
            // A dialog needs a non-null msg and then either a non-empty msg or a title. Type "1"
            // and types "2" to "5" map to two different titles; any other type has none. Example:
            // type "7" with msg "" shows nothing, while type "7" with msg "x" shows an untitled
            // dialog.
            tokenError?.let { error ->
                error.msg?.let { msg ->
                    val title = error.type?.let { type ->
                        when (type) {
                            "1" -> getString(R.string.new_device_access_detected)
                            "2", "3", "4", "5" -> getString(R.string.account_information_updated)
                            else -> null
                        }
                    }
                    if (msg.isNotEmpty() || title != null) {
                        GenericDialog.Builder()
                            .setTitle(title)
                            .setDetailString(msg)
                            .setOneButtonString(getString(R.string.ok))
                            .setOneButton(true)
                            .show(this)
                    }
                }
            }
        }

        // Only the presence of this key matters; its value is never read.
        intent?.extras?.takeIf { it.containsKey("login_error_high_frequency_ip") }?.let {
            GenericDialog.Builder()
                .setTitle(getString(R.string.account_abnormal))
                .setDetailString(getString(R.string.error_forbid_high_frequency))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .show(this)
        }

        intent?.extras?.takeIf { it.containsKey("toast_content") }?.let {
            ToastUtils.show(it.getString("toast_content"))
        }
    }

    override fun setupWindowInsets() {
        super.setupWindowInsets()
        // Sizes the placeholder view to the status bar height, so content starts below the
        // transparent, light-mode status bar.
        var layoutParam = binding.viewStatusBar.layoutParams
        layoutParam.height = ScreenUtils.getStatusBarHeight(this)
        binding.viewStatusBar.layoutParams = layoutParam
        StatusBarUtils.setTransparent(window!!)
        StatusBarUtils.setLightMode(window!!)
        // This source_type check is separate from the data_token_error extra, so both dialogs can
        // appear for one launch.
        val tokenView = intent?.extras?.getString("source_type")
        if (tokenView == "token_error") {
            GenericDialog.Builder()
                .setDetailString("${getString(R.string.you_have_been_inactivity)}\n${getString(R.string.please_log_in_again)}")
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setShowCloseIcon(true)
                .show(this)
        }
        // Any default zone id containing "Australia", such as "Australia/Sydney", gives the
        // content block a 150 dp top margin. Other zones keep the layout's margin.
        val curTimeZone = TimeZone.getDefault().id
        if (curTimeZone.contains("Australia")) {
            val cons = binding.layoutContent.layoutParams as ConstraintLayout.LayoutParams
            cons.topMargin = ScreenUtils.dpToPx(150).toInt()
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. That path only logs the status code: no
     * preferences are written and no server login starts. On success the account values are stored
     * under the third_party keys, and login is sent with an empty captcha token.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            SpUtils.put("third_party_id", account.Z0())
            SpUtils.put("third_party_email", account.W0())
            SpUtils.put("third_party_first_name", account.X0())
            SpUtils.put("third_party_last_name", account.Y0())
            SpUtils.put("third_party_head_image", account.b1().toString())
            SpUtils.put(
                "third_party_nick_name",
                account.V0()
            )
            SpUtils.put(
                "third_party_type",
                LoginPlatform.GoogleLoginPlatformType.value.toString()
            )
            thirdPartyLogin("")
        } catch (e: ApiException) {
            AppLogger.log("Google login", "signInResult:failed code=" + e.statusCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook callback manager first, which is how Facebook login
        // results reach registerFacebookCallback. Request code 1000 is also read as a Google
        // sign-in result.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * Copies the user fields from the server response into the stored account setting and writes
     * it back through the DAO. statusFlag is 1 only for resultCode "V10017", so "V10016" stores 0.
     * A null or empty fastCloseState is stored as "2". UserSession values are then copied into
     * preferences.
     */
    private fun saveLoginData(loginBean: LoginBean) {
        val listBean = AppComponent.getInstance().accountSetting()
        listBean.setUserTel(loginBean.data?.obj?.userTel)
        listBean.setCountryCode(loginBean.data?.obj?.countryCode)
        listBean.setCode(loginBean.data?.obj?.code)
        listBean.setUserId(loginBean.data?.obj?.userId)
        listBean.setStatusFlag(if (loginBean.resultCode == "V10017") 1 else 0)
        listBean.setToken(loginBean.data?.obj?.token)
        listBean.setFastCloseState(
            loginBean.data?.obj?.fastCloseState.takeUnless { it.isNullOrEmpty() } ?: "2"
        )
        listBean.setEmail(loginBean.data?.obj?.email)
        listBean.setUserNick(loginBean.data?.obj?.userNick)
        listBean.setPic(loginBean.data?.obj?.pic)
        AppComponent.getInstance().database().accountSettingDao()
            .update(listBean)
        SpUtils.put("user_tel", UserSession.getTel())
        SpUtils.put("country_code", UserSession.getCountryCode())
        SpUtils.put("country_num", UserSession.getCountryNum())
    }

    /**
     * Read by ProfileHeadImageTracker and the Facebook callback to get the token stored here.
     */
    fun getAccessToken(): AccessToken? {
        return accessToken
    }

    fun setAccessToken(token: AccessToken?) {
        this.accessToken = token
    }

    /**
     * verification is the captcha token, empty on the first attempt and filled by
     * LoginCaptchaListener on a retry. userSendType is passed on to the SMS and captcha steps.
     */
    fun thirdPartyLogin(
        verification: String?,
        userSendType: String = "1",
    ) {
        // Stopping the tracker here means a later profile change cannot call
        // requestFacebookProfile and start a duplicate login.
        profileTracker?.stopTracking()
        val manager = FacebookSdkHelper.Companion
        manager.getInstance().logOut()
        manager.getInstance().unregisterCallback(callbackManager)
        // If showLoading throws, the exception is only printed and the request is still sent.
        try {
            showLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request is built only from preferences. thirdpartyAccount carries the email, and a
        // null verification is sent as an empty string. The nick name is read here but only used
        // by the follow-up steps.
        val params: MutableMap<String?, Any?> = HashMap()
        val nickNameValue: String =
            SpUtils.get("third_party_nick_name", "").toString()
        val emailValue: String =
            SpUtils.get("third_party_email", "").toString()
        params["thirdpartyId"] = SpUtils.get("third_party_id", "")
        params["thirdpartyType"] = SpUtils.get("third_party_type", "")
        params["thirdpartyAccount"] = emailValue
        params["recaptcha"] = verification ?: ""

        RxHelper.subscribe(ApiClient.getService().thirdPartyLogin(params), object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                // Adding the subscription to compositeDisposable ties it to the activity's shared
                // disposables.
                compositeDisposable.add(disposable)
            }

            override fun onSuccess(data: Any) {
                val loginBean: LoginBean? = data as LoginBean?

                hideLoading()
                var dataBundle: Bundle
                val resultCode = loginBean?.resultCode
                dataBundle = Bundle()

                // Only "V10016" and "V10017" fall through to saving the session. Every other
                // branch returns after opening a screen, starting a verification step or showing
                // msgInfo.
                when (resultCode) {
                    "V50000" -> {

                        val status = loginBean?.data?.obj?.status

                        // For "V50000", handle_type 1 goes to whichever screen the status picks:
                        // "4" bind email, "5" password login, "6" registration. Any other status
                        // only shows msgInfo.
                        dataBundle.putInt("handle_type", 1)
                        when (status) {
                            "4" -> startPageWithBundle(BindEmailActivity::class.java, dataBundle)
                            "5" -> startPageWithBundle(LoginPwdActivity::class.java, dataBundle)
                            "6" -> startPageWithBundle(RegisterFirstActivity::class.java, dataBundle)
                            else -> ToastUtils.show(loginBean?.msgInfo)
                        }
                        return
                    }

                    "V10016", "V10017" -> {
                    }

                    "V10035" -> {
                        val obj = loginBean?.data?.obj
                        val userTel = StringUtils.safeString(obj?.userTel)
                        val countryCode = StringUtils.safeString(obj?.countryCode)
                        val code = StringUtils.safeString(obj?.code)
                        // Sends type "10", the same value LoginCaptchaListener uses when it
                        // resends. The empty recaptcha keeps smsCodeId out of this first request.
                        sendVerificationCode(
                            nickNameValue,
                            emailValue,
                            userTel,
                            countryCode,
                            code,
                            "10",
                            "",
                            userSendType
                        )
                        return
                    }

                    "V10036" -> {
                        val obj = loginBean?.data?.obj
                        val userTel = StringUtils.safeString(obj?.userTel)
                        val countryCode = StringUtils.safeString(obj?.countryCode)
                        val code = StringUtils.safeString(obj?.code)
                        // Opens two-factor verification with verifyType 0. The Facebook email
                        // doubles as both email and fbEmail.
                        TFAVerifyActivity.launch(
                            context, "fb_login",
                            ChangePwdRequest(
                                email = emailValue,
                                userTel = userTel,
                                phoneCountryCode = countryCode,
                                code = code,
                                verifyType = 0,
                                isThirdParty = true,
                                nickName = nickNameValue,
                                fbEmail = emailValue
                            )
                        )
                        return
                    }

                    "V10060" -> {
                        // Captcha kind 1 makes LoginCaptchaListener call thirdPartyLogin again
                        // with the validate token.
                        startSmsCaptcha(userSendType)
                        return
                    }

                    else -> {
                        ToastUtils.show(loginBean?.msgInfo)
                        return
                    }
                }

                // Reached only for "V10016" and "V10017".
                loginBean?.let { saveLoginData(it) }
                // A null twoFactorUser counts as false.
                val isTwoFactor = loginBean?.data?.obj?.twoFactorUser == true
                val userId = loginBean?.data?.obj?.userId
                val firstTimeLoginThisAccount: Boolean =
                    PreferenceHelper.getBoolean(StringUtils.safeString(userId) + "_user_2fa_binded", false)
                // If the account is not a two-factor user and no "<userId>_user_2fa_binded" flag
                // is stored, the bind screen opens instead of the account screen. Example: userId
                // 42, twoFactorUser false, no "42_user_2fa_binded" flag, so TFABindActivity opens.
                if (!isTwoFactor && !firstTimeLoginThisAccount) {
                    TFABindActivity.launch(context, "fb_login")
                    return
                }

                // is_from is added to the same bundle. The personal info refresh event is posted
                // after the account screen is started.
                dataBundle.putInt("is_from", 1)
                startPageWithBundle(AccountManagerActivity::class.java, dataBundle)
                EventBus.getInstance().post("refresh_personal_info_data")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Clears the loading state from the start of the request; the base callback is
                // called first.
                hideLoading()
            }
        })
    }

    /**
     * 发送第三方登录验证码
     */
    fun sendVerificationCode(
        nickName: String, emailVal: String, userTel: String, phoneCountryCode: String,
        code: String, vId: String, recaptcha: String,
        userSendType: String,
    ) {
        showLoading()

        // A non-empty recaptcha marks a retry after captcha. Only then are the token and the
        // smsCodeId stored from the previous "V10060" response sent.
        val params: MutableMap<String, Any> = HashMap()
        if (recaptcha.isNotEmpty()) {
            params["recaptcha"] = recaptcha
            params["smsCodeId"] = SpUtils.get("smsCodeId", "")
        }
        params["userTel"] = userTel
        params["type"] = vId
        params["phoneCountryCode"] = phoneCountryCode
        params["code"] = code
        params["smsSendType"] = userSendType

        RxHelper.subscribe(ApiClient.getService().sendSmsCode(params), object : ResponseCallback() {

            override fun onSubscribe(disposable: Disposable) {
                compositeDisposable.add(disposable)
            }

            override fun onSuccess(o: Any) {
                val forgetPWDVerificationCodeBean = o as ForgetPwdVerificationCodeBean

                hideLoading()
                // Cleared on every response that reaches onSuccess. Sequence: "V10060" stores a
                // new id, the captcha retry sends it, and the next response clears it again.
                SpUtils.put("smsCodeId", "")
                // "V00000" shows msgInfo if there is any, then opens code entry with handleType
                // and verifyType set to -1.
                if (forgetPWDVerificationCodeBean.resultCode == "V00000") {
                    if (!forgetPWDVerificationCodeBean.msgInfo.isNullOrEmpty()) {
                        ToastUtils.show(forgetPWDVerificationCodeBean.msgInfo)
                    }
                    VerificationActivity.start(
                        this@LoginActivity,
                        "type_login",
                        userSendType,
                        ChangePwdRequest(
                            email = emailVal,
                            userTel = userTel,
                            phoneCountryCode = phoneCountryCode,
                            code = code,
                            handleType = -1,
                            verifyType = -1,
                            isThirdParty = true,
                            nickName = nickName,
                            fbEmail = emailVal
                        ))
                } else if (forgetPWDVerificationCodeBean.resultCode == "V10060") {
                    // A new id is stored only when the response carries an obj; otherwise the
                    // cleared empty value stays.
                    if (forgetPWDVerificationCodeBean.data != null && forgetPWDVerificationCodeBean.data?.obj != null) {
                        SpUtils.put("smsCodeId", forgetPWDVerificationCodeBean.data?.obj?.smsCodeId)
                    }
                    // Captcha kind 2 makes LoginCaptchaListener call sendVerificationCode again,
                    // with the same phone data and the validate token.
                    retryVerificationCode(nickName, emailVal, userTel, phoneCountryCode, code, userSendType)
                } else {
                    ToastUtils.show(forgetPWDVerificationCodeBean.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }

    /**
     * The captcha must be created before validate is called. If creation leaves captcha null,
     * validate is skipped.
     */
    private fun startSmsCaptcha(userSendType: String) {
        startCaptchaValidation(1, smsSendType = userSendType)
        captcha?.validate()

    }


    /**
     * 重新验证
     */
    private fun retryVerificationCode(
        nickName: String, emailVal: String, userTel: String, phoneCountryCode: String, code: String,
        userSendType: String
    ) {
        startCaptchaValidation(2, nickName, emailVal, userTel, phoneCountryCode, code, userSendType)
        captcha?.validate()
    }

    /**
     * Replaces the captcha field on each call. The new listener carries the arguments the retry
     * will need.
     */
    private fun startCaptchaValidation(
        captchaFrom: Int,
        nickName: String = "",
        emailVal: String = "",
        userTel: String = "",
        phoneCountryCode: String = "",
        code: String = "",
        smsSendType: String = "1",
    ) {
        val captchaListener = LoginCaptchaListener(
            captchaFrom, this, smsSendType, nickName, emailVal, userTel, phoneCountryCode, code
        )
        captcha = CaptchaManager.createCaptcha(this, captchaListener)
    }


    /**
     * A null profile object stores nothing and starts no login. optString returns an empty string
     * for missing fields. Many fields are requested, but only id, name and email are stored before
     * login is sent.
     */
    fun requestFacebookProfile(token: AccessToken?) {
        val request =
            GraphRequest.newMeRequest(token) { `object`, response ->
                if (`object` == null) {
                    return@newMeRequest
                }
                val id: String = `object`.optString("id")
                val name: String = `object`.optString("name")
                val link: String = `object`.optString("email")
                SpUtils.put("third_party_id", id)
                SpUtils.put("third_party_nick_name", name)
                SpUtils.put("third_party_email", link)
                SpUtils.put(
                    "third_party_type",
                    LoginPlatform.FacebookLoginPlatformType
                )
                thirdPartyLogin("")
            }

        val parameters = Bundle()
        parameters.putString(
            "fields",
            "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name"
        )
        request.parameters = parameters
        request.l()
    }

    /**
     * A success result stores the token. If the token is non-null, a ProfileHeadImageTracker is
     * created, and its profile change leads to requestFacebookProfile. Cancel and error results
     * leave the screen as it was.
     */
    private fun registerFacebookCallback() {
        val manager = FacebookSdkHelper.Companion
        manager.getInstance().registerCallback(callbackManager, object : FacebookCallback {
            override fun onSuccess(result: Any?) {
                val loginResult = result as LoginResult
                setAccessToken(loginResult.getAccessToken())

                if (getAccessToken() == null) {
                    return
                }

                profileTracker = ProfileHeadImageTracker(this@LoginActivity)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
            }
        })
    }
}
