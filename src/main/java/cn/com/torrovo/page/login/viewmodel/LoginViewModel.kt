/*
 * A screen first sets signUpRequestBean, and needLoginUrl, then calls one login method. The e-mail
 * and phone logins both go through loginNewApi, which encrypts the JSON parameters into one "data"
 * field, while thirdLoginApi sends its encrypted JSON as the raw body. The reply code selects one
 * outcome: loginSuccess saves the session and updates isBind2Fa, a captcha event asks the screen
 * to retry with a token, the third-party path can send the user to the login guide, and any other
 * code shows the server message.
 */
package cn.com.torrovo.page.login.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import unnamed.AnalyticsTracker
import unnamed.ApiClient
import unnamed.CrashReporter
import unnamed.CryptoUtil
import unnamed.DomainRegions
import unnamed.EmailChangedEvent
import unnamed.EventLiveData
import unnamed.LiveValue
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Logs in with the account and password in [signUpRequestBean] and the code the user typed into
 * its smsCode: by e-mail, by phone, or through the stored third-party (Telegram) authorization.
 * On success the session is saved and [isBind2Fa] tells the screen whether 2FA is already bound.
 */
class LoginViewModel : BaseViewModel() {

    /**
     * Every login reads its account, password and code from here; if it is null, the map gets null
     * values and the request is still sent.
     */
    var signUpRequestBean: SignUpRequestBean? = null
    var needLoginUrl: String? = null

    /** The server asks for a captcha before it lets the login through. */
    val loginShowCaptchaLiveData = EventLiveData<Boolean>()
    /**
     * Only thirdLoginApi fires this, for code "1001004044" with status "5".
     */
    val guideLoginLiveData = EventLiveData<Unit>()
    /**
     * Only loginSuccess writes this value.
     */
    val isBind2Fa = LiveValue<Boolean>()

    /**
     * 邮箱验证码登录
     */
    fun loginEmailApi(type: String, recaptcha: String? = null) {
        val map = HashMap<String, Any?>()
        // The key "count" carries the account, which is the e-mail address here and the mobile
        // number in loginPhoneApi.
        map["count"] = signUpRequestBean?.email
        loginNewApi(map, type, recaptcha)
    }

    /**
     * 手机验证码登录
     */
    fun loginPhoneApi(type: String, recaptcha: String? = null) {
        val map = HashMap<String, Any?>()
        map["countryCode"] = signUpRequestBean?.countryCode
        map["code"] = signUpRequestBean?.countryNum
        map["count"] = signUpRequestBean?.mobile
        loginNewApi(map, type, recaptcha)
    }

