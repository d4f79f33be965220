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
import unnamed.DomainConfig2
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

/**
 * Drives the verification step of login: sends SMS codes for phone binding, submits password or
 * bind logins and third-party logins, and stores the session from the server reply.
 */
class VerificationPresenter : VerificationContract.Presenter() {
    private val sendCodeUtil: SendCodeUtil by lazy { SendCodeUtil() }
    var isFristCount: Boolean = true

    /**
     * Used only when no Telegram authorization is stored. It adds nickName and headImage, which
     * thirdpartyLoginApi does not send.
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
     * loginType is 1 only when normalLogin is true; every missing field is passed on as null,
     * except the three settings defaulted to "2".
     */
    private fun saveUserData(loginBean: LoginObjBean?, normalLogin: Boolean) {
        val userTel = loginBean?.getUserTel()
        val code = loginBean?.getCode()
        val countryCode = loginBean?.getCountryCode()
        val email = loginBean?.getEmail()
        val userId = loginBean?.getUserId()
        val token = loginBean?.getToken()
        val xtoken = loginBean?.getXtoken()
        val userNick = loginBean?.getUserNick()
        val pic = loginBean?.getPic()
        // 保存用户信息
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(countryCode)
        UserSession.setCountryNum(code)
        UserSession.setUserId(userId)
        UserSession.setLoginType(if (normalLogin) 1 else 0)
        UserSession.setToken(token)
        UserSession.setXToken(xtoken)
        val fastCloseState = loginBean?.getFastCloseState()
        // An empty or null value is stored as "2", and the same rule applies to the next two
        // settings.
        UserSession.setFastCloseState(if (TextUtils.isEmpty(fastCloseState)) "2" else fastCloseState)
        val fastCloseCopyOrder = loginBean?.getFastCloseCopyOrder()
        UserSession.setFastCloseCopyOrder(if (TextUtils.isEmpty(fastCloseCopyOrder)) "2" else fastCloseCopyOrder)
        val orderConfirmation = loginBean?.getOrderConfirmation()
        UserSession.setOrderConfirmation(if (TextUtils.isEmpty(orderConfirmation)) "2" else orderConfirmation)
        UserSession.setEmail(email)
        UserSession.setUserNick(userNick)
        UserSession.setUserPic(pic)
        //保存用户的服务器域名
        loginBean?.getUserRegion()?.let {
            DomainConfig2.setRegionDomain(it)
        }
        loginBean?.getAccountRegion()?.let {
            DomainConfig2.setAccountDomain(it)
        }
        //保存的区号 和国家名字
        UserSession.setCountryId(loginBean?.getCountryId())
        SpManager.setUserTel(userTel.ifNull())
        SpManager.setCountryCode(countryCode.ifNull())
        SpManager.setCountryNum(code.ifNull())
        //关联用户信息
        SensorsTracker.setUserProfile(
            loginBean?.getUserTel(),
            loginBean?.getEmail(),
            loginBean?.getEmailEventID(),
            loginBean?.getCrmUserId()
        )
        // This runs inside saveUserData, before the caller's setUser with the device token, so the
        // token is what remains set afterwards.
        CrashReporter.clearUser()

    }

    private fun thirdPartyLoginData(loginBean: ThirdPartyLoginBean?) {
        // Any code other than the handled ones shows the server message.
        when (loginBean?.getCode()) {
            "1001004028", "1001004027" -> {
                // 保存登录后的用户信息
                saveUserData(loginBean?.getData(), "1001004028" == loginBean?.getCode())
                //推送的用户信息
                CrashReporter.setUser(SpManager.getDeviceToken())
                // The 2FA bind page opens only when this user id is not marked bound locally and
                // the server flag is not true; a null flag counts as not enabled.
                if (!SpManager.getUser2faBinded(loginBean?.getData()?.getUserId().ifNull(), false)
                        && loginBean?.getData()?.getTwoFactorUser() != true
                ) {
                    //只有验证码登录   2FA未打开跳转2FA

                    TFABindActivity.launch(context, "login")
                } else {

                    openActivity(AccountManagerActivity::class.java)

                    //刷新mine页面的用户信息  有可能是绑定成功
                    EventBus.getDefault().post("refresh_personal_info_data")
                }

                // 关闭登录页面
                mView?.finish()
            }

            "1001004015" -> mView?.showCaptchaDialog(1)
            "1001004061" -> mView?.showVerifyFailed()
            else -> loginBean?.getMsg().showToast()
        }
    }

