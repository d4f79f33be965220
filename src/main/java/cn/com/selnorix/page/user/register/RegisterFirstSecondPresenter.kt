/*
 * Runs a phone-number registration flow: it picks the dialing country, validates the entered
 * details, requests and checks SMS codes, submits the registration and then logs in to the trading
 * account. The country comes from saved preferences, from a server country list matched to the
 * device locale, or from the CountryInfo defaults. registerRequestBean is the shared state that
 * each step fills and later requests read, and SpUtils keeps the chosen country between sessions.
 * A successful getCode starts the countdown, checkSmsCode stores the verified code, and
 * registerAccount leads to saveData and then mt4Login. Every request subscription is added to
 * mRxManager.
 */
package cn.com.selnorix.page.user.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.data.account.LoginObjBean
import cn.com.selnorix.data.account.RealAccountCacheBean
import cn.com.selnorix.data.account.SelectCountryNumberBean
import cn.com.selnorix.data.account.VerificationCodeData
import cn.com.selnorix.data.init.TradeAccountLoginBean
import cn.com.selnorix.page.user.login.LoginActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import com.google.gson.JsonObject
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.AccountDialogs
import unnamed.ActivityStack
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.AppLogger
import unnamed.CountryInfo
import unnamed.Disposable
import unnamed.EventBus
import unnamed.RegisterRequestBean
import unnamed.ResidenceSelection
import unnamed.ResponseCallback
import unnamed.SendCodeTimer
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.runDelayed

class RegisterFirstSecondPresenter : RegistestContract.Presenter() {
    /**
     * Holds the state of the whole flow: country fields, phone, agreement flag, type and verified
     * code. Every request below reads from it.
     */
    var registerRequestBean = RegisterRequestBean()
    var isFirstCount = true
    /**
     * Residence choice. It is needed only when the chosen country number equals
     * CountryInfo.countryNum: checkInfo stops while it is null, and registerAccount sends its
     * countryCode, or "0" if it is null.
     */
    private var selectResidenceEvent: ResidenceSelection? = null

    @SuppressLint("SetTextI18n")
    override fun initAreaCode(accountType: Int) {
        this.registerRequestBean.accountType = accountType
        // Produces 1, 2 or 3. Math.random() is in [0,1), times 3 gives [0,3), truncation gives 0
        // to 2, and adding 1 gives the result. For example, 0.75 becomes 2.25, then 2, then 3.
        registerRequestBean.randomNum = (Math.random() * 3).toInt() + 1
        
        // The country name falls back to CountryInfo.countryName only when the saved number equals
        // CountryInfo.countryNum; otherwise it falls back to an empty string.
        val tempCountryCode = SpUtils["country_code", CountryInfo.countryCode] as String
        val tempCountryNum = SpUtils["country_num", ""] as String
        val tempCountryName = SpUtils["country_name", if(tempCountryNum == CountryInfo.countryNum) CountryInfo.countryName else ""] as String
        
        // An empty saved number means no country was ever stored, so the country is resolved from
        // the locale instead of from preferences.
        if (TextUtils.isEmpty(tempCountryNum)) {
            // 默认选择当前国别
            this.getAreaCode()
        } else {
            registerRequestBean.countryCode = tempCountryCode
            registerRequestBean.countryNum = tempCountryNum
            registerRequestBean.countryName = tempCountryName
            mView?.updateCountryInfo()
        }
    }

    override fun initSendCodeUtil(listener: SendCodeTimer.SendCodeTimerHelper) {
        // Sets up SendCodeTimer with a length of 60 and the view's listener. This must run before
        // startSendCodeUtil.
        SendCodeTimer.init(60, listener)
    }

    override fun startSendCodeUtil() {
        SendCodeTimer.apply {
            // The timer starts unless isActive() reports false. Its disposable is tracked in
            // mRxManager together with the request subscriptions.
            if(isActive() != false) {
                startTimer()
                mRxManager.add(timerDisposable())
            }
        }
    }

    override fun stopSendCodeUtil() {
        SendCodeTimer.stop()
    }
    
    override fun initFacebookInfo() {
        // Only type 1 copies the third-party profile fields saved in preferences. The view is
        // refreshed in every case.
        if (registerRequestBean.type == 1) {
            registerRequestBean.nickName = SpUtils["third_party_nick_name", ""] as String
            registerRequestBean.email = SpUtils["third_party_email", ""] as String
            registerRequestBean.headImage = SpUtils["third_party_head_image", ""] as String
        }
        mView?.updateFacebookInfo()
    }

