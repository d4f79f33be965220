/*
 * Drives a login screen for phone-or-email plus password sign-in, including an optional flow that
 * binds a third-party account. It first settles which country dialling code to use, either from
 * values in SpUtils or by matching the device locale's country against a list fetched through
 * mModel, and pushes phone and code into viewModel. pwdLogin validates input and sends either a
 * plain login or a bind request. Every reply goes through dealLoginData, which branches on the
 * result code into saving the session, opening follow-up screens, requesting an SMS code via
 * getBindingTelSMS or asking the view for a captcha. nextType and handleType pick the input mode
 * and flow and must be set before pwdLogin runs.
 */
package cn.com.selnorix.page.user.loginPwd

import android.os.Bundle
import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.data.account.SelectCountryNumberBean
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.login.VerificationActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.bind.TFABindActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.verify.TFAVerifyActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.ChangePwdRequest
import unnamed.CountryInfo
import unnamed.EmailValidator
import unnamed.LoginViewModel
import unnamed.PreferenceHelper
import unnamed.PushManager
import unnamed.ResponseCallback
import unnamed.SessionBean
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.UserTelEntity
import unnamed.lt2
import unnamed.te2

class LoginPwdPresenter : LoginPwdContract.Presenter() {
    /**
     * 0 selects phone login, with country fields and the phone-length check; any other value
     * treats the account as an email. It also decides which local record saveUserData writes.
     */
    var nextType = 0
    /**
     * 1 switches pwdLogin to the bind request with stored third-party fields and makes
     * saveUserData post a refresh event; any other value uses plain login.
     */
    var handleType = 0
    /**
     * Current country selection, filled by getLocalTel, getAreaCode or setSelectAreaData and read
     * when building login params and when saving the country name.
     */
    var areaCodeData = SelectCountryNumberObjDetail()
    var viewModel: LoginViewModel? = null
    var facebookNick: String? = null
    var facebookHeadImage: String? = null
    /**
     * Loaded only by initFacebookInfo when handleType is 1; unlike the nick and head image it is
     * private.
     */
    private var facebookEmail: String? = null

    /**
     * Fallback used when no stored or matched country is available: applies the CountryInfo
     * defaults, pushes the stored phone (or an empty string) and the default number to the view
     * model, and persists the defaults so the next getLocalTel takes its stored branch.
     */
    private fun initAreaData() {
        areaCodeData.countryCode = CountryInfo.defaultCountryCode()
        areaCodeData.countryNum = CountryInfo.defaultCountryNum()
        areaCodeData.countryName = CountryInfo.defaultCountryName()

        val phone = SpUtils.get("user_tel", "") as String
        viewModel?.updateUserTel(phone)
        viewModel?.updateCountryNum(areaCodeData.countryNum)
        SpUtils.put("country_num", CountryInfo.defaultCountryNum())
        SpUtils.put("country_name", CountryInfo.defaultCountryName())
        SpUtils.put("country_code", CountryInfo.defaultCountryCode())
    }

    /**
     * 获取本地默认的手机号码
     * 如果没有就使用默认的
     */
    override fun getLocalTel() {
        val localPhone = SpUtils.get("user_tel", "") as String
        val countryCode = SpUtils.get("country_code", CountryInfo.defaultCountryCode()) as String
        val countryNum = SpUtils.get("country_num", "") as String
        // The stored name falls back to the default name only when the stored number equals the
        // default number; for any other number a missing name becomes an empty string rather than
        // a mismatched default.
        val countryName = SpUtils.get("country_name", if (countryNum == CountryInfo.defaultCountryNum()) CountryInfo.defaultCountryName() else "") as String
        // An empty country_num means nothing was saved yet, so the code is resolved from the
        // locale instead and the stored code and name are ignored.
        if (TextUtils.isEmpty(countryNum)) {
            getAreaCode()
        } else {
            areaCodeData.countryCode = countryCode
            areaCodeData.countryNum = countryNum
            areaCodeData.countryName = countryName
            viewModel?.updateUserTel(localPhone)
            viewModel?.updateCountryNum(countryNum)
        }
    }