    fun dealLoginData(
        handleType: Int,
        nextType: Int,
        loginBean: LoginBean,
        userTel: String,
        userPassword: String
    ) {
        // A blank CRM id leaves the stored one untouched instead of wiping it.
        if (!loginBean.getData()?.getObj()?.getCrmUserId().isNullOrBlank()) {
            UserSession.setCrmUserId(loginBean.getData()?.getObj()?.getCrmUserId().ifNull())
        }
        when (loginBean.getResultCode()) {
            "V10016", "V10017" -> {
                // 是否监管账户
                SpManager.setSuperviseNum(loginBean.getData()?.getObj()?.getRegulator().ifNull("0"))
                // 保存登录后的用户信息
                saveUserData(handleType, nextType, loginBean, userPassword)
                //推送的用户信息
                CrashReporter.setUser(SpManager.getDeviceToken())

                if (!SpManager.getUser2faBinded(loginBean.getData()?.getObj()?.getUserId().ifNull(), false)
                        && loginBean.getData()?.getObj()?.getTwoFactorUser() != true
                ) {
                    //只有验证码登录   2FA未打开跳转2FA

                    TFABindActivity.launch(context, "login")
                } else {
                    openActivity(AccountManagerActivity::class.java)
                }

                // 关闭登录页面
                mView?.finish()
            }

            "V10060" -> mView?.showCaptchaDialog(1)
            "V10045" -> mView?.showVerifyFailed()
            else -> loginBean.getMsgInfo().showToast()
        }
    }

