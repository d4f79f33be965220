/*
 * Drives the phone-binding screen: it checks whether a number is already registered, requests an
 * SMS code with an optional captcha retry, then binds the phone either to the email account or to
 * a stored third-party login and saves the returned session. phoneIsUsedApi leads into getCodeApi,
 * and bindEmailApi leads into dealData, which writes UserSession and SpManager and opens
 * AccountManagerActivity. Every request shares the selected area in areaCodeData, the email and
 * pwd, and handleType; when areaCodeData is null each request falls back to country code GB and
 * number 44. Each network subscription is added to mRxManager, and each callback hides the loading
 * view its request showed.
 */
package cn.com.torrovo.page.user.loginBind

import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.account.BitEmailBindBean
import cn.com.torrovo.data.account.EmailBindBean
import cn.com.torrovo.data.account.EmailBindObj
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.data.account.VerificationCodeData
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ActivityNavigator
import unnamed.AnalyticsTracker
import unnamed.BaseObserver
import unnamed.CrashReporter
import unnamed.CryptoUtil
import io.reactivex.disposables.Disposable
import unnamed.DomainRegions
import org.greenrobot.eventbus.EventBus
import unnamed.SendCodeUtil
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession

open class LoginBindPresenter : LoginBindContract.Presenter() {

    /**
     * Area chosen by the user or loaded by getLocalAreaInfo; its countryCode and countryNum feed
     * every request and, after binding, are saved to SpManager.
     */
    var areaCodeData: SelectCountryNumberObjDetail? = null
    /**
     * Sent unchanged as smsSendType in getCodeApi's request.
     */
    var smsSendType = "1"
    /**
     * Sent as userEmail when binding (empty string if null) and stored in UserSession by dealData.
     */
    var email: String? = null
    var pwd: String? = null
    var needLoginUrl: String? = null
    /**
     * When 1, binding goes through the third-party endpoint, dealData posts a refresh event and
     * the OTP tracking scenario is THIRD_PARTY_BIND; any other value takes the email-bind path.
     */
    var handleType: Int = 0
    private val sendCodeUtil by lazy { SendCodeUtil() }

    //验证码验证接口
    override fun bindEmailApi(midMobileNum: String?, randStr: String?) {
//        需要判断是86就是11位，否则就是当前输入位数
        val countryCode = areaCodeData?.countryCode ?: "GB"
        val code = areaCodeData?.countryNum ?: "44"
        // Under country number 86 the number must be exactly 11 characters, so a 10-character
        // entry is rejected; any other country accepts up to 15, so a 16-character entry is
        // rejected. The empty check runs first, so the non-null assertion is only reached with
        // text.
        if (TextUtils.isEmpty(midMobileNum) || (code == "86"&&midMobileNum!=null&&midMobileNum.length!=11) ||(code != "86" && midMobileNum!!.length > 15)) {
            ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
            return
        }
        // The SMS code must be exactly six characters.
        if (TextUtils.isEmpty(randStr)||randStr==null||randStr.length!=6) {
            ToastUtils.showToast(context.getString(R.string.please_enter_the_code))
            return
        }

        // A null email, phone or password is sent as an empty string; randStr is non-null here
        // after the check above.
        val bindParams = HashMap<String, Any?>()
        bindParams["userEmail"] = email ?: ""
        bindParams["userTel"] = midMobileNum ?: ""
        bindParams["randStr"] = randStr
        bindParams["userPassword"] = pwd ?: ""
        bindParams["phoneCountryCode"] = countryCode
        bindParams["code"] = code

        mView?.showLoading()

        if (handleType == 1) {
            // Stored Telegram authorization, when present, is used instead of the generic stored
            // third-party fields, and its type is set to "4".
            val telegramData = SpManager.getTelegramAuthorizeData()
            if (telegramData != null) {
                bindParams["thirdpartyType"] = "4"
                bindParams["telegramId"] = StringUtils.ifNull(telegramData.id)
                bindParams["first_name"] = StringUtils.ifNull(telegramData.first_name)
                bindParams["last_name"] = StringUtils.ifNull(telegramData.last_name)
                bindParams["auth_date"] = StringUtils.ifNull(telegramData.auth_date)
                bindParams["hash"] = StringUtils.ifNull(telegramData.hash)
                bindParams["username"] = StringUtils.ifNull(telegramData.username)
                bindParams["photo_url"] = StringUtils.ifNull(telegramData.photo_url)
            } else {
                bindParams["thirdpartyId"] = SpManager.getThirdpartyId()
                bindParams["thirdpartyType"] = SpManager.getThirdpartyType()
                bindParams["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
                bindParams["nickName"] = SpManager.getThirdpartyNickName()
                bindParams["headImage"] = SpManager.getThirdpartyHeadImage()
            }
            val param = HashMap<String, Any>()
            // The whole parameter map is serialized to JSON and encrypted, and only the ciphertext
            // is sent under the "data" key.
            param["data"] = CryptoUtil.encrypt(GsonUtil.toJson(bindParams), "YOUR_ENCRYPT_KEY")
            mModel?.thirdpartyBindPhoneApi(param, object : BaseObserver<Any>() {

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onHandleSuccess(t: Any) {
                    handleEmailBindResult(t as EmailBindBean)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                    mView?.hideLoading()
                }

                private fun handleEmailBindResult(t: EmailBindBean) {
                    mView?.hideLoading()

                    // Only these two result codes count as a successful bind; the regulator value,
                    // defaulting to "0", is saved before the session is written. Any other code
                    // shows the server message.
                    if (t.resultCode == "V10017" || t.resultCode == "V10016") {
                        val regulator = t.data?.obj?.regulator ?: "0"
                        SpManager.setSuperviseNum(regulator)
                        dealData(
                            t.data?.obj,
                            midMobileNum ?: "",
                            pwd ?: "",
                            t.resultCode ?: ""
                        )
                    } else {
                        mView?.hideLoading()
                        ToastUtils.showToast(t.msgInfo)
                    }

                }

            })
        } else {
            //加密处理一下
            val param: String =
                CryptoUtil.encrypt(GsonUtil.toJson(bindParams), "YOUR_ENCRYPT_KEY")
            // Here the encrypted string itself is passed through GsonUtil.toJson again and sent as
            // the JSON request body, not wrapped in a map.
            mModel?.bindEmailApi(
                GsonUtil.toJson(param).toRequestBody(
                    "application/json".toMediaTypeOrNull()
                ),
                object : BaseObserver<Any>() {
                    override fun onSubscribe(d: Disposable) {
                        mRxManager.add(d)
                    }

                    override fun onHandleSuccess(t: Any) {
                        handleBitEmailBindResult(t as BitEmailBindBean)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)

                        mView?.hideLoading()
                    }

                    private fun handleBitEmailBindResult(t: BitEmailBindBean) {
                        mView?.hideLoading()

                        // This endpoint's success codes differ from the third-party ones, but both
                        // paths end in the same dealData.
                        if (t.code == "1001004028" || t.code == "1001004027") {
                            val regulator = t.data?.regulator ?: "0"
                            SpManager.setSuperviseNum(regulator)
                            dealData(t.data, midMobileNum ?: "", pwd ?: "", t.code ?: "")
                        } else {
                            mView?.hideLoading()
                            ToastUtils.showToast(t.msg)
                        }


                    }

                })
        }
    }