    private fun loginNewApi(map: HashMap<String, Any?>, type: String, recaptcha: String?) {
        // The password is read once, so the value sent is also the value that loginSuccess saves.
        val pwd = signUpRequestBean?.pwd
        map["userPassword"] = pwd
        // recaptcha is always sent and goes through ifNull, unlike thirdLoginApi, which leaves the
        // key out when the value is blank.
        map["recaptcha"] = StringUtils.ifNull(recaptcha)
        map["type"] = type
        map["validateCode"] = signUpRequestBean?.smsCode
        val mapParam = HashMap<String, Any>()
        mapParam["data"] = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        // Both success codes log in; only "V10017" marks the session as a normal login.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().loginNew(mapParam)
            }, onSuccess = {
                when (it.code()) {
                    "V10016", "V10017" -> loginSuccess(it.data()?.obj, it.code() == "V10017", pwd)
                    "V10045" -> loginShowCaptchaLiveData.value = true
                    else -> ToastUtils.showToast(it.message())
                }
            }, showLoading = true
        )
    }

    /**
     * 第三方（Telegram）验证码登录
     */
    fun thirdLoginApi(type: String, recaptcha: String? = null) {
        val map = HashMap<String?, Any?>()
        map["validateCode"] = StringUtils.ifNull(signUpRequestBean?.smsCode)
        map["type"] = type
        // A stored Telegram authorization takes priority and its fields are sent with
        // thirdpartyType "4"; without one, the stored generic third-party fields are sent instead.
        val bean = SpManager.getTelegramAuthorizeData()
        if (bean != null) {
            map["thirdpartyType"] = "4"
            map["telegramId"] = StringUtils.ifNull(bean.id)
            map["first_name"] = StringUtils.ifNull(bean.first_name)
            map["last_name"] = StringUtils.ifNull(bean.last_name)
            map["auth_date"] = StringUtils.ifNull(bean.auth_date)
            map["hash"] = StringUtils.ifNull(bean.hash)
            map["username"] = StringUtils.ifNull(bean.username)
            map["photo_url"] = StringUtils.ifNull(bean.photo_url)
        } else {
            map["thirdpartyId"] = SpManager.getThirdpartyId()
            map["thirdpartyType"] = SpManager.getThirdpartyType()
            map["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
            map["nickName"] = SpManager.getNickName()
            map["headImage"] = SpManager.getHeadImage()
        }
        if (!recaptcha.isNullOrBlank()) {
            map["recaptcha"] = recaptcha
        }
        val e = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        val body = e.toRequestBody("application/json".toMediaTypeOrNull())
        // Here the reply's data is itself the login object; "1001004028" gives a normal login and
        // "1001004027" does not.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().thirdPartyLoginAccount(body)
            }, onSuccess = {
                when (it.code()) {
                    "1001004027", "1001004028" ->
                        loginSuccess(it.data(), it.code() == "1001004028", signUpRequestBean?.pwd)
                    "1001004061" -> loginShowCaptchaLiveData.value = true
                    // The account still waits for approval: back to the login guide.
                    "1001004044" -> if (it.data()?.status == "5") {
                        guideLoginLiveData.value = Unit
                    } else {
                        ToastUtils.showToast(it.message())
                    }
                    else -> ToastUtils.showToast(it.message())
                }
            }, showLoading = true
        )
    }

    /**
     * 登录成功后保存用户资料，再判断是否已绑定2FA
     */
    fun loginSuccess(obj: LoginObjBean?, normalLogin: Boolean, pwd: String?) {
        // Each field is written even when it is null, which replaces the values of the previous
        // session.
        UserSession.setUserTel(obj?.userTel)
        UserSession.setCountryCode(obj?.countryCode)
        UserSession.setCountryNum(obj?.code)
        UserSession.setUserId(obj?.userId)
        UserSession.setNormalLogin(if (normalLogin) 1 else 0)
        UserSession.setToken(obj?.token)
        UserSession.setXToken(obj?.xtoken)
        // These three settings default to "2" when the server leaves them out.
        UserSession.setFastCloseState(StringUtils.ifNull(obj?.fastCloseState, "2"))
        UserSession.setFastCloseCopyOrder(StringUtils.ifNull(obj?.fastCloseCopyOrder, "2"))
        UserSession.setOrderConfirmation(StringUtils.ifNull(obj?.orderConfirmation, "2"))
        UserSession.setEmail(obj?.email)
        UserSession.setUserNick(obj?.userNick)
        UserSession.setUserPic(obj?.pic)
        UserSession.setUserPassword(pwd)
        // Regions, country id and crmUserId are only written when present (crmUserId must also be
        // non-blank), so the old values are kept otherwise.
        obj?.userRegion?.let { DomainRegions.setNontradeDomain(it) }
        obj?.accountRegion?.let { DomainRegions.setTradeDomain(it) }
        obj?.countryId?.let { UserSession.setCountryId(it) }
        obj?.crmUserId?.let {
            if (it.isNotBlank()) {
                UserSession.setCrmUserId(it)
            }
        }
        SpManager.setSuperviseNum(StringUtils.ifNull(obj?.regulator, "0"))
        // Screenshot sharing is turned off only by "0"; a missing value turns it on.
        SpManager.setScreenshotShareEnable(obj?.screenShare != "0")
        // In the string template, null prints as "null": code "61" with a null userTel gives
        // "61null".
        AnalyticsTracker.login("${obj?.code}${obj?.userTel}")
        // The e-mail event is only posted for a non-blank address.
        if (!obj?.email.isNullOrBlank()) {
            val event = EmailChangedEvent()
            event.email = obj?.email
            EventBus.getDefault().post(event)
        }
        SensorsTracker.setUserProfile(obj?.userTel, obj?.email, obj?.emailEventID, obj?.crmUserId)
        CrashReporter.refresh()
        // 2FA counts as bound when the server flag is true or when the flag stored for this userId
        // is true; for example, a null twoFactorUser with a stored true gives true.
        val isUser2FaBinded = SpManager.getUser2faBinded(StringUtils.ifNull(obj?.userId), false)
        isBind2Fa.update(obj?.twoFactorUser == true || isUser2FaBinded)
    }
}
