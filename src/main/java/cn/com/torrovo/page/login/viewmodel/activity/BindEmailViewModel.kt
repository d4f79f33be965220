/*
 * Binds an email to an account: each entry point validates the email, puts the fields in a map,
 * turns it into JSON with GsonUtil and encrypts it into one "data" entry for the network API.
 * bindEmailApi sends to bindPhone or bindEmail depending on signUpRequestBean. On success it
 * stores the response in UserSession, DomainRegions and SpManager through the two save helpers. It
 * then signals the view through isBind2Fa or bindEmailSuccessLiveData. thirdPartyBindApi sends
 * third-party or Telegram credentials first and, on plain success, continues into bindEmailApi
 * with the same email and password.
 */
package cn.com.torrovo.page.login.viewmodel.activity

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.BindEmailObj
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import java.util.HashMap
import unnamed.AnalyticsTracker
import unnamed.ApiClient
import unnamed.CryptoUtil
import unnamed.CrashReporter
import unnamed.DomainRegions
import unnamed.EmailChangedEvent
import unnamed.EmailValidator
import org.greenrobot.eventbus.EventBus
import unnamed.EventLiveData
import unnamed.LiveValue
import unnamed.ResourceHelper
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class BindEmailViewModel : BaseViewModel() {

    /**
     * 注册请求对象
     */
    var signUpRequestBean: SignUpRequestBean? = null

    /**
     * Set only after the bindPhone path succeeds. It is true when the response marks the user as
     * two-factor or SpManager has 2FA recorded for the returned userId.
     */
    val isBind2Fa = LiveValue<Boolean>()
    /**
     * Set to true only after the bindEmail path succeeds and the session has been saved.
     */
    val bindEmailSuccessLiveData = LiveValue<Boolean>()
    /**
     * Emits once the third-party bind returns V10045. It is exposed read-only through
     * guideLoginLiveData, so only this class can emit.
     */
    private val _guideLoginLiveData = EventLiveData<Unit>()
    val guideLoginLiveData: EventLiveData<Unit> = _guideLoginLiveData

    /**
     * bindEmail成功后保存用户资料
     */
    private fun saveDataBindEmailSuccess(obj: BindEmailObj?) {
        // userType is 1 only for the exact string "1". A null obj or any other value gives 0.
        UserSession.setUserType(if (obj?.userType == "1") 1 else 0)
        // These three are passed on even when obj or the field is null, unlike region, country and
        // CRM id below, which are skipped when absent.
        UserSession.setUserId(obj?.reserveUserId)
        UserSession.setToken(obj?.reserveUserToken)
        UserSession.setXToken(obj?.xtoken)
        obj?.userRegion?.let {
            DomainRegions.setNontradeDomain(it)
        }
        obj?.accountRegion?.let {
            DomainRegions.setTradeDomain(it)
        }
        obj?.countryId?.let{
            UserSession.setCountryId(it)
        }
        obj?.crmUserId?.let {
            // A blank crmUserId is ignored, so the setter is never called with an empty value.
            if (it.isNotBlank()) {
                UserSession.setCrmUserId(it)
            }
        }
        SensorsTracker.login(obj?.emailEventID)
        CrashReporter.refresh()
    }

    /**
     * 注册或绑定手机号成功后保存用户资料
     */
    private fun saveDataSignUp(resCode: String?, obj: LoginObjBean?, pwd: String) {
        UserSession.setUserTel(obj?.userTel)
        UserSession.setCountryCode(obj?.countryCode)
        UserSession.setCountryNum(obj?.code)
        UserSession.setUserId(obj?.userId)
        // resCode V10017 gives user type 1. V10016, the other code bindEmailApi accepts, gives 0.
        UserSession.setUserType(if (resCode == "V10017") {
            1
        } else {
            0
        })
        UserSession.setToken(obj?.token)
        UserSession.setXToken(obj?.xtoken)
        // The three preference flags default to "2" when the response omits them.
        UserSession.setFastCloseState(StringUtils.ifNull(obj?.fastCloseState, "2"))
        UserSession.setFastCloseCopyOrder(StringUtils.ifNull(obj?.fastCloseCopyOrder, "2"))
        UserSession.setOrderConfirmation(StringUtils.ifNull(obj?.orderConfirmation, "2"))
        UserSession.setEmail(obj?.email)
        UserSession.setUserNick(obj?.userNick)
        UserSession.setUserPic(obj?.pic)
        // Stores pwd as passed by the caller, not a value from the response.
        UserSession.setUserPassword(pwd)
        UserSession.setLoginType("3")
        obj?.userRegion?.let {
            DomainRegions.setNontradeDomain(it)
        }
        obj?.accountRegion?.let {
            DomainRegions.setTradeDomain(it)
        }
        obj?.countryId?.let{
            UserSession.setCountryId(it)
        }
        // Posted on the default EventBus so subscribers receive the new email, which is null when
        // obj is null.
        val event = EmailChangedEvent()
        event.email = obj?.email
        EventBus.getDefault().post(event)

        // The supervise number defaults to "0". The phone fields use the one-argument
        // StringUtils.ifNull fallback.
        SpManager.setSuperviseNum(StringUtils.ifNull(obj?.regulator, "0"))
        SpManager.setUserTel(StringUtils.ifNull(obj?.userTel))
        SpManager.setCountryCode(StringUtils.ifNull(obj?.countryCode))
        SpManager.setCountryNum(StringUtils.ifNull(obj?.code))
        // The id is code followed by tel, e.g. code 44 and tel 7000 give "447000". A null obj
        // gives the text "nullnull".
        AnalyticsTracker.login("${obj?.code}${obj?.userTel}")
        obj?.crmUserId?.let {
            if (it.isNotBlank()) {
                UserSession.setCrmUserId(it)
            }
        }
        SensorsTracker.login(obj?.emailEventID)
        CrashReporter.refresh()
        // These two string events go out last, after every session and SpManager write above.
        EventBus.getDefault().post("refresh_personal_info_data")
        EventBus.getDefault().post("subscribe_topic")
    }

    /**
     * 绑定邮箱
     */
    fun bindEmailApi(email: String, pwd: String) {
        // An invalid email only shows a toast and returns, so no request or loading starts.
        if (!EmailValidator.isValidEmail(email)) {
            ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_correct_mail))
            return
        }
        // A non-null signUpRequestBean means the phone sign-up flow, so the phone fields go to
        // bindPhone. Otherwise the email is bound to the current UserSession.getUserId().
        if (signUpRequestBean != null) {
            // Only this map's JSON, encrypted, goes in the body as the single "data" entry.
            val request = HashMap<String, String?>()
            request["phoneNum"] = signUpRequestBean?.mobile
            request["phoneCode"] = signUpRequestBean?.countryNum
            request["countryCode"] = signUpRequestBean?.countryCode
            request["password"] = pwd
            request["email"] = email

            val hashMap = HashMap<String, Any>()
            hashMap["data"] = CryptoUtil.encrypt(GsonUtil.toJson(request), "YOUR_AES_KEY")
            requestNetWithLoadingDefaults(
                request = {
                    ApiClient.networkApi().bindPhone(hashMap)
                }, onSuccess = {
                    if (it.code() == "V10017" || it.code() == "V10016") {
                        // Only V10017 or V10016 count as success here. Any other code, even one
                        // flagged as success, just shows the server message.
                        saveDataSignUp(it.code(), it.data()?.obj, pwd)
                        // twoFactorUser must be exactly true. Null counts as false, e.g.
                        // twoFactorUser null with a stored flag of true still updates isBind2Fa to
                        // true.
                        val is2faEnabled = it.data?.obj?.twoFactorUser == true
                        val isUser2FaBinded = SpManager
                            .getUser2faBinded(StringUtils.ifNull(it.data?.obj?.userId), false)
                        isBind2Fa.update(is2faEnabled || isUser2FaBinded)
                    } else {
                        ToastUtils.showToast(it.message())
                    }
                }, showLoading = true
            )
        } else {
            val request = HashMap<String, String?>()
            // Binds to the logged-in user's id rather than to any sign-up data.
            request["userId"] = UserSession.getUserId()
            request["password"] = pwd
            request["email"] = email

            val hashMap = HashMap<String, Any>()
            hashMap["data"] = CryptoUtil.encrypt(GsonUtil.toJson(request), "YOUR_AES_KEY")
            requestNetWithLoadingDefaults(
                request = {
                    ApiClient.networkApi().bindEmail(hashMap)
                }, onSuccess = {
                    if (it.isSuccess) {
                        // This path checks isSuccess rather than specific codes, and updates the
                        // LiveData only after saving.
                        saveDataBindEmailSuccess(it.data()?.obj)
                        bindEmailSuccessLiveData.update(true)
                    } else {
                        ToastUtils.showToast(it.message())
                    }
                }, showLoading = true
            )
        }
    }

    /**
     * 第三方登录绑定
     * @param email 要绑定的邮箱
     * @param pwd 要绑定的密码
     */
    fun thirdPartyBindApi(email: String, pwd: String) {
        if (!EmailValidator.isValidEmail(email)) {
            ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_correct_mail))
            return
        }
        val request = HashMap<String, String?>()
        request["userEmail"] = email
        request["userPassword"] = pwd
        // Stored Telegram authorization data takes priority. It forces thirdpartyType "4" and
        // replaces null Telegram fields through StringUtils.ifNull.
        val telegramObj = SpManager.getTelegramAuthorizeData()
        if (telegramObj != null) {
            request["thirdpartyType"] = "4"
            request["telegramId"] = StringUtils.ifNull(telegramObj.id)
            request["first_name"] = StringUtils.ifNull(telegramObj.first_name)
            request["last_name"] = StringUtils.ifNull(telegramObj.last_name)
            request["auth_date"] = StringUtils.ifNull(telegramObj.auth_date)
            request["hash"] = StringUtils.ifNull(telegramObj.hash)
            request["username"] = StringUtils.ifNull(telegramObj.username)
            request["photo_url"] = StringUtils.ifNull(telegramObj.photo_url)
        } else {
            // Without Telegram data, the generic third-party fields are read from SpManager and
            // sent unchanged, nulls included.
            request["thirdpartyId"] = SpManager.getThirdpartyId()
            request["thirdpartyType"] = SpManager.getThirdpartyType()
            request["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
            request["nickName"] = SpManager.getNickName()
            request["headImage"] = SpManager.getHeadImage()
        }
        val hashMap = HashMap<String, Any>()
        hashMap["data"] = CryptoUtil.encrypt(GsonUtil.toJson(request), "YOUR_AES_KEY")
        // dismissOnSuccess = false keeps the loading shown after a response. Each branch below
        // therefore hides it itself, except the chained bindEmailApi call.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().bindThirdPartyAccount(hashMap)
            }, onSuccess = {
                if (it.code() == "V10045") {
                    // V10045 is checked before isSuccess, so it always leads to the login guide,
                    // even if the response also counts as success.
                    hideLoading()
                    _guideLoginLiveData.setValue(Unit)
                } else if (it.isSuccess) {
                    // The loading is left up here while the chained request runs with its own
                    // showLoading.
                    bindEmailApi(email, pwd)
                } else {
                    hideLoading()
                    ToastUtils.showToast(it.message())
                }
            }, showLoading = true, dismissOnSuccess = false
        )
    }
}