    override fun getAreaCode() {
        // Region of the device locale, compared with each entry's countryCode; a locale with no
        // region gives an empty string and goes straight to defaults without a network call.
        val localCountryCode = Locale.getDefault().country
        if (TextUtils.isEmpty( localCountryCode)){
            initAreaData()
            return
        }

        // Both the success and error paths of the callback hide this loading indicator.
        mView?.showLoading()
        mModel?.getAreaCode(object : ResponseCallback() {
            override fun onSuccess(result: Any?) {
                val bean = result as SelectCountryNumberBean?
                handleAreaCodeResponse(bean)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
                initAreaData()
            }

            override fun onSubscribe(d: te2) {
                mRxManager.add(d)
            }

            fun handleAreaCodeResponse(bean: SelectCountryNumberBean?) {
                mView?.hideLoading()
                val data = bean?.data
                // A null bean also fails this check, because a null resultCode is not equal to
                // V00000, so defaults are applied.
                if (bean?.resultCode != "V00000") {
                    initAreaData() // 默认值
                    return
                }

                val list = data?.obj ?: ArrayList()
                // 找到第一个与本地国家代码相同的区号后停止
                outer@ for (detail in list) {
                    val l = detail.list ?: ArrayList()
                    for (selectCountryNumberObjDetail in l) {
                        if (selectCountryNumberObjDetail.countryCode == localCountryCode) {
                            areaCodeData.countryCode = selectCountryNumberObjDetail.countryCode
                            areaCodeData.countryNum = selectCountryNumberObjDetail.countryNum
                            areaCodeData.countryName = selectCountryNumberObjDetail.countryName

                            val localPhone = SpUtils.get("user_tel", "") as String
                            viewModel?.updateUserTel(localPhone)
                            viewModel?.updateCountryNum(areaCodeData.countryNum)
                            SpUtils.put("country_num", selectCountryNumberObjDetail.countryNum)
                            SpUtils.put("country_name", selectCountryNumberObjDetail.countryName)
                            SpUtils.put("country_code", selectCountryNumberObjDetail.countryCode)
                            break@outer
                        }
                    }
                }
                // If no entry matched and no code had been set before, areaCodeData still lacks a
                // country code and the defaults fill it.
                if (TextUtils.isEmpty(areaCodeData.countryCode)){
                    initAreaData()
                }
            }
        })
    }