    /**
     * Writes the server's user, token and region data into UserSession, while SpManager keeps the
     * phone number and the locally selected area, so the next getLocalAreaInfo restores that area.
     * Regions and country id are set only when present, leaving earlier values otherwise. It then
     * finishes the hosting Activity, if the context is one, and opens the account manager.
     */
    override fun dealData(data: EmailBindObj?, userTel: String, userPassword: String, code: String) {

        var areaCode = data?.code
        UserSession.setUserId(data?.userId)
        UserSession.setToken(data?.token)
        UserSession.setXToken(data?.xtoken)
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(data?.countryCode)
        UserSession.setCountryNum(areaCode)
        // Status is 1 only for result code 1001004028; 1001004027 and the third-party codes V10016
        // and V10017 all give 0.
        UserSession.setLoginStatus(if (code == "1001004028") 1 else 0)
        UserSession.setEmail(email)
        UserSession.setUserNick(data?.userNick)
        UserSession.setUserPic(data?.pic)
        UserSession.setUserPassword(userPassword)
        data?.userRegion?.apply {
            DomainRegions.setNontradeDomain(this)
        }
        data?.accountRegion?.apply {
            DomainRegions.setTradeDomain(this)
        }
        data?.countryId?.apply{
            UserSession.setCountryId(this)
        }
        // Login is reported with the server area code prefixed to the phone, e.g. "44" and
        // "7700900123" give "447700900123".
        AnalyticsTracker.login(areaCode + userTel)

        SpManager.setUserTel(StringUtils.ifNull(userTel))
        SpManager.setCountryCode(StringUtils.ifNull(areaCodeData?.countryCode))
        SpManager.setCountryNum(StringUtils.ifNull(areaCodeData?.countryNum))
        SpManager.setCountryName(StringUtils.ifNull(areaCodeData?.countryName))
        (context as? android.app.Activity)?.finish()

        openActivity(AccountManagerActivity::class.java)
        if (handleType == 1) {
            // Posted only in the third-party flow.
            EventBus.getDefault().post("refresh_personal_info_data")
        }

//        神策埋点
        SensorsTracker.login(data?.emailEventID)

        CrashReporter.refresh()

    }