    /**
     * 验证邮箱
     */
    override fun checkEmail(email: String?) {
        val map = HashMap<String, Any>().apply {
            // A null email is sent as an empty string.
            put("email", email ?: "")
        }

        mView?.showLoading()
        mModel?.checkEmail(map, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(result: Any?) {
                handleCheckEmail(result as RealAccountCacheBean)
            }

            private fun handleCheckEmail(bean: RealAccountCacheBean) {
                mView?.hideLoading()
                // "V00000" is the success code. Only an emailStatus of true calls
                // onEmailAvailable, so a success with a false or null status shows nothing beyond
                // hiding the loading view.
                if (bean.resultCode == "V00000") {
                    bean.data?.obj?.apply {
                        if (this.emailStatus == true) {
                            // 验证成功
                            mView?.onEmailAvailable(email)
                        }
                    }
                } else {
                    ToastUtils.show(bean.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                // Runs the base error handling first and then clears the loading view, which would
                // otherwise stay visible.
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * 验证信息
     */
    override fun checkInfo(firstName: String?, lastName: String?, email: String?, userPassword: String?, isCheckEmail: Boolean) {
        // The checks run inside runDelayed in a fixed order: first name, last name, residence,
        // password. Each failing check shows a toast and returns from the lambda, so later checks
        // do not run.
        runDelayed {
            if (TextUtils.isEmpty(firstName)) {
                ToastUtils.show(mView?.activity?.getString(R.string.please_enter_your_first_name))
                return@runDelayed
            }

            if (TextUtils.isEmpty(lastName)) {
                ToastUtils.show(mView?.activity?.getString(R.string.please_enter_your_last_name))
                return@runDelayed
            }

            // A null countryNum falls back to CountryInfo.countryNum, so when no country has been
            // chosen the residence rule applies.
            val tempCountryNum = registerRequestBean.countryNum ?: CountryInfo.countryNum
            //验证住所
            if(CountryInfo.countryNum == tempCountryNum) {
                if(selectResidenceEvent == null) {
                    ToastUtils.show(mView?.activity?.getString(R.string.please_select_your_place_of_residence))
                    return@runDelayed
                }
            }

            //密码
            if (TextUtils.isEmpty(userPassword) || userPassword!!.length < 8 || userPassword.length > 16) {
                ToastUtils.show(mView?.activity?.getString(R.string.the_password_must_8_16_characters))
                return@runDelayed
            }

            //下一步
            if (CountryInfo.countryNum == tempCountryNum) {
                mView?.showResidenceSelect()
            } else {
                //注册
                registerAccount(firstName, lastName, email ?: "", userPassword)
            }
        }
    }

    /**
     * 完成
     */
    override fun checkSmsCode(smsCode: String?) {
        // The country number falls back to CountryInfo.countryNum when none is set. The phone
        // value is read here and sent in the request below.
        val tempCountryNum = registerRequestBean.countryNum ?: CountryInfo.countryNum
        val tempPhoneNum = registerRequestBean.phone
        //手机号
        if (TextUtils.isEmpty(registerRequestBean.phone) || (tempCountryNum == "86" && registerRequestBean.phone?.length != 11) || (tempCountryNum != "86" && registerRequestBean.phone?.length!! > 15)) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_enter_the_number))
            return
        }
        //手机号
        if (TextUtils.isEmpty(registerRequestBean.phone) || (registerRequestBean.countryCode == "86" && registerRequestBean.phone?.length != 11) || (registerRequestBean.countryCode != "86" && registerRequestBean.phone?.length!! > 15)) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_enter_the_number))
            return
        }
        // A null code gives a null length, which is not 6, so it is rejected just like a code of
        // the wrong length.
        if (smsCode?.length != 6) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_enter_the_code))
            return
        }
        // Only an explicit false blocks the request.
        if (registerRequestBean.agreement == false) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_read_and_registration_agreement))
            return
        }
        mView?.showLoading()
        val map = HashMap<String, Any>().apply {
            put("phoneNum", tempPhoneNum ?: "")
            put("validateCode", smsCode ?: "")
            // "code" carries the country number, not the SMS code; the SMS code goes in
            // "validateCode".
            put("code", tempCountryNum)
        }
        mModel?.checkSmsCode(map, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(result: Any?) {
                handleCheckSms(result as BaseBean)
            }

            private fun handleCheckSms(bean: BaseBean) {
                mView?.hideLoading()
                if (bean.resultCode != "V00000") {
                    ToastUtils.show(bean.msgInfo)
                    return
                }
                // After the server accepts the code, the code is kept for the next step and the
                // country is saved, so a later initAreaCode restores it without a locale lookup.
                registerRequestBean.validateCode = smsCode
                SpUtils.put("country_code", registerRequestBean.countryCode)
                SpUtils.put("country_num", registerRequestBean.countryNum)
                SpUtils.put("country_name", registerRequestBean.countryName ?: "")
                mView?.onSmsCodeVerified()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun getCode(validateCode: String, smsSendType: String) {
        // The country fields fall back to the CountryInfo defaults; the phone has no fallback and
        // is checked below.
        val tempCountryCode = registerRequestBean.countryCode ?: CountryInfo.countryCode
        val tempCountryNum = registerRequestBean.countryNum ?: CountryInfo.countryNum
        val tempPhoneNum = registerRequestBean.phone
        //手机号
        if (TextUtils.isEmpty(registerRequestBean.phone) || (tempCountryNum == "86" && registerRequestBean.phone?.length != 11) || (tempCountryNum != "86" && registerRequestBean.phone?.length!! > 15)) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_enter_the_number))
            return
        }
        if (registerRequestBean.agreement == false) {
            ToastUtils.show(mView?.activity?.getString(R.string.please_read_and_registration_agreement))
            return
        }
        val map = HashMap<String, Any>()
        // A non-empty validateCode is the captcha answer. It is sent together with the smsCodeId
        // saved from an earlier V10060 response.
        if(validateCode.isNotEmpty()) {
            map.put("recaptcha", validateCode)
            map.put("smsCodeId", SpUtils.get("smsCodeId", ""))
        }
        map.put("userTel", tempPhoneNum ?: "")
        map.put("phoneCountryCode", tempCountryCode)
        map.put("code", tempCountryNum)
        map.put("smsSendType", smsSendType)
        mView?.showLoading()
        mModel?.getCode(map, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(result: Any?) {
                handleCode(result as VerificationCodeData)
            }

            private fun handleCode(data: VerificationCodeData) {
                // The saved smsCodeId is cleared on every response, so only the V10060 branch
                // below leaves a new one for the next attempt.
                SpUtils.put("smsCodeId", "")
                mView?.hideLoading()
                // V10030 is shown through showCodeError with 99 and no toast. V10060 asks for a
                // captcha. Any other code shows a toast, and only V00000 also starts the
                // countdown.
                if (data.resultCode == "V10030") {
                    mView?.showCodeError(99, data.msgInfo)
                    return
                }
                if (data.resultCode == "V10060") {
                    mView?.onCaptchaRequired()
                    SpUtils.put("smsCodeId", data.data?.obj?.smsCodeId ?: "")
                    return
                }
                ToastUtils.show(data.msgInfo)
                if (data.resultCode == "V00000") {
                    //开始验证码倒计时
                    startSendCodeUtil()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun getAreaCode() {
        val localeCountry = Locale.getDefault().country
        // When the locale has no country, the defaults are used without a network call.
        if(TextUtils.isEmpty(localeCountry)) {
            initAreaData()
            return
        }
        
        mView?.showLoading()
        mModel?.getAreaCode(object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(result: Any?) {
                handleAreaCode(result as SelectCountryNumberBean?)
            }

            private fun handleAreaCode(bean: SelectCountryNumberBean?) {
                mView?.hideLoading()
                if (bean?.resultCode != "V00000") {
                    initAreaData()
                    return
                }
                // Groups are searched in order for the first child whose countryCode equals the
                // locale country. The inner break stops the child loop, and isFinish then stops
                // the outer loop, so at most one match is applied and saved.
                bean?.data?.obj?.let {
                    for (fatherBean in it) {
                        var isFinish = false
                        fatherBean.list?.let {
                            for (childBean in it) {
                                if(childBean.countryCode == localeCountry) {
                                    isFinish = true
                                    registerRequestBean.countryCode = childBean.countryCode
                                    registerRequestBean.countryNum = childBean.countryNum
                                    registerRequestBean.countryName = childBean.countryName
                                    SpUtils.put("country_num", childBean.countryNum)
                                    SpUtils.put("country_name", childBean.countryName)
                                    SpUtils.put("country_code", childBean.countryCode)
                                    mView?.updateCountryInfo()
                                    break
                                }
                            }
                        }
                        if(isFinish) {
                            break
                        }
                    }
                }
                // If nothing matched and no country code was set earlier, the defaults are
                // applied. A code already present from before is kept.
                if (TextUtils.isEmpty(registerRequestBean.countryCode)) {
                    initAreaData()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
                // A network failure also falls back to the defaults, so the view always ends up
                // with a country.
                initAreaData()
            }
        })
    }

    /**
     * Applies the CountryInfo defaults to the request, refreshes the view and saves them, so the
     * next initAreaCode reads them from preferences.
     */
    private fun initAreaData() {
        registerRequestBean.countryCode = CountryInfo.countryCode
        registerRequestBean.countryNum = CountryInfo.countryNum
        registerRequestBean.countryName = CountryInfo.countryName
        mView?.updateCountryInfo()
        SpUtils.put("country_num", CountryInfo.countryNum)
        SpUtils.put("country_name", CountryInfo.countryName)
        SpUtils.put("country_code", CountryInfo.countryCode)
    }

    /**
     * Copies the login result into the shared account setting and writes it with
     * accountDao().update. loginType is fixed at 1, accountSource at "3" and clientType at "2".
     * displayName uses accountMN.userNick and falls back to acountCd.
     */
    override fun saveData(data: LoginObjBean?, userTel: String?, phoneCountryCode: String, code: String, userPassword: String) {
        val accountSetting = AppComponent.instance().accountSetting().apply {
            acountCd = data?.accountMN?.acountCd
            userId = data?.userId
            loginType = 1
            accountSource = "3"
            token = data?.token
            this.userTel = userTel
            userNick = data?.userNick
            pic = data?.pic
            accountServer = data?.accountMN?.accountServer
            currencyType = data?.accountMN?.currencyType
            displayName = data?.accountMN?.userNick ?: data?.accountMN?.acountCd
            accountType = data?.accountMN?.accountType
            platform = data?.accountMN?.platform
            clientType = "2"
            this.phoneCountryCode = phoneCountryCode
            this.code = code
            this.userPassword = userPassword
        }

        AppComponent.instance().database().accountDao().update(accountSetting)

        //更新用户登录名
        SpUtils.put("user_tel", UserSession.userTel)
        SpUtils.put("country_code", UserSession.countryCode)
        SpUtils.put("country_num", UserSession.countryNum)
        SpUtils.put("country_name", registerRequestBean.countryName ?: "")

        // Exceptions thrown while mt4Login builds or sends its request are printed and swallowed,
        // so the type 1 event below is still posted.
        try {
            mt4Login(UserSession.mt4Account)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //更新第三方登录信息
        if (registerRequestBean.type == 1) {
            EventBus.instance().post("refresh_personal_info_data")
        }
    }

    /**
     * Loading is shown again here and hidden only when the bind request responds.
     */
    override fun mt4Login(mt4Account: String) {
        mView?.showLoading()

        val loginObject = JsonObject()
        loginObject.addProperty("login", mt4Account)
        loginObject.addProperty("serverId", UserSession.serverId)
        loginObject.addProperty("token", UserSession.token)
        loginObject.addProperty("accountType", UserSession.accountType)

        // The body is nested: the login object is turned into a string and stored under "data".
        // For example, {"data":"{\"login\":\"123\",...}"} rather than a nested object.
        val dataObject = JsonObject()
        dataObject.addProperty("data", loginObject.toString())

        val body: RequestBody = dataObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.bindMT4Login(body, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(result: Any?) {
                handleMt4(result as TradeAccountLoginBean)
            }

            private fun handleMt4(bean: TradeAccountLoginBean) {
                mView?.hideLoading()
                // This response uses "200" in code as its success value and info for the message.
                if (bean.code != "200") {
                    ToastUtils.show(bean.info)
                    return
                }

                val token = bean.data?.token

                // Stores the trading login and its token on the shared account setting.
                val accountSetting = AppComponent.instance().accountSetting().apply {
                    acountCd = mt4Account
                    mt4Token = token
                }
                AppComponent.instance().database().accountDao().update(accountSetting)

                // The tracked value is the country number joined to the phone with no separator.
                // For example, "44" and "7000" become "447000".
                AnalyticsTracker2.instance().analytics().track("${UserSession.countryNum}${UserSession.userTel}")

                EventBus.instance().post("subscribe_topic")
                EventBus.instance().post("switch_account")

                // accountType comes from initAreaCode. A value of 1 closes this screen and opens
                // AccountDialogs with sourceType "ta"; any other value continues through
                // navigateAfterLogin.
                if (registerRequestBean.accountType == 1) {
                    mView?.activity?.finish()
                    AccountDialogs.show(
                        mView?.activity, Bundle().apply {
                        putString("sourceType", "ta")
                        putInt("souce_open_acount", 1)
                    })
                } else {
                    mView?.navigateAfterLogin()
                }

                // Removes both login screens from the activity stack so that Back does not return
                // to them after registration.
                ActivityStack.instance().finishActivity(LoginActivity::class.java)
                ActivityStack.instance().finishActivity(LoginPwdActivity::class.java)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * Loading is shown here, but this method hides it only on failure. On success saveData
     * continues to mt4Login, which shows the loading view again and hides it on its response.
     */
    override fun registerAccount(firstName: String?, lastName: String?, email: String, password: String) {
        mView?.showLoading()
        // The country fields fall back to the CountryInfo defaults; the phone is sent as "" when
        // null.
        val tempCountryCode = registerRequestBean.countryCode ?: CountryInfo.countryCode
        val tempCountryNum = registerRequestBean.countryNum ?: CountryInfo.countryNum

        val map = HashMap<String, Any>().apply {
            put("userTel", registerRequestBean.phone ?: "")
            put("userPassword", password)
            put("readingProtocol", "1")
            put("code", tempCountryNum)
            put("firstName", firstName ?: "")
            put("lastName", lastName ?: "")
            put("email", email)
            put("demoRegisterStyle", registerRequestBean.demoRegisterStyle)
            put("phoneCountryCode", tempCountryCode)
        }

        // The residence field is sent only for the default country, and is "0" when no residence
        // is selected.
        if(CountryInfo.countryNum == tempCountryNum) {
            map["country"] = selectResidenceEvent?.countryCode ?: "0"
        }

        // Type 1 adds the third-party identity and profile fields from preferences and uses a
        // separate endpoint.
        if (registerRequestBean.type == 1) {
            map["randStr"] = registerRequestBean.randStr ?: ""
            map["thirdpartyId"] = SpUtils["third_party_id", ""]
            map["thirdpartyType"] = SpUtils["third_party_type", ""]
            map["thirdpartyAccount"] = SpUtils["third_party_email", ""]
            map["nickName"] = SpUtils["third_party_nick_name", ""]
            map["headImage"] = SpUtils["third_party_head_image", ""]

            mModel?.registerAcountFaceBook(map, object : ResponseCallback() {
                override fun onSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onSuccess(result: Any?) {
                    handleFaceBook(result as LoginBean)
                }

                private fun handleFaceBook(bean: LoginBean) {
                    // This endpoint uses "00000000" as its success code, unlike the "V00000"
                    // checks elsewhere.
                    if (bean.resultCode == "00000000") {
                        val data = bean.data?.obj
                        saveData(data, registerRequestBean.phone, tempCountryCode, tempCountryNum, password)

                        AnalyticsTracker2.run {
                            instance().logEvent("demo_register_success")
                            instance().logEvent("demo_register_success_tROAS")
                            
                            AppLogger.log("RegisterPresenter -- registerAccountFaceBook -- demo_register_success")
                        }
                    } else {
                        // Only the failure path clears the loading view here; success continues
                        // into saveData.
                        mView?.hideLoading()
                        ToastUtils.show(bean.msgInfo)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                    // A request error shows this fixed message in addition to the base error
                    // handling.
                    ToastUtils.show("faceBook注册失败")
                }
            })
        } else {
            mModel?.registerAcount(map, object : ResponseCallback() {
                override fun onSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onSuccess(result: Any?) {
                    handleRegister(result as LoginBean)
                }

                private fun handleRegister(bean: LoginBean) {
                    // Same success code and flow as the third-party branch: saveData runs first,
                    // then the analytics events are logged.
                    if (bean.resultCode == "00000000") {
                        val data = bean.data?.obj
                        saveData(data, registerRequestBean.phone, tempCountryCode, tempCountryNum, password)

                        AnalyticsTracker2.run {
                            instance().logEvent("demo_register_success")
                            instance().logEvent("demo_register_success_tROAS")

                            AppLogger.log("RegisterPresenter -- registerAccount -- demo_register_success")
                        }
                    } else {
                        mView?.hideLoading()
                        ToastUtils.show(bean.msgInfo)
                    }
                }

                override fun onError(e: Throwable) {
                    // Unlike the third-party branch, an error here shows no extra message after
                    // the base handling.
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }
    }
}