    /**
     *
     * 登录
     */
    override fun pwdLogin(account: String?, password: String?, recaptcha: String?) {
        // Email login sends no country fields, so both values are empty strings whenever nextType
        // is not 0.
        val countryCode = if (nextType == 0) areaCodeData.countryCode ?: CountryInfo.defaultCountryCode() else ""
        val countryNum = if (nextType == 0) areaCodeData.countryNum ?: CountryInfo.defaultCountryNum() else ""
        if (nextType == 0) {
            // With number 86 the account must be exactly 11 characters; with any other number it
            // may be at most 15. An empty account fails either way. E.g. 86 with a 10-digit entry
            // shows the toast and sends nothing.
            if (TextUtils.isEmpty(account) || (countryNum == "86" && account?.length != 11) || (countryNum != "86" && (account?.length ?: 0) > 15)) {
                ToastUtils.show(context.getString(R.string.please_enter_the_number))
                return
            }
        } else {
            if (!EmailValidator.isValidEmail(account)) {
                ToastUtils.show(context.getString(R.string.please_enter_the_correct_mail))
                return
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(context.getString(R.string.please_enter_the_password))
            return
        }
        mView?.showLoading()
        val params = HashMap<String, Any?>()
        // count carries the phone or email as entered; a null password or recaptcha is sent as an
        // empty string.
        params["count"] = account ?: ""
        params["userPassword"] = password ?: ""
        params["recaptcha"] = recaptcha ?: ""
        if (nextType == 0) {
            params["countryCode"] = countryCode
            params["code"] = countryNum
        }
        if (handleType == 1) {
            // The bind request reuses the third-party identity stored in SpUtils, each field
            // defaulting to an empty string, and repeats the account under userTel or userEmail
            // depending on nextType.
            params["thirdpartyId"] = SpUtils.get("third_party_id", "")
            params["thirdpartyType"] = SpUtils.get("third_party_type", "")
            params["thirdpartyAccount"] = SpUtils.get("third_party_email", "")
            params["nickName"] = SpUtils.get("third_party_nick_name", "")
            params["headImage"] = SpUtils.get("third_party_head_image", "")
            if (nextType == 0) {
                params["userTel"] = account ?: ""
            } else {
                params["userEmail"] = account ?: ""
            }

            // Errors only hide the loading state. A reply goes to dealLoginData tagged fb_bind
            // here or login below, and that tag becomes fromType for the two-factor verify screen.
            mModel?.bindUser(params, object : ResponseCallback() {
                override fun onSuccess(result: Any?) {
                    val bean = result as LoginBean
                    handleLoginResponse(bean)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

                override fun onSubscribe(d: te2) {
                    mRxManager.add(d)
                }

                fun handleLoginResponse(bean: LoginBean) {
                    mView?.hideLoading()
                    dealLoginData(bean, account ?: "", password ?: "", "fb_bind")
                }
            })
        } else {
            mModel?.pwdLogin(params, object : ResponseCallback() {
                override fun onSuccess(result: Any?) {
                    val bean = result as LoginBean
                    handleLoginResponse(bean)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

                override fun onSubscribe(d: te2) {
                    mRxManager.add(d)
                }

                fun handleLoginResponse(bean: LoginBean) {
                    mView?.hideLoading()
                    dealLoginData(bean, account ?: "", password ?: "", "login")
                }
            })
        }
    }

    /**
     * Dispatches on resultCode. userTel holds whatever account was entered, phone or email. The
     * bundle is filled only in the V10016/V10017 and V10005 branches.
     */
    override fun dealLoginData(loginBean: LoginBean, userTel: String, userPassword: String, fromType: String) {
        val bundle = Bundle()
        val response = loginBean
        when (response.resultCode) {
            "V10016", "V10017" -> {
                // regulator defaults to 0 when absent and is stored before the session data is
                // saved.
                val superviseNum = response.data?.obj?.regulator ?: "0"
                PreferenceHelper.putString("supervise_num", superviseNum)
                //存储用户数据
                saveUserData(response, userPassword)
                val fcmToken = PreferenceHelper.getString("token_fcm")
                PushManager.instance.uploadToken(fcmToken)
                val isTwoFactorUser = response.data?.obj?.twoFactorUser == true
                // The key is the userId followed by _user_2fa_binded, with a null userId passed
                // through StringUtils.ifNull. If the server flag or this local flag is set, the
                // user goes to AccountManagerActivity with is_from 1. Otherwise the 2FA bind
                // screen opens with source login.
                val isBind = PreferenceHelper.getBoolean(StringUtils.ifNull(response.data?.obj?.userId) + "_user_2fa_binded", false)
                if (isTwoFactorUser || isBind) {
                    bundle.putInt("is_from", 1)
                    openActivity(AccountManagerActivity::class.java, bundle)
                } else {
                    TFABindActivity.start(context, "login")
                }
                val obj = response.data?.obj
                AnalyticsTracker.trackLogin(obj?.userTel, obj?.email, obj?.emailEventID, obj?.crmUserId)
            }

            "V10020" -> {
                mView?.handleResultV10020()
            }

            "V10005" -> {
                val superviseNum = response.data?.obj?.regulator ?: "0"
                PreferenceHelper.putString("supervise_num", superviseNum)
                // The entered account is stored under user_email even for phone login, together
                // with the password and handleType, for the view's V10005 handling.
                bundle.putString("user_email", userTel)
                bundle.putString("user_pwd", userPassword)
                bundle.putInt("handle_type", handleType)
                mView?.handleResultV10005(bundle)
                val obj = response.data?.obj
                AnalyticsTracker.trackLogin(obj?.userTel, obj?.email, obj?.emailEventID, obj?.crmUserId)
            }

            "V10035" -> {
                val phone = StringUtils.ifNull(response.data?.obj?.userTel)
                val userCountryCode = StringUtils.ifNull(response.data?.obj?.countryCode)
                val userCountryNum = StringUtils.ifNull(response.data?.obj?.code)
                // Requests an SMS code for the phone returned by the server, with type 10 and no
                // captcha value. The entered account and password are passed on so
                // VerificationActivity can finish the login.
                getBindingTelSMS(userTel, userPassword, phone, userCountryCode, userCountryNum, "10", "")
            }

            "V10036" -> {
                val countryCode = StringUtils.ifNull(response.data?.obj?.countryCode)
                val code = StringUtils.ifNull(response.data?.obj?.code)
                try {
                    // The first field carries the account only for email login. Phone, country
                    // code and number prefer the server's values and fall back to the entered
                    // account or the ifNull copies. Any exception while starting the screen is
                    // printed and swallowed, so the user stays on this screen.
                    TFAVerifyActivity.start(
                        context,
                        fromType,
                        ChangePwdRequest(
                            if (nextType == 1) userTel else "",
                            userPassword,
                            response.data?.obj?.userTel ?: userTel,
                            response.data?.obj?.countryCode ?: countryCode,
                            response.data?.obj?.code ?: code,
                            handleType,
                            nextType,
                            thirdPartyNickName = SpUtils.get("third_party_nick_name", "") as String,
                            thirdPartyEmail = SpUtils.get("third_party_email", "") as String,
                            thirdPartyId = SpUtils.get("third_party_id", "") as String,
                            thirdPartyHeadImage = SpUtils.get("third_party_head_image", "") as String
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "V10060" -> {
                mView?.showLoginCaptcha()
            }

            else -> {
                // Any other code, V00000 included, only shows the server message.
                ToastUtils.show(response.msgInfo)
            }
        }

    }

    override fun getBindingTelSMS(email: String, password: String, userTel: String, countryCode: String, code: String, type: String, validateCode: String) {
        mView?.showLoading()
        val params = HashMap<String, Any?>()
        // validateCode is non-empty only on a retry with a captcha result; then that result is
        // sent together with the smsCodeId stored from an earlier V10060 reply.
        if (validateCode.isNotEmpty()) {
            params["recaptcha"] = validateCode
            params["smsCodeId"] = SpUtils.get("smsCodeId", "")
        }

        params["userTel"] = userTel
        params["type"] = type
        params["phoneCountryCode"] = countryCode
        params["userPassword"] = password
        params["code"] = code

        mModel?.getBindingTelSMS(params, object : ResponseCallback() {
            override fun onSuccess(result: Any?) {
                val resultBean = result as ForgetPwdVerificationCodeBean
                handleBindingResponse(resultBean)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onSubscribe(d: te2) {
                mRxManager.add(d)
            }

            fun handleBindingResponse(resultBean: ForgetPwdVerificationCodeBean) {
                mView?.hideLoading()
                // The stored smsCodeId is cleared on every reply before branching, so it survives
                // only when the V10060 branch below stores a new one.
                SpUtils.put("smsCodeId", "")
                if ("V00000" == resultBean.resultCode) {
                    if (!TextUtils.isEmpty(resultBean.msgInfo))
                        ToastUtils.show(resultBean.msgInfo)
                    // Opens the SMS verification screen with the original account, password and
                    // phone details. handleType and nextType go with them so the login resumes in
                    // the same mode and flow.
                    VerificationActivity.start(context, "type_login", "1", ChangePwdRequest(email, password, userTel, countryCode, code, handleType, nextType))
                } else {
                    if ("V10060" == resultBean.resultCode) {
                        val data = resultBean.data
                        if (data?.obj != null) {
                            // Kept so the next getBindingTelSMS call that carries a captcha value
                            // can send it.
                            SpUtils.put("smsCodeId", data.obj?.smsCodeId)
                        }
                        mView?.showSmsCaptcha(userTel, countryCode, code)
                    } else {
                        ToastUtils.show(resultBean.msgInfo)
                    }
                }
            }
        })
    }

    /**
     * Copies the login reply into the account setting record and writes it back through the DAO.
     * Bind status is 1 only for V10017, and an empty fastCloseState is stored as 2.
     */
    override fun saveUserData(loginBean: LoginBean, userPassword: String) {
        val accountSetting = AppComponent.getInstance().getAccountSetting()
        accountSetting.setUserTel(loginBean.data?.obj?.userTel)
        accountSetting.setCountryCode(loginBean.data?.obj?.countryCode)
        accountSetting.setCountryNum(loginBean.data?.obj?.code)
        accountSetting.setUserId(loginBean.data?.obj?.userId)
        accountSetting.setBindStatus(if (loginBean.resultCode == "V10017") 1 else 0)
        accountSetting.setLoginToken(loginBean.data?.obj?.token)
        val fastCloseState = loginBean.data?.obj?.fastCloseState
        accountSetting.setFastCloseState(
                if (TextUtils.isEmpty(fastCloseState)) "2"
                else fastCloseState
        )
        accountSetting.setEmail(loginBean.data?.obj?.email)
        accountSetting.setUserNick(loginBean.data?.obj?.userNick)
        accountSetting.setPic(loginBean.data?.obj?.pic)
        accountSetting.setUserPassword(userPassword)
        AppComponent.getInstance().getDaoSession().getAccountSettingDao().update(accountSetting)
        val analytics: FirebaseAnalytics = AnalyticsTracker2.getInstance().getFirebaseAnalytics()
        // The analytics user id is the country number followed by the phone, both read from
        // UserSession; e.g. 44 and 7700900000 give 447700900000.
        analytics.setUserId(
            "${UserSession.getCountryNum()}${
                UserSession.getUserTel()
            }"
        )
        // Phone logins keep phone and country from UserSession in SpUtils so getLocalTel restores
        // them next time, with the name taken from areaCodeData. Email logins save the email
        // instead.
        if (nextType == 0) {
            val userTel = UserTelEntity()
            userTel.setUserTel(UserSession.getUserTel())
            AppComponent.getInstance().saveUserTel(userTel)
            SpUtils.put("user_tel", UserSession.getUserTel())
            SpUtils.put("country_code", UserSession.getCountryCode())
            SpUtils.put("country_num", UserSession.getCountryNum())
            val countryName = areaCodeData.countryName
            SpUtils.put("country_name", countryName ?: "")
        } else {
            val userEmail = SessionBean()
            userEmail.setEmail(UserSession.getEmail())
            AppComponent.getInstance().saveUserEmail(userEmail)
        }
        if (handleType == 1) { // 首次进来是facebook绑定账号 登录成功后 发送广播进行数据刷新
            lt2.c().l("refresh_personal_info_data")
        }
    }

    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {
        // Stores the passed object itself rather than copying its fields. It does not update
        // viewModel or SpUtils; those are written only on a successful phone login.
        this.areaCodeData = areaCodeData
    }

    override fun initFacebookInfo() {
        // Third-party fields load only for the bind flow. showFacebookInfo is called either way,
        // so in other flows the fields keep their previous values, null at first.
        if (handleType == 1) {
            facebookNick = SpUtils.get("third_party_nick_name", "") as String
            facebookEmail = SpUtils.get("third_party_email", "") as String
            facebookHeadImage = SpUtils.get("third_party_head_image", "") as String
        }
        mView?.showFacebookInfo()
    }
}
