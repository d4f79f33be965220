/*
 * Handles the verification step of login. It requests SMS codes, sends password or code logins and
 * account bindings, and sends third-party logins. Each request is built as a map, turned into
 * JSON, encrypted with CryptoUtil and posted through mModel or ApiClient, and every observer
 * registers its Disposable with mRxManager. A successful response goes to dealLoginData or
 * thirdPartyLoginData. These save the session into UserSession, SpManager and DomainRegions, open
 * either the 2FA binding screen or the account manager, and finish the view. Other response codes
 * ask the view for a captcha or a verify-failed state, or show the server message.
 */
package cn.com.torrovo.page.user.login.presenter

import android.text.TextUtils
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.GetVerificationCodeBean
import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.data.account.ThirdPartyLoginBean
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.CryptoUtil
import unnamed.ApiClient
import unnamed.AnalyticsTracker
import unnamed.BaseObserver
import unnamed.CrashReporter
import unnamed.DomainRegions
import unnamed.EmailChangedEvent
import org.greenrobot.eventbus.EventBus
import unnamed.PhoneNumberEvent
import io.reactivex.disposables.Disposable
import unnamed.RxHelper
import unnamed.SendCodeUtil
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.ifNull
import unnamed.showToast

class VerificationPresenter : VerificationContract.Presenter() {
    /**
     * Created lazily on first use. initSendCodeUtil attaches the view's listener and
     * startSendCodeUtil runs the countdown on this same instance.
     */
    private val sendCodeUtil: SendCodeUtil by lazy { SendCodeUtil() }
    var isFristCount: Boolean = true