    private fun saveUserData(type: Int, loginType: Int, loginBean: LoginBean, userPassword: String) {
        // 保存登录后的用户信息
        val userTel = loginBean.getData()?.getObj()?.getUserTel()
        val code = loginBean.getData()?.getObj()?.getCode()
        val countryCode = loginBean.getData()?.getObj()?.getCountryCode()
        val email = loginBean.getData()?.getObj()?.getEmail()
        val userId = loginBean.getData()?.getObj()?.getUserId()
        val token = loginBean.getData()?.getObj()?.getToken()
        val xtoken = loginBean.getData()?.getObj()?.getXtoken()
        val userNick = loginBean.getData()?.getObj()?.getUserNick()
        val pic = loginBean.getData()?.getObj()?.getPic()
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(countryCode)
        UserSession.setCountryNum(code)
        UserSession.setUserId(userId)
        // Only V10017 records login type 1; V10016 records 0.
        UserSession.setLoginType(if ("V10017" == loginBean.getResultCode()) 1 else 0)
        UserSession.setToken(token)
        UserSession.setXToken(xtoken)
        val fastCloseState = loginBean.getData()?.getObj()?.getFastCloseState()
        UserSession.setFastCloseState(if (TextUtils.isEmpty(fastCloseState)) "2" else fastCloseState)
        val fastCloseCopyOrder = loginBean.getData()?.getObj()?.getFastCloseCopyOrder()
        UserSession.setFastCloseCopyOrder(if (TextUtils.isEmpty(fastCloseCopyOrder)) "2" else fastCloseCopyOrder)
        val orderConfirmation = loginBean.getData()?.getObj()?.getOrderConfirmation()
        UserSession.setOrderConfirmation(if (TextUtils.isEmpty(orderConfirmation)) "2" else orderConfirmation)
        UserSession.setEmail(email)
        UserSession.setUserNick(userNick)
        UserSession.setUserPic(pic)
        //设置密码
        UserSession.setUserPassword(userPassword)

        // 是否开启截屏分享，"0"为关闭
        val screenshot = loginBean.getData()?.getObj()?.getScreenShare()
        // Sharing is disabled only by an exact "0"; a null or any other value enables it.
        SpManager.setScreenshotShareEnable("0" != screenshot)

        //保存用户的服务器域名
        loginBean.getData()?.let { dataBean ->
            dataBean.getObj()?.let {
                it.getUserRegion()?.let { region ->
                    DomainConfig2.setRegionDomain(region)
                }
            }
        }

        //保存的区号 和国家名字
        loginBean.getData()?.let { dataBean ->
            dataBean.getObj()?.let {
                // Unlike the LoginObjBean overload, a null country id is not written here, so the
                // previous value stays.
                it.getCountryId()?.let { id ->
                    UserSession.setCountryId(id)
                }
            }
        }

        // 埋点记录登录账号
        AnalyticsTracker.login(code + userTel)


        // 以邮箱或手机号登录
        if (loginType == 0) {
            // Only phone logins (loginType 0) update the saved tel and country in SpManager; email
            // logins post an email event instead.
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
            EventBus.getDefault().post("refresh_personal_info_data")
        }

        //关联用户信息
        SensorsTracker.setUserProfile(
            loginBean.getData()?.getObj()?.getUserTel(),
            loginBean.getData()?.getObj()?.getEmail(),
            loginBean.getData()?.getObj()?.getEmailEventID(),
            loginBean.getData()?.getObj()?.getCrmUserId()
        )
        CrashReporter.clearUser()
    }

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
        // retry after showCaptchaDialog(0).
        if (!validateCode.isNullOrEmpty()) {
            paramsMap["recaptcha"] = validateCode
            paramsMap["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        paramsMap["phoneNumber"] = userTel
        paramsMap["bizType"] = type
        paramsMap["phoneCountryCode"] = phoneCountryCode
        paramsMap["smsSendType"] = smsSendType
        paramsMap["userPassword"] = userPassword
        paramsMap["phoneCode"] = code
        paramsMap["smsSendType"] = 1
        val data = GsonUtil.toJson(paramsMap)
        val encode = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
        // The ciphertext is serialized through Gson again, so this body is a quoted JSON string,
        // while thirdpartyLoginApi sends the ciphertext as the raw body.
        val requestBody = GsonUtil.toJson(encode).toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        mModel?.getBindingTelSMSApi(requestBody, object : BaseObserver<GetVerificationCodeBean>() {
            override fun onHandleSubscribe(disposable: Disposable?) {
                mRxManager.add(disposable)
            }

            override fun onHandleSuccess(getObj: GetVerificationCodeBean) {
                // 发送验证码结果
                SpManager.setSmsCodeId("")
                if ("200" == getObj.getCode()) {
                    getObj.getMsg().showToast()
                    startSendCodeUtil()
                } else if ("1010100028" == getObj.getCode()) {
                    if (getObj.getData() != null) {
                        SpManager.setSmsCodeId(getObj.getData()?.getSmsCodeId())
                    }
                    mView?.showCaptchaDialog(0)
                } else {
                    getObj.getMsg().showToast()
                }
            }
        })
    }

    override fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        // The listener is handed to sendCodeUtil when it starts; startSendCodeUtil later begins
        // the countdown for it.
        sendCodeUtil.start(listener = listener)
    }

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
        // Null inputs become empty strings, so every key is always present in the encrypted
        // payload.
        loginMap["count"] = if (null == account) "" else account
        loginMap["userPassword"] = if (null == userPassword) "" else userPassword
        loginMap["recaptcha"] = if (null == recaptcha) "" else recaptcha
        loginMap["type"] = "10"
        loginMap["validateCode"] = veriCode.ifNull()
        // Country fields are sent only for phone logins.
        if (loginType == 0) {
            loginMap["countryCode"] = countryCode.ifNull()
            loginMap["code"] = code.ifNull()
        }
        // type 1 binds a third-party identity via bindUserApi and sends the account as userTel or
        // userEmail; any other type is a plain password login.
        if (type == 1) {
            if (loginType == 0) {
                loginMap["userTel"] = if (null == account) "" else account
            } else {
                loginMap["userEmail"] = if (null == account) "" else account
            }
            val bean = SpManager.getTelegramAuthorizeData()
            // Stored Telegram authorization takes precedence over the generic third-party values,
            // and sends type "4".
            if (bean != null) {
                // telegram相关参数
                loginMap["thirdpartyType"] = "4"
                loginMap["telegramId"] = bean.getId().ifNull()
                loginMap["first_name"] = bean.getFirst_name().ifNull()
                loginMap["last_name"] = bean.getLast_name().ifNull()
                loginMap["auth_date"] = bean.getAuth_date().ifNull()
                loginMap["hash"] = bean.getHash().ifNull()
                loginMap["username"] = bean.getUsername().ifNull()
                loginMap["photo_url"] = bean.getPhoto_url().ifNull()
            } else {
                pwdLoginApiMapFill(loginMap)
            }
            val loginRequestV2 = HashMap<String, Any>()
            val data = GsonUtil.toJson(loginMap)
            val data1 = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
            // The encrypted JSON travels under the single key "data".
            loginRequestV2["data"] = data1
            mModel?.bindUserApi(loginRequestV2, object : BaseObserver<LoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable?) {
                    mRxManager.add(disposable)
                }

                override fun onHandleSuccess(loginBean: LoginBean) {
                    mView?.hideLoading()
                    // A null account or password reaches dealLoginData as "", so an empty password
                    // is what gets saved.
                    dealLoginData(type, loginType, loginBean, account ?: "", userPassword ?: "")
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Loading is hidden after the base observer's error handling, on failure as
                    // well as on success.
                    mView?.hideLoading()
                }
            })
        } else {
            val loginRequest = HashMap<String, Any>()
            val data = GsonUtil.toJson(loginMap)
            val data1 = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
            loginRequest["data"] = data1
            mModel?.pwdLoginApi(loginRequest, object : BaseObserver<LoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable?) {
                    mRxManager.add(disposable)
                }

                override fun onHandleSuccess(loginBean: LoginBean) {
                    mView?.hideLoading()
                    dealLoginData(type, loginType, loginBean, account ?: "", userPassword ?: "")
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }
    }

    override fun startSendCodeUtil() {
        // Written as != false so that a null from canSendCode also starts the countdown; only an
        // explicit false blocks it.
        if (sendCodeUtil.canSendCode() != false) {
            sendCodeUtil.start()
            // The countdown disposable goes into mRxManager so it is released together with the
            // presenter's other requests.
            mRxManager.add(sendCodeUtil.disposable)
        }
    }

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
            loginMap["telegramId"] = bean.getId().ifNull()
            loginMap["first_name"] = bean.getFirst_name().ifNull()
            loginMap["last_name"] = bean.getLast_name().ifNull()
            loginMap["auth_date"] = bean.getAuth_date().ifNull()
            loginMap["hash"] = bean.getHash().ifNull()
            loginMap["username"] = bean.getUsername().ifNull()
            loginMap["photo_url"] = bean.getPhoto_url().ifNull()
        } else {
            // The non-Telegram path sends only id, type and account.
            loginMap["thirdpartyId"] = SpManager.getThirdpartyId()
            loginMap["thirdpartyType"] = SpManager.getThirdpartyType()
            loginMap["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
        }
        val data = GsonUtil.toJson(loginMap)
        val data1 = CryptoUtil.encrypt(data, "YOUR_AES_KEY")
        val requestBody = data1.toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        RxHelper.subscribe(
            ApiClient.hgwApi().thirdPartyLoginRx(requestBody),
            object : BaseObserver<ThirdPartyLoginBean>() {
                override fun onHandleSubscribe(disposable: Disposable?) {
                    mRxManager.add(disposable)
                }

                override fun onHandleSuccess(loginBean: ThirdPartyLoginBean) {
                    mView?.hideLoading()
                    thirdPartyLoginData(loginBean)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
    }
}
