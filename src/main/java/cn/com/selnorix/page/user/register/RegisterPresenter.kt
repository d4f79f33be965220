/*
 * Drives the registration screen. It checks the phone, SMS code, email and password input, sends
 * requests through the contract model, and reports results to the view, cast to RegisterView.
 * State for the whole flow lives in registerRequestBean: initAreaCode and getAreaCode fill its
 * country fields, and checkSmsCode, getCode and registerAccount read them. The chosen country is
 * copied into SpUtils under country_code, country_num and country_name, which initAreaCode reads
 * back. A successful registration goes through saveData into mt4Login, which binds the trading
 * account and then either opens the account dialog or calls onLoginSuccess; every request's
 * subscription is added to mRxManager.
 */
package cn.com.selnorix.page.user.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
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
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.AccountDialogs
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.AccountSetting
import unnamed.AppComponent
import unnamed.CountryInfo
import unnamed.Disposable
import unnamed.EmailValidator
import unnamed.EventBus
import unnamed.PreferenceHelper
import unnamed.RegisterRequestBean
import unnamed.ResidenceSelection
import unnamed.ResponseCallback
import unnamed.SendCodeTimer
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewExtensions

/**
 * Presenter for the register contract; the view and model are reached only through casts of mView
 * and mModel, so any null view or model turns each call into a no-op.
 */
class RegisterPresenter: RegistestContract.Presenter() {
    /**
     * Shared request state for every step: phone, country code/number/name, agreement flag,
     * account type, target type and the validated SMS code are all read from here when requests
     * are built.
     */
    var registerRequestBean: RegisterRequestBean
    /**
     * Residence choice set from outside through the setter; registerAccount reads it only when the
     * country number is "61".
     */
    private var selectResidenceEvent: ResidenceSelection? = null

    init {
        registerRequestBean = RegisterRequestBean()
    }

    override fun initSendCodeUtil(listener: SendCodeTimer.SendCodeTimerHelper) {
        // Must run before startSendCodeUtil so the timer has a listener to report to.
        SendCodeTimer.setup(60,listener)
    }

    override fun startSendCodeUtil() {
        // Starts unless isEnabled reports false, then registers the timer's disposable in
        // mRxManager next to the network subscriptions.
        if(SendCodeTimer.isEnabled() != false)
        {
            SendCodeTimer.start()
            mRxManager.add(SendCodeTimer.disposable)
        }
    }

    override fun stopSendCodeUtil() {
        SendCodeTimer.stop()
    }

     /**
      * Fallback country source used when the locale has no country, the server lookup fails, or no
      * server entry matches; it sets the bean, refreshes the view and persists the same three
      * values.
      */
     private  fun initAreaData(){
        registerRequestBean.countryCode = CountryInfo.getCountryCode()
        registerRequestBean.countryNum = CountryInfo.getCountryNum()
        registerRequestBean.countryName = CountryInfo.getCountryName()
        val view = mView as RegisterView?
        view?.refreshCountry()
        SpUtils.put("country_num",CountryInfo.getCountryNum())
        SpUtils.put("country_name",CountryInfo.getCountryName())
        SpUtils.put("country_code",CountryInfo.getCountryCode())

     }

    /**
     * Only accountType 1 copies the third-party nick name, email and head image from SpUtils;
     * showThirdPartyInfo is called for every account type.
     */
    override fun initFacebookInfo() {
        if (registerRequestBean.accountType == 1) {
            registerRequestBean.nickName = SpUtils.get("third_party_nick_name", "") as String?
            registerRequestBean.email = SpUtils.get("third_party_email", "") as String?
            registerRequestBean.headImage = SpUtils.get("third_party_head_image", "") as String?
        }
        val view = mView as RegisterView?
        view?.showThirdPartyInfo()
    }