    //获取验证码
    override fun getCodeApi(mobile: String?, validateCode: String) {
        val countryCode = areaCodeData?.countryCode ?: "GB"
        val code = areaCodeData?.countryNum ?: "44"
        // Same number-length rule as in bindEmailApi.
        if (TextUtils.isEmpty(mobile) || (code == "86"&&mobile!=null&&mobile.length!=11) ||(code != "86" && mobile!!.length > 15)) {
            ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
            return
        }

        val headParam = HashMap<String, Any>()
        // A non-empty validateCode is a captcha answer; it is sent together with the smsCodeId
        // saved when a V10060 reply asked for the captcha.
        if (validateCode.isNotEmpty()) {
            headParam["recaptcha"] = validateCode
            headParam["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        headParam["userTel"] = mobile ?: ""
        headParam["phoneCountryCode"] = countryCode// 添加区号
        headParam["code"] = code// 添加区号
        headParam["isConfirm"] = true
        headParam["smsSendType"] = smsSendType
        mView?.showLoading()

        mModel?.getCodeApi(headParam, object : BaseObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: Any) {
                handleCodeResult(t as VerificationCodeData)
            }

            override fun onError(t: Throwable) {
                super.onError(t)

                mView?.hideLoading()
            }

            private fun handleCodeResult(t: VerificationCodeData) {
                mView?.hideLoading()

                // The saved id is cleared on every reply and saved again only when a new captcha
                // is demanded.
                SpManager.setSmsCodeId("")

                // V00000 moves the view to the second step but does not return, so its message is
                // still shown by the toast below.
                if (t.resultCode == "V00000") {
                    mView?.navigateToSecondStep()
                }
                // V10060 asks the view for a captcha and keeps the returned id for the retry,
                // which calls this method again with the answer; no toast is shown in this case.
                if (t.resultCode == "V10060") {
                    mView?.validateCaptcha()
                    SpManager.setSmsCodeId(t.data?.obj?.smsCodeId ?: "")
                    return
                }

                ToastUtils.showToast(t.msgInfo)
            }

        })
    }

    /**
     * Restores the last saved area, defaulting to GB and 44; the name defaults to "United Kingdom"
     * only when the number is 44, so a saved number 86 with no saved name gives an empty name.
     */
    override fun getLocalAreaInfo() {
        val countryCode = SpManager.getCountryCode("GB")
        val countryNum = SpManager.getCountryNum("44")
        val countryName =
            SpManager.getCountryName(if (countryNum == "44") "United Kingdom" else "")
        areaCodeData = SelectCountryNumberObjDetail()
        areaCodeData?.countryCode = countryCode
        areaCodeData?.countryNum = countryNum
        areaCodeData?.countryName = countryName
        mView?.apply {
            updateAreaCodeText()
        }
    }

    //是收否已注册
    override fun phoneIsUsedApi(mobileNum: String?) {
        // Loading is shown here and hidden in the callback before getCodeApi shows it again.
        mView?.showLoading()
        val countryCode = areaCodeData?.countryCode ?: "GB"
        val code = areaCodeData?.countryNum ?: "44"
        val param = HashMap<String, String>()
        param["phoneNum"] = mobileNum ?: ""
        param["phoneCountryCode"] = countryCode
        param["code"] = code
        mModel?.phoneIsUsedApi(
            GsonUtil.toJson(param).toRequestBody(
                "application/json".toMediaTypeOrNull()
            ),
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onHandleSuccess(t: Any) {
                    handlePhoneCheckResult(t as BaseBean?)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                    mView?.hideLoading()
                }

                private fun handlePhoneCheckResult(t: BaseBean?) {
                    mView?.hideLoading()

                    // 200 means the number can be bound, so a code is requested at once without a
                    // captcha; 1010100079 hands off to ActivityNavigator; any other code shows the
                    // server message.
                    if (t?.code == "200") {
                        getCodeApi(mobileNum, "")
                        return
                    } else {
                        if (t?.code == "1010100079") {
                            ActivityNavigator.navigate(context)
                        } else {
                            ToastUtils.showToast(t?.msg)
                        }
                    }

                }

            })
    }

    override fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        sendCodeUtil.setup(listener = listener)
    }

    override fun startSendCodeUtil() {
        // The countdown starts unless `canSendCode()` is exactly false, so a null state also starts
        // it. Its disposable joins the request subscriptions in `mRxManager`.
        if (sendCodeUtil.canSendCode() != false) {
            sendCodeUtil.start()
            sendCodeUtil.disposable?.let { mRxManager.add(it) }
        }
    }

    override fun stopSendCodeUtil() {
        sendCodeUtil.stop()
    }

    /**
     * Replaces the area used by later requests; unlike getLocalAreaInfo it does not refresh the
     * view's area text.
     */
    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {
        this.areaCodeData = areaCodeData
    }

    /**
     * Reports the get-code button click, choosing the scenario by handleType as bindEmailApi
     * chooses its endpoint.
     */
    fun sensorsTrackOtpFlow() {
        val sensorsParams = JSONObject()
        sensorsParams.put(
            "button_name",
            VerifySmsCodeViewModel.OTPSensorsButtonName.GET_VERIFICATION_CODE.value
        )
        if (handleType == 1) {
            sensorsParams.put("Scenario", VerifySmsCodeViewModel.OTPSensorsScene.THIRD_PARTY_BIND.value)
        } else {
            sensorsParams.put("Scenario", VerifySmsCodeViewModel.OTPSensorsScene.BIND_PHONE_FIRST.value)
        }
        SensorsTracker.track("OTP_Flow_Click", sensorsParams)
    }

}
