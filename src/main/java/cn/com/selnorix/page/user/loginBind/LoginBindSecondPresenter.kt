/*
 * Runs the second step of account binding. It resolves the country and area, checks whether a
 * phone number is taken, requests an SMS code (with a captcha retry), and submits the bind either
 * as a plain email bind or as a third-party bind. Most methods read and write the shared
 * areaCodeData. getLocalAreaInfo rebuilds it from preferences, while email, pwd and handleType on
 * it must be set before bindEmail runs. The expected order is initSendCodeUtil, getLocalAreaInfo,
 * phoneIsUsed (which leads into getCode), then bindEmail, whose success goes through dealData to
 * save the session and move on. Each request registers its disposable with mRxManager and hides
 * the loading view in both onSuccess and onError.
 */
package cn.com.selnorix.page.user.loginBind

import android.os.Bundle
import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.EmailBindBean
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.data.account.VerificationCodeData
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.AppEventBus
import unnamed.CountryInfo
import unnamed.PreferenceHelper
import unnamed.PushManager
import unnamed.RequestDisposable
import unnamed.ResponseCallback
import unnamed.SendCodeTimer
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession

class LoginBindSecondPresenter : LoginBindContract.Presenter() {

    /**
     * Besides the country fields, this carries email, pwd and handleType, which bindEmail and
     * dealData read; handleType 1 selects the third-party path here and in initFacebookInfo.
     */
    var areaCodeData: SelectCountryNumberObjDetail? = null
    var facebookNick: String? =null
    var facebookEmail: String? = null
    var facebookHeadImage: String? = null
    /**
     * Sent unchanged as smsSendType by both getCode and phoneIsUsed.
     */
    var smsSendType = "1"
    var isFirstCount = true

    override fun initSendCodeUtil(helper: SendCodeTimer.SendCodeTimerHelper) {
        // Sets up the resend countdown with 60 and the view's helper, which startSendCodeUtil and
        // stopSendCodeUtil then drive.
        SendCodeTimer.setup(60,helper)
    }

    override fun getLocalAreaInfo() {
        // Stored values win, and the device's CountryInfo values are used only when nothing was
        // saved.
        val countryCode = SpUtils.get("country_code", CountryInfo.countryCode()) as String
        val countryNum = SpUtils.get("country_num", CountryInfo.countryNum()) as String
        // The device country name is the default only when the stored number matches the device
        // number; for example, stored "44" on a device reporting "86" with no saved name gives an
        // empty name rather than a mismatched one.
        val countryName = SpUtils.get(
            "country_name",
            if (countryNum == CountryInfo.countryNum()) CountryInfo.countryName() else ""
        ) as String
        // A fresh object replaces any earlier one, so email, pwd and handleType set before this
        // call are lost.
        areaCodeData = SelectCountryNumberObjDetail()
        areaCodeData?.countryCode = countryCode
        areaCodeData?.countryNum = countryNum
        areaCodeData?.countryName = countryName
        mView?.refreshArea()
    }

    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {

    }