    /**
     * Asks the server whether the email is taken, sending an empty string for null; loading is
     * hidden on both success and error.
     */
    override fun checkEmail(email: String?){
        val map: MutableMap<String, Any?> = HashMap()
        map["email"] = email ?: ""
        val view = mView as RegisterView?
        view?.showLoading()
        val model = mModel as RegistestContract.Model?
        model?.checkEmail(map,object: ResponseCallback(){
            override fun onSuccess(o: Any) {
                handleResult(o as RealAccountCacheBean)
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            private fun handleResult(bean : RealAccountCacheBean){
                val view = mView as RegisterView?
                view?.hideLoading()
                // With "V00000" the view hears back only when emailStatus is true; a false or
                // missing status finishes silently, and any other code shows the server message.
                if(bean.resultCode == "V00000"){
                    val obj = bean.data?.obj
                    if(obj != null)
                    {
                        if(obj.emailStatus == true) {
                           val view = mView as RegisterView?
                            view?.showAccountExists(email)
                        }
                    }
                }else{
                    ToastUtils.show(bean.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                val view = mView as RegisterView?
                view?.hideLoading()
            }
        })
    }

     /**
      * Runs the checks through runDelayed(0), so they finish after the current call returns. An
      * empty password, or an empty email when checkEmail is set, stops without a toast.
      */
     override fun checkInfo(firstName:String?,lastName:String?,email:String?,userPassword:String?,checkEmail: Boolean){
         ViewExtensions.runDelayed(0) {
             if (userPassword.isNullOrEmpty())
                 return@runDelayed
             if (checkEmail && (email.isNullOrEmpty()))
                 return@runDelayed
         // Accepts lengths 8 through 16. For example, 7 fails the first test, 17 fails the second
         // (>= 17), and 16 passes.
         if (userPassword!!.length<8 || userPassword.length>=17)
         {
             ToastUtils.show(context.getString(R.string.the_password_must_8_16_characters))
             return@runDelayed
         }
         // Format validation only runs when checkEmail is true, so callers that skip the email can
         // pass null.
         if( checkEmail && !EmailValidator.isValid(email))
         {
             ToastUtils.show(context.getString(R.string.please_enter_the_correct_mail))
             return@runDelayed
         }
             // A null email becomes "", which is only reachable when checkEmail is false.
             registerAccount(firstName,lastName,email?:"",userPassword)
     }
    }

     /**
      * The country number comes from the bean, or from CountryInfo when the bean has none; that
      * value is also sent as "code" below.
      */
     override fun checkSmsCode(validateCode: String?){
        // The phone is checked twice, first against this country number and then against
        // registerRequestBean.countryCode, and both checks must pass. With "86" the phone must be
        // exactly 11 characters (10 fails); otherwise anything up to 15 passes (16 fails).
        val selectCode = if (registerRequestBean.countryNum == null) {
            CountryInfo.getCountryNum()
        } else {
            registerRequestBean.countryNum
        }
        val phone = registerRequestBean.phone
        if (!TextUtils.isEmpty(registerRequestBean.phone)) {
            if (selectCode == "86") {
                if (registerRequestBean.phone == null || registerRequestBean.phone!!.length != 11) {
                    ToastUtils.show(context.getString(R.string.please_enter_the_number))
                    return
                }
            }
            if (selectCode != "86") {
                if (registerRequestBean.phone!!.length > 15) {
                    ToastUtils.show(context.getString(R.string.please_enter_the_number))
                    return
                }
            }
        } else {
            ToastUtils.show(context.getString(R.string.please_enter_the_number))
            return
        }
        // The second pass compares the stored countryCode with "86", so it uses the same length
        // rules but keyed on the code field instead of the number.
        if (!TextUtils.isEmpty(registerRequestBean.phone)) {
            if (registerRequestBean.countryCode == "86") {
                if (registerRequestBean.phone == null || registerRequestBean.phone!!.length != 11) {
                    ToastUtils.show(context.getString(R.string.please_enter_the_number))
                    return
                }
            }
            if (registerRequestBean.countryCode != "86") {
                if (registerRequestBean.phone!!.length > 15) {
                    ToastUtils.show(context.getString(R.string.please_enter_the_number))
                    return
                }
            }
        } else {
            ToastUtils.show(context.getString(R.string.please_enter_the_number))
            return
        }
        // A null code counts as length 0, so only a code of exactly six characters gets past this
        // point.
        if ((validateCode?.length ?: 0) != 6) {
            ToastUtils.show(context.getString(R.string.please_enter_the_code))
            return
        }
        // Only an explicit false blocks; a null readAgreement passes.
        if (registerRequestBean.readAgreement == false) {
            ToastUtils.show(context.getString(R.string.please_read_and_registration_agreement))
            return
        }
        val view = mView as RegisterView?
        view?.showLoading()
        val map: MutableMap<String, Any?> = HashMap()
        map["phoneNum"] = phone ?: ""
        map["validateCode"] = validateCode ?: ""
        map["code"] = selectCode
        val model = mModel as RegistestContract.Model?
        model?.checkSmsCode(map,object: ResponseCallback(){
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onSuccess(o: Any) {
                handleResult(o as BaseBean)
            }

            fun handleResult(bean : BaseBean){
                val view = mView as RegisterView?
                view?.hideLoading()
                if(bean.resultCode != "V00000"){
                    ToastUtils.show(bean.msgInfo)
                }else{
                    // The code is stored in the bean only after the server accepts it, and the
                    // current country fields are persisted before the view moves on.
                    registerRequestBean.validateCode = validateCode
                    SpUtils.put("country_code",registerRequestBean.countryCode)
                    SpUtils.put("country_num",registerRequestBean.countryNum)
                    SpUtils.put("country_name",registerRequestBean.countryName?:"")
                    val view = mView as RegisterView?
                    view?.onNextStep()
                }
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                val view = mView as RegisterView?
                view?.hideLoading()
            }
        })
    }

    /**
     * The device locale's country string is the lookup key; when it is empty the server is not
     * asked and local defaults are used at once.
     */
    override fun getAreaCode(){
        val selectCode = Locale.getDefault().country
            if (TextUtils.isEmpty(selectCode)) {
                initAreaData()
                return
            }

        val view = mView as RegisterView?
        view?.showLoading()
        val model = mModel as RegistestContract.Model?
        model?.getAreaCode(object : ResponseCallback() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }
            override fun onSuccess(o: Any) {
                handleResult(o as SelectCountryNumberBean)
            }
            fun handleResult(bean : SelectCountryNumberBean){
                val view = mView as RegisterView?
                view?.hideLoading()
                if(bean.resultCode == "V00000"){
                    // A null list is treated as empty, which falls through to initAreaData below.
                    val objs = bean.data?.obj ?: ArrayList()
                    // stop at the first country matching the device locale
                    outer@ for(item in objs){
                        val list = item.list ?: ArrayList()
                        for(m in list){
                            val key = m.countryCode
                            // Compares each entry's countryCode with the locale country and, on
                            // the first match, writes bean, SpUtils and view together, then leaves
                            // both loops through the outer label.
                            if(key == selectCode ){
                                registerRequestBean.countryCode = m.countryCode
                                registerRequestBean.countryNum = m.countryNum
                                registerRequestBean.countryName = m.countryName
                                SpUtils.put("country_num",m.countryNum)
                                SpUtils.put("country_name",m.countryName)
                                SpUtils.put("country_code",m.countryCode)
                                val view = mView as RegisterView?
                                view?.refreshCountry()
                                break@outer
                            }
                        }
                    }
                    // If no entry matched, the bean's countryCode is still empty here and
                    // CountryInfo supplies the values.
                    if(TextUtils.isEmpty(registerRequestBean.countryCode)){
                        initAreaData()
                    }
                }else{
                    initAreaData()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                val view = mView as RegisterView?
                view?.hideLoading()
                // A failed request also falls back to CountryInfo, so the bean always ends with
                // some country after this call returns a result.
                initAreaData()
            }
        })

    }

    @SuppressLint("SetTextI18n")
    override fun initAreaCode(accountType :Int){
       registerRequestBean.accountType = accountType
       // Math.random()*3 lies in [0,3), toInt gives 0, 1 or 2, and +1 makes the stored value 1, 2
       // or 3.
       registerRequestBean.randomNumber = ((Math.random()*3).toInt() + 1)
       // The stored code falls back to CountryInfo's code. The name falls back to CountryInfo's
       // name only when the stored number equals CountryInfo's number, and to "" otherwise.
       val code = SpUtils.get("country_code", CountryInfo.getCountryCode()) as String?
       val num = SpUtils.get("country_num", "") as String?
       val name = SpUtils.get("country_name", if(num == CountryInfo.getCountryNum()) CountryInfo.getCountryName() else "") as String?
        if(TextUtils.isEmpty(num)) {
            getAreaCode()
            return
        }
        registerRequestBean.countryCode = code
        registerRequestBean.countryNum = num
        registerRequestBean.countryName = name
        val view = mView as RegisterView?
        view?.refreshCountry()
    }

     /**
      * Here validateCode is a captcha token. When it is non-empty, it is sent as "recaptcha"
      * together with the smsCodeId kept from the previous response.
      */
     override fun getCode(validateCode: String ,smsSendType: String ){
         // The country code and number each fall back to CountryInfo independently when the bean
         // field is null.
         var countryCode =  registerRequestBean.countryCode
         if(countryCode == null){
             countryCode = CountryInfo.getCountryCode()
         }
         var selectCode =  registerRequestBean.countryNum
         if(selectCode == null){
             selectCode = CountryInfo.getCountryNum()
         }
         val phone = registerRequestBean.phone
         if (!TextUtils.isEmpty(registerRequestBean.phone)) {
             if (selectCode == "86") {
                 // With "86" the phone must be exactly 11 characters; the outer isEmpty check
                 // guarantees a non-null phone for the !! on the 15-character limit.
                 if (registerRequestBean.phone?.length != 11) {
                     ToastUtils.show(context.getString(R.string.please_enter_the_number))
                     return
                 }
             }
             if (selectCode != "86") {
                 if (registerRequestBean.phone!!.length > 15) {
                     ToastUtils.show(context.getString(R.string.please_enter_the_number))
                     return
                 }
             }
         } else {
             ToastUtils.show(context.getString(R.string.please_enter_the_number))
             return
         }
         // As in checkSmsCode, only an explicit false stops the request.
         if(registerRequestBean.readAgreement == false){
             ToastUtils.show(context.getString(R.string.please_read_and_registration_agreement))
             return
         }

         val map :MutableMap<String,Any?> = HashMap()
         if(validateCode.isNotEmpty()){
             map["recaptcha"] = validateCode
             map["smsCodeId"] = SpUtils.get("smsCodeId","")
         }
         map["userTel"] = phone ?: ""
         map["phoneCountryCode"] = countryCode
         map["code"] = selectCode
         map["smsSendType"] = smsSendType
         val view = mView as RegisterView?
         view?.showLoading()
         val model = mModel as RegistestContract.Model?
         model?.getCode(map,object: ResponseCallback() {
             override fun onSuccess(o: Any) {
                 handleResult(o as VerificationCodeData)
             }
             override fun onSubscribe(d: Disposable) {
                 mRxManager.add(d)
             }
             fun handleResult(bean : VerificationCodeData){
                 // Any response clears the stored smsCodeId first, so a stale id is never resent
                 // after a completed attempt.
                 SpUtils.put("smsCodeId","")
                 val view = mView as RegisterView?
                 view?.hideLoading()
                 // "V10030" goes to the view as error 99 with the server message, with no toast
                 // and no further handling.
                 if (bean.resultCode == "V10030") {
                     val view = mView as RegisterView?
                     view?.showErrorCode(99, bean.msgInfo)
                     return
                 }
                 // "V10060" keeps the new smsCodeId from the response ("" if missing) for the next
                 // getCode call that carries a captcha token, and tells the view the code was
                 // sent.
                 if(bean.resultCode == "V10060"){
                     val view = mView as RegisterView?
                     view?.onSmsCodeSent()
                     SpUtils.put("smsCodeId",bean.data?.obj?.smsCodeId ?: "")
                     return
                 }
                 // The server message is shown for every remaining code, including "V00000", which
                 // then also advances the view.
                 ToastUtils.show(bean.msgInfo)
                 if(bean.resultCode == "V00000"){
                     val view = mView as RegisterView?
                     view?.onNextStep()
                 }
             }

             override fun onError(e: Throwable) {
                 super.onError(e)
                 val view = mView as RegisterView?
                 view?.hideLoading()
             }
         })
     }


    fun getSelectResidenceEvent(): ResidenceSelection? {
        return selectResidenceEvent
    }

    fun setSelectResidenceEvent(selectResidenceEvent: ResidenceSelection?) {
        this.selectResidenceEvent = selectResidenceEvent
    }

    /**
     * Binds a trading login using the session's server id, token and account type. The loading
     * indicator it shows is hidden only in this call's callbacks.
     */
    override fun mt4Login(login: String){
        val view = mView as RegisterView?
        view?.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("login", login)
        jsonObject.addProperty("serverId", UserSession.getServerId())
        jsonObject.addProperty("token", UserSession.getToken())
        jsonObject.addProperty("accountType", UserSession.getAccountType())
        // The inner object is serialized to a string and stored as the "data" property, so the
        // body looks like {"data":"{\"login\":...}"}, with the inner JSON escaped.
        val gson = jsonObject.toString()
        val jsonBase = JsonObject()
        jsonBase.addProperty("data", gson)
        val requestBody = jsonBase.toString().toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        val model = mModel as RegistestContract.Model?
        model?.bindMT4Login(requestBody,object: ResponseCallback(){
            override fun onSuccess(o: Any) {
                handleResult(o as TradeAccountLoginBean)
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }
            fun handleResult(bean : TradeAccountLoginBean){
                val view = mView as RegisterView?
                view?.hideLoading()
                // Success here is the string "200" in code, not the "V00000" style used elsewhere,
                // and failures show info rather than msgInfo.
                if(bean.code == "200"){
                    val token = bean.data?.token
                    // The login and returned token are written to the shared account setting and
                    // saved through the account DAO before any events are posted.
                    val accountSetting: AccountSetting = AppComponent.getInstance().getAccountSetting()
                    accountSetting.setAcountCd(login)
                    accountSetting.setMt4Token(token)
                    AppComponent.getInstance().getDatabase().getAccountDao().update(accountSetting)
                    // The analytics user id is the session country number and phone joined as one
                    // string, with no separator.
                    AnalyticsTracker2.getInstance().getAnalytics().setUserId(UserSession.getCountryNum()+ UserSession.getUserTel())
                    EventBus.getInstance().post("subscribe_topic")
                    EventBus.getInstance().post("switch_account")
                    // With targetType 1 the current activity is finished and the account dialog is
                    // opened with sourceType "ta"; the dialog is given the view's activity, read
                    // after finish was called.
                    if (registerRequestBean.targetType == 1) {
                        val view = mView as RegisterView?
                        view?.activity?.finish()
                        val bundle = Bundle()
                        bundle.putString("sourceType", "ta")
                        bundle.putInt("souce_open_acount", 1)
                        AccountDialogs.showDialog((mView as RegisterView?)?.activity, bundle)
                    } else {
                        val view = mView as RegisterView?
                        view?.onLoginSuccess()
                    }
                    // Login screens on the activity stack are closed in both success branches.
                    ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
                    ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
                }else{
                    ToastUtils.show(bean.info)
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                val view = mView as RegisterView?
                view?.hideLoading()
            }

        })
    }


    /**
     * Builds the registration map from the bean and SpUtils, then picks the third-party or plain
     * endpoint by accountType.
     */
    override  fun registerAccount(firstName:String?,lastName:String?,
                                  email:String,userPassword:String){
        val view = mView as RegisterView?
        view?.showLoading()
        // These two fallbacks are captured once and reused in the callbacks, so saveData receives
        // the same values that were sent.
        val countryCode = registerRequestBean.countryCode ?: CountryInfo.getCountryCode()
        val countryNum = registerRequestBean.countryNum ?: CountryInfo.getCountryNum()
        val map :MutableMap<String,Any?> = HashMap()
        map["userTel"] = registerRequestBean.phone ?: ""
        map["userPassword"] = userPassword
        // Agreement is sent as "1", and "usCitizen" as the fixed string "false".
        map["readingProtocol"] = "1"
        map["code"] =  countryNum
        map["email"] =  email
        // refereeEmail starts as the invite code and is replaced below when SpUtils holds a
        // non-empty "raf" value.
        map["refereeEmail"] = registerRequestBean.inviteCode ?: ""
        map["inviteCode"] = registerRequestBean.inviteCode ?:""
        map["demoRegisterStyle"] = registerRequestBean.demoRegisterStyle
        map["phoneCountryCode"] = countryCode
        map["usCitizen"] = "false"
        // First and last names are sent only when the country number is "61"; a null name becomes
        // "".
        if(countryNum == "61"){
            map["firstName"] = firstName?:""
            map["lastName"] = lastName?:""
        }
        // Each of the following stored keys is added only when its stored value is not "". The
        // "cid" value is Base64-encoded with DEFAULT flags before sending, while the others go as
        // stored.
        if(SpUtils.get("cid", "")!=""){
            map["cid"] = Base64.encodeToString((SpUtils.get("cid","") as String).toByteArray(), Base64.DEFAULT)
        }
        if(SpUtils.get("cxd", "")!=""){
            map["cxd"] = SpUtils.get("cxd","")
        }
        if(SpUtils.get("raf", "")!=""){
            map["refereeEmail"] = SpUtils.get("raf","")
        }
        if(SpUtils.get("ls", "")!=""){
            map["leadSource"] = SpUtils.get("ls","")
        }
        if(SpUtils.get("cp", "")!=""){
            map["cp"] = SpUtils.get("cp","")
        }
        if(SpUtils.get("agentAccountNum", "")!=""){
            map["agentAccountNum"] = SpUtils.get("agentAccountNum","")
        }
        // The residence country is sent only for "61" with a selection whose country is non-null.
        if ("61" ==  countryNum && selectResidenceEvent != null) {
            if(selectResidenceEvent!!.country != null){
                map["country"] = selectResidenceEvent!!.country
            }
        }

        // Account type 1 adds randStr and the stored third-party id, type, email, nick name and
        // head image, and calls the third-party endpoint.
        if(registerRequestBean.accountType == 1){
            map["randStr"] = registerRequestBean.randStr?:""
            map["thirdpartyId"] = SpUtils.get("third_party_id","")
            map["thirdpartyType"] = SpUtils.get("third_party_type","")
            map["thirdpartyAccount"] = SpUtils.get("third_party_email","")
            map["nickName"] = SpUtils.get("third_party_nick_name","")
            map["headImage"] = SpUtils.get("third_party_head_image","")
            val model = mModel as RegistestContract.Model?
            model?.registerAcountFaceBook(map,object: ResponseCallback(){
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onSuccess(o: Any) {
                    handleResult(o as LoginBean)
                }

                private fun handleResult(bean : LoginBean){
                    // Registration success is "00000000", a different code from the "V" codes used
                    // by the other requests.
                    if (bean.resultCode == "00000000") {
                        // saveData runs only when obj is present, while the analytics events and
                        // demo flag update below run for every "00000000" response in this branch.
                        bean.data?.obj?.run {
                            saveData(this,registerRequestBean.phone,countryCode,countryNum,userPassword)
                        }
                        val firebaseAnalytics: AnalyticsTracker2 = AnalyticsTracker2.getInstance()
                        firebaseAnalytics.logEvent("demo_register_success")
                        firebaseAnalytics.logEvent("demo_register_success_tROAS")
                        val accountSetting: AccountSetting = AppComponent.getInstance().getAccountSetting()
                        accountSetting.setDemoFlag("0")
                        AppComponent.getInstance().getDatabase().getAccountDao().update(accountSetting)
                    } else {
                        // Loading is hidden here only on failure; on success the indicator is left
                        // to the mt4Login call inside saveData.
                        val view = mView as RegisterView?
                        view?.hideLoading()
                        ToastUtils.show(bean.msgInfo)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    val view = mView as RegisterView?
                    view?.hideLoading()
                    // Network errors in this branch show a fixed message, not a server one.
                    ToastUtils.show("faceBook注册失败")
                }
            })
        }else{
            val model = mModel as RegistestContract.Model?
            model?.registerAcount(map,object: ResponseCallback() {
                override fun onSuccess(o: Any) {
                    handleResult(o as LoginBean)
                }

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }
                // Loading is hidden first; saveData then leads to mt4Login, which shows it again
                // for the bind request.
                fun handleResult(bean : LoginBean){
                    val view = mView as RegisterView?
                    view?.hideLoading()
                    if (bean.resultCode == "00000000") {
                        // In this branch saving, analytics and the demo flag update all happen
                        // only when obj is non-null.
                        bean.data?.obj?.let {
                            saveData(it,registerRequestBean.phone,countryCode,countryNum,userPassword)
                            val firebaseAnalytics: AnalyticsTracker2 = AnalyticsTracker2.getInstance()
                            firebaseAnalytics.logEvent("demo_register_success")
                            firebaseAnalytics.logEvent("demo_register_success_tROAS")
                            val accountSetting: AccountSetting = AppComponent.getInstance().getAccountSetting()
                            accountSetting.setDemoFlag("0")
                            AppComponent.getInstance().getDatabase().getAccountDao().update(accountSetting)
                        }
                    } else if (bean.resultCode == "V10023") {
                        val view = mView as RegisterView?
                        view?.showAccountExists(email)
                    }else{
                        ToastUtils.show(bean.msgInfo)
                }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    val view = mView as RegisterView?
                    view?.hideLoading()
                }
            })
        }
    }

    /**
     * Copies the registration result into the shared account setting, saves it, updates SpUtils
     * and analytics, then calls mt4Login.
     */
    override fun saveData(
        data: LoginObjBean?,
        userTel: String?,
        phoneCountryCode: String,
        code: String,
        userPassword: String
    ) {
        val accountSetting: AccountSetting = AppComponent.getInstance().getAccountSetting()
        // Account code, server, currency, type and platform all come from accountMN, and each is
        // null when accountMN is missing.
        accountSetting.setAcountCd(data?.accountMN?.acountCd)
        accountSetting.setUserId(data?.userId)
        accountSetting.setLoginType(1)
        accountSetting.setSource("3")
        accountSetting.setToken(data?.token)
        accountSetting.setPhone(userTel)
        accountSetting.setNick(data?.userNick)
        accountSetting.setPic(data?.pic)
        accountSetting.setAccountServer(data?.accountMN?.accountServer)
        accountSetting.setCurrencyType(data?.accountMN?.currencyType)
        // The account nick falls back to the account code when accountMN has no userNick.
        accountSetting.setUserNick(data?.accountMN?.userNick ?: data?.accountMN?.acountCd)
        accountSetting.setAccountType(data?.accountMN?.accountType)
        accountSetting.setPlatform(data?.accountMN?.platform)
        accountSetting.setLoginMode("2")
        accountSetting.setPhoneCountryCode(phoneCountryCode)
        accountSetting.setCode(code)
        accountSetting.setPassword(userPassword)
        // The country keys written after this update come from UserSession, not from the
        // phoneCountryCode and code parameters, while country_name comes from the bean.
        AppComponent.getInstance().getDatabase().getAccountDao().update(accountSetting)
        // A missing regulator is stored as "0".
        val supervise_num = data?.regulator ?: "0"
        PreferenceHelper.putString("supervise_num", supervise_num)
        SpUtils.put("user_tel", UserSession.getUserTel())
        SpUtils.put("country_code", UserSession.getCountryCode())
        SpUtils.put("country_num", UserSession.getCountryNum())
        SpUtils.put("country_name", registerRequestBean.countryName ?: "")
        // The conditional passes crmUserId when present and null otherwise.
        AnalyticsTracker.setCrmUserId(if(data?.crmUserId != null) data.crmUserId else null)
        // An exception thrown while starting mt4Login is printed and swallowed, so the refresh
        // event below can still be posted.
        try {
            mt4Login(UserSession.getLoginAccount())
        }catch (e :Exception){
            e.printStackTrace()
        }
        // The personal-info refresh event is posted only for third-party accounts.
        if(registerRequestBean.accountType == 1) {
            EventBus.getInstance().post("refresh_personal_info_data")
        }
    }

}