    /**
     * Copies the third-party id, type, account, nickname and head image from SpManager into the
     * request. pwdLoginApi calls this only for binding (type 1) when no Telegram authorization
     * data is stored.
     */
    private fun pwdLoginApiMapFill(map: HashMap<String, Any?>) {
        // 第三方登陆参数   关联登录时传用
        map["thirdpartyId"] = SpManager.getThirdpartyId()
        map["thirdpartyType"] = SpManager.getThirdpartyType()
        map["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
        map["nickName"] = SpManager.getNickName()
        map["headImage"] = SpManager.getHeadImage()
    }

    /**
     * Saves the session from a third-party login response. normalLogin selects login type 1,
     * otherwise 0. Empty or null fast-close and order-confirmation flags fall back to "2". Region
     * domains change only when present. Phone, country code and country number also go to
     * SpManager after ifNull.
     */
    private fun saveUserData(loginBean: LoginObjBean?, normalLogin: Boolean) {
        val userTel = loginBean?.userTel
        val code = loginBean?.code
        val countryCode = loginBean?.countryCode
        val email = loginBean?.email
        val userId = loginBean?.userId
        val token = loginBean?.token
        val xtoken = loginBean?.xtoken
        val userNick = loginBean?.userNick
        val pic = loginBean?.pic
        // 保存用户信息
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(countryCode)
        UserSession.setCountryNum(code)
        UserSession.setUserId(userId)
        UserSession.setLoginType(if (normalLogin) 1 else 0)
        UserSession.setToken(token)
        UserSession.setXToken(xtoken)
        val fastCloseState = loginBean?.fastCloseState
        // TextUtils.isEmpty is true for both null and "", so both cases store "2".
        UserSession.setFastCloseState(if (TextUtils.isEmpty(fastCloseState)) "2" else fastCloseState)
        val fastCloseCopyOrder = loginBean?.fastCloseCopyOrder
        UserSession.setFastCloseCopyOrder(if (TextUtils.isEmpty(fastCloseCopyOrder)) "2" else fastCloseCopyOrder)
        val orderConfirmation = loginBean?.orderConfirmation
        UserSession.setOrderConfirmation(if (TextUtils.isEmpty(orderConfirmation)) "2" else orderConfirmation)
        UserSession.setEmail(email)
        UserSession.setUserNick(userNick)
        UserSession.setUserPic(pic)
        //保存用户的服务器域名
        loginBean?.userRegion?.let {
            DomainRegions.setNontradeDomain(it)
        }
        loginBean?.accountRegion?.let {
            DomainRegions.setTradeDomain(it)
        }
        //保存的区号 和国家名字
        UserSession.setCountryId(loginBean?.countryId)
        SpManager.setUserTel(userTel.ifNull())
        SpManager.setCountryCode(countryCode.ifNull())
        SpManager.setCountryNum(code.ifNull())
        //关联用户信息
        SensorsTracker.setUserProfile(
            loginBean?.userTel,
            loginBean?.email,
            loginBean?.emailEventID,
            loginBean?.crmUserId
        )
        // Runs before the caller's CrashReporter.setUser, so the device-token user set afterwards
        // is the one that remains.
        CrashReporter.clearUser()

    }

    /**
     * Routes a third-party login response by its code. "1001004028" and "1001004027" are both
     * successes, and only "1001004028" saves login type 1. Other codes show a captcha, a verify
     * failure, or the message as a toast.
     */
    private fun thirdPartyLoginData(loginBean: ThirdPartyLoginBean?) {
        when (loginBean?.code) {
            "1001004028", "1001004027" -> {
                // 保存登录后的用户信息
                saveUserData(loginBean?.data, "1001004028" == loginBean?.code)
                //推送的用户信息
                CrashReporter.setUser(SpManager.getDeviceToken())
                // The 2FA screen opens only when SpManager has no bound record for this userId
                // (default false) and twoFactorUser is not exactly true. A null twoFactorUser
                // counts as not enabled.
                if (!SpManager.getUser2faBinded(loginBean?.data?.userId.ifNull(), false)
                        && loginBean?.data?.twoFactorUser != true
                ) {
                    //只有验证码登录   2FA未打开跳转2FA

                    TFABindActivity.launch(context, "login")
                } else {

                    // Only this branch posts the refresh string, and it does so after opening the
                    // account manager.
                    openActivity(AccountManagerActivity::class.java)

                    //刷新mine页面的用户信息  有可能是绑定成功
                    EventBus.getDefault().post("refresh_personal_info_data")
                }

                // 关闭登录页面
                mView?.finish()
            }

            "1001004015" -> mView?.showCaptcha(1)
            "1001004061" -> mView?.showVerifyFailed()
            else -> loginBean?.msg.showToast()
        }
    }

    /**
     * Handles responses from both password login and binding. handleType and nextType are passed
     * on to saveUserData, where 1 posts the refresh event and 0 selects the phone path.
     * "V10016"/"V10017" succeed and use the same 2FA routing as thirdPartyLoginData. "V10060" asks
     * for captcha type 1, "V10045" shows a verify failure, and anything else toasts msgInfo.
     */
    fun dealLoginData(
        handleType: Int,
        nextType: Int,
        loginBean: LoginBean,
        userTel: String,
        userPassword: String
    ) {
        // Runs before the result code is checked, so a failed response that carries a crmUserId
        // still updates UserSession.
        if (!loginBean.data?.obj?.crmUserId.isNullOrBlank()) {
            UserSession.setCrmUserId(loginBean.data?.obj?.crmUserId.ifNull())
        }
        when (loginBean.resultCode) {
            "V10016", "V10017" -> {
                // 是否监管账户
                SpManager.setSuperviseNum(loginBean.data?.obj?.regulator.ifNull("0"))
                // 保存登录后的用户信息
                saveUserData(handleType, nextType, loginBean, userPassword)
                //推送的用户信息
                CrashReporter.setUser(SpManager.getDeviceToken())

                if (!SpManager.getUser2faBinded(loginBean.data?.obj?.userId.ifNull(), false)
                        && loginBean.data?.obj?.twoFactorUser != true
                ) {
                    //只有验证码登录   2FA未打开跳转2FA

                    TFABindActivity.launch(context, "login")
                } else {
                    // No refresh event is posted here; saveUserData posts it when handleType is 1.
                    openActivity(AccountManagerActivity::class.java)
                }

                // 关闭登录页面
                mView?.finish()
            }

            "V10060" -> mView?.showCaptcha(1)
            "V10045" -> mView?.showVerifyFailed()
            else -> loginBean.msgInfo.showToast()
        }
    }

    /**
     * Saves the session from a LoginBean response. Login type is 1 only for result "V10017". The
     * password given by the caller is stored as well. Only the non-trade domain is set, and
     * countryId is written only when present. type and loginType control which events are posted.
     */
    private fun saveUserData(type: Int, loginType: Int, loginBean: LoginBean, userPassword: String) {
        // 保存登录后的用户信息
        val userTel = loginBean.data?.obj?.userTel
        val code = loginBean.data?.obj?.code
        val countryCode = loginBean.data?.obj?.countryCode
        val email = loginBean.data?.obj?.email
        val userId = loginBean.data?.obj?.userId
        val token = loginBean.data?.obj?.token
        val xtoken = loginBean.data?.obj?.xtoken
        val userNick = loginBean.data?.obj?.userNick
        val pic = loginBean.data?.obj?.pic
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(countryCode)
        UserSession.setCountryNum(code)
        UserSession.setUserId(userId)
        // Unlike the third-party overload, the login type comes from the result code here, not
        // from a parameter.
        UserSession.setLoginType(if ("V10017" == loginBean.resultCode) 1 else 0)
        UserSession.setToken(token)
        UserSession.setXToken(xtoken)
        val fastCloseState = loginBean.data?.obj?.fastCloseState
        UserSession.setFastCloseState(if (TextUtils.isEmpty(fastCloseState)) "2" else fastCloseState)
        val fastCloseCopyOrder = loginBean.data?.obj?.fastCloseCopyOrder
        UserSession.setFastCloseCopyOrder(if (TextUtils.isEmpty(fastCloseCopyOrder)) "2" else fastCloseCopyOrder)
        val orderConfirmation = loginBean.data?.obj?.orderConfirmation
        UserSession.setOrderConfirmation(if (TextUtils.isEmpty(orderConfirmation)) "2" else orderConfirmation)
        UserSession.setEmail(email)
        UserSession.setUserNick(userNick)
        UserSession.setUserPic(pic)
        //设置密码
        UserSession.setUserPassword(userPassword)

        // 是否开启截屏分享，"0"为关闭
        val screenshot = loginBean.data?.obj?.screenShare
        // Only the exact string "0" disables sharing. For example, null gives true, "1" gives true
        // and "0" gives false.
        SpManager.setScreenshotShareEnable("0" != screenshot)

        //保存用户的服务器域名
        loginBean.data?.let { dataBean ->
            dataBean.obj?.let {
                it.userRegion?.let { region ->
                    DomainRegions.setNontradeDomain(region)
                }
            }
        }

        //保存的区号 和国家名字
        loginBean.data?.let { dataBean ->
            dataBean.obj?.let {
                it.countryId?.let { id ->
                    UserSession.setCountryId(id)
                }
            }
        }

        // 埋点记录登录账号
        AnalyticsTracker.login(code + userTel)


        // 以邮箱或手机号登录
        if (loginType == 0) {
            // The phone is set inside apply before posting, so subscribers receive the filled
            // event. loginType 0 is the only path that also persists phone data to SpManager.
            PhoneNumberEvent().apply {
                phone = userTel
                EventBus.getDefault().post(this)
            }
            SpManager.setUserTel(userTel.ifNull())
            SpManager.setCountryCode(countryCode.ifNull())
            SpManager.setCountryNum(code.ifNull())
        } else {
            EmailChangedEvent().apply {
                this.email = email
                EventBus.getDefault().post(this)
            }
        }

        // 发送刷新我的页面信息事件
        if (type == 1) {
            // The refresh string is posted only for type 1, which is the binding call from
            // pwdLoginApi.
            EventBus.getDefault().post("refresh_personal_info_data")
        }

        //关联用户信息
        SensorsTracker.setUserProfile(
            loginBean.data?.obj?.userTel,
            loginBean.data?.obj?.email,
            loginBean.data?.obj?.emailEventID,
            loginBean.data?.obj?.crmUserId
        )
        CrashReporter.clearUser()
    }

    /**
     * Requests an SMS code for binding a phone number. The encrypted JSON is JSON-encoded again to
     * form the body. On a success callback the stored smsCodeId is cleared first. "200" shows the
     * message and starts the countdown. "1010100028" stores the returned smsCodeId and shows
     * captcha 0, so the next call with validateCode sends that id back.
     */
    override fun getBindingTelSMSApi(
        userTel: String,
        userPassword: String,
        phoneCountryCode: String,
        code: String,
        type: String,
        validateCode: String?,
        smsSendType : String
    ) {
        val paramsMap = HashMap<String, Any?>()

        // recaptcha and smsCodeId are sent only when a captcha answer is present, which is the
        // retry after showCaptcha(0).
        if (!validateCode.isNullOrEmpty()) {
            paramsMap["recaptcha"] = validateCode
            // Reads the id saved by the "1010100028" branch of an earlier call. If nothing was
            // saved, the default "" is sent.
            paramsMap["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        paramsMap["phoneNumber"] = userTel
        paramsMap["bizType"] = type
        paramsMap["phoneCountryCode"] = phoneCountryCode
        paramsMap["smsSendType"] = smsSendType
        paramsMap["userPassword"] = userPassword
        paramsMap["phoneCode"] = code
        val data = GsonUtil.toJson(paramsMap)
        val encode = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
        // Here the encrypted string passes through GsonUtil.toJson a second time.
        // thirdpartyLoginApi instead sends its encrypted string as the body directly.
        val requestBody = GsonUtil.toJson(encode).toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        mModel?.getBindingTelSMSApi(requestBody, object : BaseObserver<GetVerificationCodeBean>() {
            override fun onHandleSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onHandleSuccess(getObj: GetVerificationCodeBean) {
                // 发送验证码结果
                SpManager.setSmsCodeId("")
                if ("200" == getObj.code) {
                    getObj.msg.showToast()
                    startSendCodeUtil()
                } else if ("1010100028" == getObj.code) {
                    // A null data leaves the id cleared while the captcha is still shown.
                    if (getObj.data != null) {
                        SpManager.setSmsCodeId(getObj.data?.smsCodeId.ifNull())
                    }
                    mView?.showCaptcha(0)
                } else {
                    getObj.msg.showToast()
                }
            }
        })
    }

    override fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        sendCodeUtil.setup(listener = listener)
    }

    /**
     * type 1 binds through bindUserApi, and any other type logs in through pwdLoginApi. loginType
     * 0 means phone: countryCode and code are added, and when binding the account is sent as
     * userTel, otherwise as userEmail. Both paths put the encrypted JSON under "data" and pass the
     * response to dealLoginData, with null account and password replaced by "".
     */
    fun pwdLoginApi(
        type: Int,
        loginType: Int,
        veriCode: String?,
        countryCode: String?,
        code: String?,
        account: String?,
        userPassword: String?,
        recaptcha: String?
    ) {
        mView?.showLoading()
        val loginMap = HashMap<String, Any?>()
        // Null account, password and recaptcha become "", so these keys are present in every
        // request.
        loginMap["count"] = if (null == account) "" else account
        loginMap["userPassword"] = if (null == userPassword) "" else userPassword
        loginMap["recaptcha"] = if (null == recaptcha) "" else recaptcha
        // "10" is sent in every login map built here, as it is in thirdpartyLoginApi.
        loginMap["type"] = "10"
        loginMap["validateCode"] = veriCode.ifNull()
        if (loginType == 0) {
            loginMap["countryCode"] = countryCode.ifNull()
            loginMap["code"] = code.ifNull()
        }
        if (type == 1) {
            if (loginType == 0) {
                loginMap["userTel"] = if (null == account) "" else account
            } else {
                loginMap["userEmail"] = if (null == account) "" else account
            }
            // Stored Telegram data takes priority. When it is present, thirdpartyType is "4" and
            // pwdLoginApiMapFill is skipped, so the stored third-party id, nickname and head image
            // are not sent.
            val bean = SpManager.getTelegramAuthorizeData()
            if (bean != null) {
                // telegram相关参数
                loginMap["thirdpartyType"] = "4"
                loginMap["telegramId"] = bean.id.ifNull()
                loginMap["first_name"] = bean.first_name.ifNull()
                loginMap["last_name"] = bean.last_name.ifNull()
                loginMap["auth_date"] = bean.auth_date.ifNull()
                loginMap["hash"] = bean.hash.ifNull()
                loginMap["username"] = bean.username.ifNull()
                loginMap["photo_url"] = bean.photo_url.ifNull()
            } else {
                pwdLoginApiMapFill(loginMap)
            }
            val loginRequestV2 = HashMap<String, Any>()
            val data = GsonUtil.toJson(loginMap)
            val encryptedData = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
            loginRequestV2["data"] = encryptedData
            mModel?.bindUserApi(loginRequestV2, object : BaseObserver<LoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onHandleSuccess(loginBean: LoginBean) {
                    mView?.hideLoading()
                    // hideLoading runs before dealLoginData, which may finish the view.
                    dealLoginData(type, loginType, loginBean, account ?: "", userPassword ?: "")
                }

                // BaseObserver's own error handling runs first, then the loading state is hidden
                // so it does not stay on screen after a failure.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        } else {
            val loginRequest = HashMap<String, Any>()
            val data = GsonUtil.toJson(loginMap)
            val encryptedData = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
            loginRequest["data"] = encryptedData
            mModel?.pwdLoginApi(loginRequest, object : BaseObserver<LoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onHandleSuccess(loginBean: LoginBean) {
                    mView?.hideLoading()
                    dealLoginData(type, loginType, loginBean, account ?: "", userPassword ?: "")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }
    }

    /**
     * Only an explicit false blocks the countdown; both true and null start it. Its disposable
     * goes to mRxManager together with the request subscriptions.
     */
    override fun startSendCodeUtil() {
        if (sendCodeUtil.canSendCode() != false) {
            sendCodeUtil.start()
            sendCodeUtil.disposable?.let { mRxManager.add(it) }
        }
    }

    /**
     * Logs in with third-party data only, without account or password. It sends Telegram fields
     * when stored, otherwise the stored third-party id, type and account, without the nickname and
     * head image that pwdLoginApiMapFill adds. The request goes straight through
     * ApiClient.hgwApi() rather than mModel, and its body is the encrypted string itself with a
     * JSON media type.
     */
    fun thirdpartyLoginApi(veriCode: String?, recaptcha: String?) {
        mView?.showLoading()
        val loginMap = HashMap<String, Any?>()
        loginMap["type"] = "10"
        loginMap["validateCode"] = veriCode.ifNull()
        loginMap["recaptcha"] = recaptcha.ifNull()
        val bean = SpManager.getTelegramAuthorizeData()
        if (bean != null) {
            // telegram相关参数
            loginMap["thirdpartyType"] = "4"
            loginMap["telegramId"] = bean.id.ifNull()
            loginMap["first_name"] = bean.first_name.ifNull()
            loginMap["last_name"] = bean.last_name.ifNull()
            loginMap["auth_date"] = bean.auth_date.ifNull()
            loginMap["hash"] = bean.hash.ifNull()
            loginMap["username"] = bean.username.ifNull()
            loginMap["photo_url"] = bean.photo_url.ifNull()
        } else {
            loginMap["thirdpartyId"] = SpManager.getThirdpartyId()
            loginMap["thirdpartyType"] = SpManager.getThirdpartyType()
            loginMap["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
        }
        val data = GsonUtil.toJson(loginMap)
        val encryptedData = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
        val requestBody = encryptedData.toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        RxHelper.subscribe(
            ApiClient.hgwApi().thirdPartyLoginRx(requestBody),
            object : BaseObserver<ThirdPartyLoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                // Loading is hidden before routing, because thirdPartyLoginData may finish the
                // view.
                override fun onHandleSuccess(loginBean: ThirdPartyLoginBean) {
                    mView?.hideLoading()
                    thirdPartyLoginData(loginBean)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
    }
}