    override fun bindEmail(c: String?, randStr: String?) {
        val countryCode = areaCodeData?.countryCode ?: CountryInfo.countryCode()
        val countryNum = areaCodeData?.countryNum ?: CountryInfo.countryNum()
        // An empty number always fails. Under "86" the number must be exactly 11 characters, so a
        // 10-digit entry is rejected. Under any other code up to 15 are accepted, so 15 passes and
        // 16 fails.
        if (TextUtils.isEmpty(c) || ("86" == countryNum && c?.length != 11) || ("86" != countryNum && StringUtils.lengthOrZero(c?.length) > 15)) {
            ToastUtils.show(mView?.activity()?.getString(R.string.please_enter_the_number))
            return
        }
        // The verification code must be exactly 6 characters.
        if (TextUtils.isEmpty(randStr) || randStr?.length != 6) {
            ToastUtils.show(mView?.activity()?.getString(R.string.please_enter_the_code))
            return
        }
        val map = HashMap<String, Any>()
        map["userEmail"] = areaCodeData?.email ?:""
        map["userTel"] = c ?: ""
        map["randStr"] = randStr
        map["userPassword"] = areaCodeData?.pwd?:""
        map["phoneCountryCode"] = countryCode
        map["code"] = countryNum
        mView?.showLoading()
        // For the third-party path, the stored third-party id, type, account, nickname and head
        // image are added to the same map before calling bindEmailFacebook.
        if (areaCodeData?.handleType == 1) {
            map["thirdpartyId"] = SpUtils.get("third_party_id", "")
            map["thirdpartyType"] = SpUtils.get("third_party_type", "")
            map["thirdpartyAccount"] = SpUtils.get("third_party_email", "")
            map["nickName"] = SpUtils.get("third_party_nick_name", "")
            map["headImage"] = SpUtils.get("third_party_head_image", "")
            mModel?.bindEmailFacebook(map,object : ResponseCallback<EmailBindBean>(){
                override fun onSubscribe(te: RequestDisposable) {
                    mRxManager.add(te)
                }

                override fun onSuccess(o: EmailBindBean) {
                    handleResult(o)
                }

                private fun handleResult(bean: EmailBindBean){
                    mView?.hideLoading()
                    // Only V10017 and V10016 count as success; any other code just shows the
                    // server message and leaves the screen open.
                    if (bean.resultCode != "V10017" && bean.resultCode != "V10016") {
                        mView?.hideLoading()
                        ToastUtils.show(bean.msgInfo)
                    } else {
                        // Defaults to "0" when the response has no regulator value.
                        val supervise = bean.data?.obj?.regulator ?: "0"
                        PreferenceHelper.putString("supervise_num", supervise)
                        dealData(bean, c ?: "",areaCodeData?.pwd ?: "")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }else{
            // The plain path sends the map without third-party fields and handles the result the
            // same way.
            mModel?.bindEmail(map,object : ResponseCallback<EmailBindBean>(){
                override fun onSubscribe(te: RequestDisposable) {
                    mRxManager.add(te)
                }

                override fun onSuccess(o: EmailBindBean) {
                    handleResult(o)
                }

                private fun handleResult(bean: EmailBindBean){
                    mView?.hideLoading()
                    if (bean.resultCode != "V10017" && bean.resultCode != "V10016") {
                        mView?.hideLoading()
                        ToastUtils.show(bean.msgInfo)
                    } else {
                        val supervise = bean.data?.obj?.regulator ?: "0"
                        PreferenceHelper.putString("supervise_num", supervise)
                        dealData(bean, c ?: "",areaCodeData?.pwd ?: "")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }
    }

    /**
     * Copies the returned user fields onto the stored account record and writes it back, so the
     * session persists. The password stored is the one passed in, not one returned by the server.
     */
    override fun dealData(resUserInfoModel: EmailBindBean, userTel: String, userPassword: String) {
        val r = resUserInfoModel.data?.obj
        val account = AppComponent.get().accountSetting()
        account.userId = r?.userId
        account.token = r?.token
        account.userTel = userTel
        account.countryCode = r?.countryCode
        account.code = r?.code
        account.isNewUser = if(resUserInfoModel.resultCode == "V10017") 1 else 0 // 1 新用户 0老用户
        account.email = areaCodeData?.email ?:""
        account.userNick = r?.userNick
        account.pic = r?.pic
        account.password = userPassword
        AppComponent.get().daoSession().accountSettingDao().update(account)
        AnalyticsTracker2.getInstance().tracker().track(UserSession.userId() + UserSession.sessionId())

        // Saving the phone and area here lets getLocalAreaInfo restore them the next time the
        // screen opens.
        SpUtils.put("user_tel", userTel)
        SpUtils.put("country_code", areaCodeData?.countryCode)
        SpUtils.put("country_num", areaCodeData?.countryNum)
        SpUtils.put("country_name", areaCodeData?.countryName ?: "")

        // Rebinds the stored push token now that the account has changed.
        PushManager.instance.bindToken(PreferenceHelper.getString("token_fcm"))

        // This screen is finished first, and then AccountManagerActivity is opened with is_from
        // set to 1.
        mView?.activity()?.finish()
        val map = Bundle()
        map.putInt("is_from", 1)
        openActivity(AccountManagerActivity::class.java, map)
        // Only third-party binds post the refresh event for personal info.
        if (areaCodeData?.handleType == 1) {
            AppEventBus.getDefault().post("refresh_personal_info_data")
        }
        AnalyticsTracker.track(resUserInfoModel.data?.obj?.emailEventID)
    }

    override fun getCode(mobile: String?, validateCode: String) {
        val countryCode = areaCodeData?.countryCode ?: CountryInfo.countryCode()
        val countryNum = areaCodeData?.countryNum ?: CountryInfo.countryNum()
        // Uses the same number rules as bindEmail, so an invalid number is rejected before any
        // request is made.
        if (TextUtils.isEmpty(mobile) || ("86" == countryNum && mobile?.length != 11) || ("86" != countryNum && (mobile?.length ?: 0) > 15)) {
            ToastUtils.show(mView?.activity()?.getString(R.string.please_enter_the_number))
            return
        }
        val map = HashMap<String, Any>()
        // A non-empty captcha result is sent together with the smsCodeId saved from an earlier
        // V10060 response. phoneIsUsed passes an empty string, so the first attempt goes without a
        // captcha.
        if (0 < validateCode.length) {
            map["recaptcha"] = validateCode
            map["smsCodeId"] = SpUtils.get("smsCodeId", "")
        }
        map["userTel"] = mobile ?: ""

        map["phoneCountryCode"] = countryCode
        map["code"] = countryNum
        map["isConfirm"] = true
        map["smsSendType"] = smsSendType
        mView?.showLoading()
        mModel?.getCode(map,object : ResponseCallback<VerificationCodeData>(){
            override fun onSubscribe(te: RequestDisposable) {
                mRxManager.add(te)
            }

            override fun onSuccess(o: VerificationCodeData) {
                handleResult(o)
            }

            private fun handleResult(data: VerificationCodeData){
                mView?.hideLoading()
                // The stored smsCodeId is cleared after every response, so it is used for at most
                // one retry unless V10060 stores a new one just below.
                SpUtils.put("smsCodeId","")
                // The countdown starts only on V00000.
                if (data.resultCode == "V00000") {
                    startSendCodeUtil()
                }
                // V10060 asks the view for a captcha and keeps the returned smsCodeId for the next
                // getCode call. Any other code, V00000 included, reaches the else branch and shows
                // msgInfo.
                if (data.resultCode == "V10060") {
                    mView?.startCaptchaValidate()
                    SpUtils.put("smsCodeId",  data.data?.obj?.smsCodeId ?: "")
                } else {
                    ToastUtils.show(data.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun startSendCodeUtil() {
        // an unknown (null) state counts as enabled
        if (SendCodeTimer.isEnabled() != false) {
            SendCodeTimer.start()
            // Registering the timer's disposable lets it be cleared along with the pending
            // requests.
            mRxManager.add(SendCodeTimer.disposable())
        }
    }

    override fun stopSendCodeUtil() {
        SendCodeTimer.stop()
    }

    override fun initFacebookInfo() {
        // Values are loaded only for handleType 1; otherwise the fields keep their current values
        // (null at first), and showFacebookInfo is still called.
        if (areaCodeData?.handleType == 1) {
            facebookNick = SpUtils.get("third_party_nick_name", "") as String
            facebookEmail = SpUtils.get("third_party_email", "") as String
            facebookHeadImage = SpUtils.get("third_party_head_image", "") as String
        }
        mView?.showFacebookInfo()
    }

    override fun phoneIsUsed(c: String?) {
        // 判断账户是都被占用
        mView?.showLoading()
        val countryCode = areaCodeData?.countryCode ?: CountryInfo.countryCode()
        val countryNum = areaCodeData?.countryNum ?: CountryInfo.countryNum()
        val map = HashMap<String, Any>()
        map["phoneNum"] = c ?: ""
        map["phoneCountryCode"] = countryCode
        map["code"] = countryNum
        map["smsSendType"] = smsSendType
        mModel?.phoneIsUsed(map,object : ResponseCallback<BaseBean>(){
            override fun onSubscribe(te: RequestDisposable) {
                mRxManager.add(te)
            }

            override fun onSuccess(o: BaseBean?) {
                handleResult(o)
            }

            private fun handleResult(bean: BaseBean?){
                mView?.hideLoading()
                when {
                    // V50000 ends the flow with the server message and no code request.
                    bean?.resultCode == "V50000" -> {
                        ToastUtils.show(bean.msgInfo)
                    }
                    // V10028 and V10029 ask for confirmation, with text that depends on which code
                    // came back; only the right-hand button continues to getCode.
                    bean?.resultCode == "V10028" || bean?.resultCode == "V10029" -> {
                        GenericDialog.Builder()
                            .setDetailString(
                                if (bean?.resultCode == "V10029")
                                    context.getString(R.string.the_mobile_phone_another_account)
                                else
                                    context.getString(R.string.the_phone_number_your_account)
                            )
                            .setRightClick {
                                getCode(c, "")
                            }
                            .show(context)
                    }
                    else -> {
                        // Any other result, including a null body, goes straight to an SMS code
                        // request without a captcha.
                        getCode(c, "")
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }
}
