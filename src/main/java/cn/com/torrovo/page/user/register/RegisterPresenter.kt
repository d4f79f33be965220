/*
 * Runs a phone-based sign-up in three steps and then logs into the trading account. First,
 * getCodeApi checks the phone number and whether the agreement has been accepted, then requests an
 * SMS code with an encrypted body, handling the captcha round trip and moving the view to the
 * second step. Next, checkInfo checks the password and email, and registerAccountApi builds an
 * encrypted registration request with attribution values read from SpManager. On success, saveData
 * fills UserSession and calls mt4Login, which binds the trading account and navigates onward. All
 * steps share registerRequestBean, and each subscription is handed to mRxManager.
 */
package cn.com.torrovo.page.user.register

import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.CheckEmailExistBean
import cn.com.torrovo.data.account.GetVerificationCodeBean
import cn.com.torrovo.data.account.LoginNewBean
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.data.init.TradeAccountLoginBean
import cn.com.torrovo.page.RegisterRequestBean
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import kotlin.text.Charsets
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.CryptoUtil
import unnamed.SelectResidenceEvent
import unnamed.UserSession
import unnamed.ActivityStack
import unnamed.ToastUtils
import unnamed.DomainRegions
import unnamed.EmailValidator
import com.google.firebase.messaging.FirebaseMessaging
import unnamed.AnalyticsTracker
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.NavigationTarget
import unnamed.CrashReporter
import unnamed.StringUtils
import unnamed.SensorsTracker
import org.greenrobot.eventbus.EventBus
import unnamed.ViewClickUtils
import com.google.gson.Gson

class RegisterPresenter: RegistestContract.Presenter() {

    /**
     * Read only when the dial code is "61", to add a country to the registration request; it may
     * stay null.
     */
    var selectResidenceEvent: SelectResidenceEvent? = null
    /**
     * Holds the phone, country, agreement flag, referral and handleType gathered across steps;
     * both request builders and the final navigation read it.
     */
    var registerRequestBean = RegisterRequestBean()

    override fun getCodeApi(validateCode: String, smsSendType: String) {
        val countryCode = registerRequestBean.countryCode
        val countryNum = registerRequestBean.countryNum
        val phoneNum = registerRequestBean.mobile

        // A missing country falls back to the UK pair, the same pair registerAccountApi and
        // setDefaultAreaCode use.
        var countryNumTemp = countryNum ?: "44"
        var countryCodeTemp = countryCode ?: "GB"
        var phoneNumTemp = phoneNum

        // Rejects an empty number, a "86" number that is not exactly 11 characters, or any other
        // number longer than 15. For example, "86" with "1381234567" (10 chars) is rejected, while
        // "44" with a 15-char number passes.
        if (TextUtils.isEmpty(registerRequestBean.mobile)||countryNumTemp=="86"&&phoneNumTemp?.length!=11||countryNumTemp!="86"&&(phoneNumTemp?.length ?: 0) >15){
            ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
            return
        }

        // Only an explicit false blocks the request; a null readingProtocol lets it through.
        if (registerRequestBean.readingProtocol==false){
            ToastUtils.showToast(context.getString(R.string.please_read_and_registration_agreement))
            return
        }

        val map = hashMapOf<String,Any>()
        // A non-empty captcha token is sent together with the smsCodeId stored from an earlier
        // "1010100028" reply, so that the server can pair the two.
        if (validateCode.isNotEmpty()){
            map["recaptcha"]=validateCode
            map["smsCodeId"]=SpManager.getSmsCodeId("")
        }
        map["phoneNumber"]=phoneNumTemp ?:""
        map["phoneCountryCode"]=countryCodeTemp
        map["phoneCode"]=countryNumTemp
        map["smsSendType"]=smsSendType
        map["bizType"]=0
        mView?.showLoading()
        var jsonStrTemp = GsonUtil.toJson(map)
        // the request body is sent encrypted
        var requestBody = CryptoUtil.encrypt(jsonStrTemp, "<encryption-key>")
        // The encrypted result goes through GsonUtil once more, and that JSON text becomes the
        // body.
        val body = GsonUtil.toJson(requestBody).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.getCodeApi(body,object : BaseObserver<GetVerificationCodeBean>(){
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }


            override fun onNext(bean: GetVerificationCodeBean) {
                // The stored smsCodeId is cleared on every reply before branching. Only the
                // captcha-required branch stores a new one, so an old id is not reused after a
                // different outcome.
                SpManager.setSmsCodeId("")
                mView?.hideLoading()
                if (bean.code=="1010100025"){//图形验证码错误
                    mView?.onHandleError(99, bean.msg ?: "")
                }else if (bean.code=="1010100028"){//需要图形验证码
                    mView?.showCaptcha()
                    SpManager.setSmsCodeId(bean?.data?.smsCodeId?:"")
                }
                else {
                    // This case is keyed on resultCode, not code, and it does not return. The
                    // toast and the "200" check below still run after the navigation.
                    if (bean.resultCode == "1010100077") {
                        // tell the user that this account exists
                        mView?.navigateToLogin()
                    }

                    ToastUtils.showToast(bean.msg)
                    // Only code "200" advances to the second step; any other code stops after the
                    // toast.
                    if (bean.code != "200") {
                        return
                    }
                    mView?.navigateToSecondStep()
                }
            }

            override fun onError(e: Throwable) {
                // The base observer handles the error first; hiding the loading here keeps the
                // spinner from staying on.
                super.onError(e)
                mView?.hideLoading()
            }
        })

    }

    /**
     * Binds the trading account using the token, account type and server id from UserSession, so
     * saveData must write those before calling this.
     */
    private fun mt4Login(account: String){
        mView?.showLoading()
        val json = JsonObject()
        json.addProperty("login",account)
        json.addProperty("serverId",UserSession.getServerId())
        json.addProperty("token", UserSession.getToken())
        json.addProperty("accountType",UserSession.getAccountType())

        val paramsStr = JsonObject()
        // The inner JSON is stored as a string under "data". Unlike the other requests in this
        // class, this body is not passed through CryptoUtil.
        paramsStr.addProperty("data",json.toString())
        val body = paramsStr.toString().toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.bindMT4Login(body,object : BaseObserver<TradeAccountLoginBean>(){
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: TradeAccountLoginBean) {
                mView?.hideLoading()
                if (bean.code=="200"){
                    var data = bean.data
                    //保存交易相关相关数据
                    UserSession.setMt4Token(data?.token)

                    // The topic name is the account number followed by the server id; for example,
                    // "12345" and "2" give "123452".
                    FirebaseMessaging.getInstance().subscribeToTopic(UserSession.getAccountNo() + UserSession.getServerId())
                    EventBus.getDefault().post("subscribe_topic")
                    EventBus.getDefault().post("switch_account")
                    //更新个人信息页面数据
                    if (registerRequestBean.handleType==1){
                        EventBus.getDefault().post("refresh_personal_info_data")
                    }
                    // Account type 1 finishes the host activity and opens account opening with the
                    // extra bundle values; every other value, null included, only closes the view.
                    if (registerRequestBean.accountType?.toInt()==1){
                        mView?.getHostActivity()?.finish()
                        val bundle = Bundle()
                        bundle.putString("sourceType","ta")
                        bundle.putInt("souce_open_acount",1)
                        NavigationTarget.openAccountOpen(mView?.getHostActivity(), bundle)
                    }else {
                        mView?.closeAndFinish()
                    }
                    // Both login screens are removed from the stack whatever branch ran above, so
                    // going back does not return to them.
                    ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
                    ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
                }
                else{
                    // On failure the session and the crash-report user are cleared, which undoes
                    // what saveData wrote.
                    ToastUtils.showToast(bean.info)
                    UserSession.clear()
                    CrashReporter.clearUser()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * Registers the account; handleType 1 goes through the third-party (Telegram) registration
     */
    private fun registerAccountApi(firstName: String?, lastName: String?, email: String, userPwd: String) {
        // Loading is shown before the map is built and hidden in each callback of whichever
        // endpoint is chosen below.
        mView?.showLoading()

        val countryCode = registerRequestBean.countryCode
        val countryNum = registerRequestBean.countryNum

        // Uses the same UK fallback as getCodeApi, so both requests carry the same country pair.
        val countryCodeTemp = countryCode ?: "GB"
        val countryNumTemp = countryNum ?: "44"

        val map = hashMapOf<String, Any?>()
        val phoneNumTemp = registerRequestBean.mobile ?: ""
        map["userTel"] = phoneNumTemp
        map["userPassword"] = (userPwd)
        map["readingProtocol"] = "1"
        map["code"] = countryNumTemp
        map["email"] = email
        // The referral fills both refereeEmail and inviteCode; a stored raf value further down
        // replaces refereeEmail only.
        map["refereeEmail"] = registerRequestBean.referral ?: ""
        map["inviteCode"] = registerRequestBean.referral ?: ""
        map["demoRegisterStyle"] = registerRequestBean.styleType
        map["phoneCountryCode"] = countryCodeTemp
        map["registerSource"] = SpManager.getRegisterSource()
        map["usCitizen"] = "false"

        // First and last names are sent only for dial code "61"; otherwise they are dropped even
        // when given.
        if (countryNumTemp == "61") {
            map["firstName"] = firstName?:""
            map["lastName"] = lastName?:""
        }

        // Each optional attribution value counts as present only when non-empty and is read twice.
        // The cid is Base64-encoded from its UTF-8 bytes, and Base64.DEFAULT ends the output with
        // a line break.
        if (SpManager.getCid("") != "") {
            var cidTemp = SpManager.getCid("")
            var cidbase64 =  Base64.encodeToString(cidTemp.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            map["cid"] = cidbase64
        }
        //cxd
        if (SpManager.getCxd("") != "") {
            map["cxd"] = SpManager.getCxd("")
        }
        //raf
        if (SpManager.getRaf("") != "") {
            map["refereeEmail"] = SpManager.getRaf("")
        }
        //ls
        if (SpManager.getLs("") != "") {
            map["leadSource"] = SpManager.getLs("")
        }
        //cp
        if (SpManager.getCp("") != "") {
            map["cp"] = SpManager.getCp("")
        }
        //agentAccountNum
        if (SpManager.getAgentAccountNum("") != "") {
            map["agentAccountNum"] = SpManager.getAgentAccountNum("")
        }




        // The country is added only for "61", and only when a residence event with a country has
        // been set.
        if (countryNumTemp == "61"){
            selectResidenceEvent?.country?.let {
                map["country"] = it
            }
        }

        // handleType 1 sends smsCode as randStr and uses the third-party endpoint. The third-party
        // type and the Telegram block are added only when authorization data is stored.
        if (registerRequestBean.handleType==1){
            map["randStr"] = registerRequestBean.smsCode ?: ""
            var telegramAuthorizeData = SpManager.getTelegramAuthorizeData()
            if (telegramAuthorizeData!=null){
                map["thirdpartyType"] = "4"
                // The Telegram fields are turned into a JSON string first, so they travel as one
                // string value inside the outer map.
                map["telegramRegistrationInfo"] = Gson().toJson(hashMapOf(
                    Pair("telegramId", StringUtils.ifNull(telegramAuthorizeData.id)),
                    Pair("first_name", StringUtils.ifNull(telegramAuthorizeData.first_name)),
                    Pair("last_name", StringUtils.ifNull(telegramAuthorizeData.last_name)),
                    Pair("auth_date", StringUtils.ifNull(telegramAuthorizeData.auth_date)),
                    Pair("hash", StringUtils.ifNull(telegramAuthorizeData.hash)),
                    Pair("username", StringUtils.ifNull(telegramAuthorizeData.username)),
                    Pair("photo_url", StringUtils.ifNull(telegramAuthorizeData.photo_url))
                ))
            }
            val jsonStr = GsonUtil.toJson(map)
            var encryptBase64 = CryptoUtil.encrypt(jsonStr,"<encryption-key>")
            val body = GsonUtil.toJson(encryptBase64).toRequestBody("application/json".toMediaTypeOrNull())
            // On this path only "200" is handled specially; every other code just shows its
            // message.
            mModel?.thirdpartyRegisterApi(body,object : BaseObserver<LoginNewBean>(){
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: LoginNewBean) {
                    mView?.hideLoading()
                    if (bean.code == "200") {
                        val loginResData = bean.data
                        // Saves the session from the returned data along with the phone, country
                        // pair and password used for this request.
                        saveData(loginResData,registerRequestBean.mobile,countryCodeTemp,countryNumTemp,userPwd)
                    } else {
                        ToastUtils.showToast(bean.msg)
                    }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }else{
            val jsonStr = GsonUtil.toJson(map)
            var encryptBase64 = CryptoUtil.encrypt(jsonStr,"<encryption-key>")
            val body = GsonUtil.toJson(encryptBase64).toRequestBody("application/json".toMediaTypeOrNull())
            mModel?.registerAcountApi(body,object : BaseObserver<LoginNewBean>(){
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                // Separate from the third-party path, this one tells an existing email
                // ("1010100008") apart from an existing account (resultCode "1010100077").
                override fun onNext(bean: LoginNewBean) {
                    mView?.hideLoading()
                    if (bean.code == "200") {
                        val loginResData = bean.data
                        saveData(loginResData,registerRequestBean.mobile,countryCodeTemp,countryNumTemp,userPwd)
                    } else if (bean.code == "1010100008"){
                        mView?.showEmailExists(email)
                    }else if (bean.resultCode == "1010100077") {
                        // tell the user that this account exists
                        mView?.navigateToLogin()
                    } else {
                        ToastUtils.showToast(bean.msg)
                    }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
        }
    }

    // 直接检测邮箱是否已被注册
    fun checkEmail(email:String?){
        // A null email is sent as an empty string; this body is plain JSON and is not encrypted.
        val map = hashMapOf<String,Any>()
        map["email"] = email ?: ""

        val json = GsonUtil.toJson(map)
        mView?.showLoading()
        val body = json.toRequestBody("application/json".toMediaTypeOrNull())

        mModel?.checkEmail(body,object : BaseObserver<CheckEmailExistBean>(){
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: CheckEmailExistBean) {
                mView?.hideLoading()
                if (bean.code=="200"){
                    // Only emailStatus true shows the prompt; false or null stays silent, so a
                    // free address gives no feedback.
                    if (bean.data?.emailStatus==true){
                        mView?.showEmailExists(email ?: "")
                    }
                }
                else{
                    ToastUtils.showToast(bean.msg)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * submit all the user info
     */
    fun checkInfo(firstName: String?, lastName: String?, email: String?, userPwd: String?, checkEmail:Boolean) {
        // The checks run inside runDelayed, and each return@runDelayed leaves only the lambda. An
        // empty password is ignored with no message.
        ViewClickUtils.runDelayed {
            if (userPwd.isNullOrEmpty()) {
                return@runDelayed
            }
            // When checkEmail is false the format check is skipped and a null email is sent as an
            // empty string.
            if (checkEmail) {
                if (email.isNullOrEmpty()) {
                    return@runDelayed
                }
                if (!EmailValidator.isValidEmail(email)) {
                    ToastUtils.showToast(context.getString(R.string.please_enter_the_correct_mail))
                    return@runDelayed
                }
            }
            registerAccountApi(firstName, lastName, email ?: "", userPwd)
        }
    }

    /**
     * The chosen country is written to the shared bean and to SpManager, so both request builders
     * and later screens see the same selection.
     */
    fun setAreaCodeData(countryBean: SelectCountryNumberObjDetail) {
        registerRequestBean?.countryCode = countryBean.countryCode
        registerRequestBean?.countryNum = countryBean.countryNum
        registerRequestBean?.countryName = countryBean.countryName

        SpManager.setCountryNum(StringUtils.ifNull(countryBean.countryNum))
        SpManager.setCountryName(StringUtils.ifNull(countryBean.countryName))
        SpManager.setCountryCode(StringUtils.ifNull(countryBean.countryCode))

        mView?.setAreaCodeText()
    }

    /**
     * Sets the same GB/44 pair that the request builders fall back to when the bean has no
     * country.
     */
    fun setDefaultAreaCode() {
        registerRequestBean?.countryCode = "GB"
        registerRequestBean?.countryNum = "44"
        registerRequestBean?.countryName = "United Kingdom"
        SpManager.setCountryNum("44")
        SpManager.setCountryName("United Kingdom")
        SpManager.setCountryCode("GB")

        mView?.setAreaCodeText()
    }

    private fun saveData(loginRes: LoginObjBean?, userTel: String?, countryCodeTemp:String, countryNumTemp:String, userPwd:String) {
        // The trading account number comes from accountMN.acountCd; it is stored here and later
        // passed to mt4Login.
        val accountNo: String = StringUtils.ifNull(loginRes?.accountMN?.acountCd)//交易账号
        // 保存登录信息
        UserSession.setAccountNo(accountNo)
        UserSession.setUserId(loginRes?.userId)
        //登录渠道
        UserSession.setLoginType(1)
        UserSession.setSource("3")
        //交易token
        UserSession.setToken(loginRes?.token)
        //平台token
        UserSession.setXToken(loginRes?.xtoken)
        UserSession.setUserTel(userTel)
        //昵称
        UserSession.setUserNick(loginRes?.userNick)
        //头像
        UserSession.setUserPic(loginRes?.pic)

        // These trading-account fields are copied as returned, nulls included; mt4Login later
        // reads the account type.
        UserSession.setAccountServer(loginRes?.accountMN?.accountServer)
        UserSession.setCurrencyType(loginRes?.accountMN?.currencyType)
        UserSession.setAccountType(loginRes?.accountMN?.accountType)
        UserSession.setAccountDealType(loginRes?.accountMN?.accountDealType)
        UserSession.setPlatform(loginRes?.accountMN?.platform)
        //2
        UserSession.setTradeStatus("2")
        //2
        UserSession.setFundStatus("2")
        //2
        UserSession.setDepositStatus("2")


        //国家区号
        UserSession.setCountryCode(countryCodeTemp)
        UserSession.setCountryNum(countryNumTemp)

        UserSession.setUserPassword(userPwd)

        // Region domains and country id are overwritten only when the reply contains them, so
        // earlier values are kept otherwise.
        UserSession.setRegisterStep("0")
        UserSession.setLoginPlatform("3")
        loginRes?.userRegion?.let { DomainRegions.setNontradeDomain(it) }
        loginRes?.accountRegion?.let { DomainRegions.setTradeDomain(it) }
        loginRes?.countryId?.let { UserSession.setCountryId(it) }
        //监管字段
        SpManager.setSuperviseNum(loginRes?.regulator ?: "0")
        SpManager.setUserTel(StringUtils.ifNull(userTel))
        SpManager.setCountryCode(countryCodeTemp)
        SpManager.setCountryNum(countryNumTemp)
        // The country name comes from the bean, since the reply carries none; the phone and
        // country pair repeat the values passed in.
        SpManager.setCountryName(StringUtils.ifNull(registerRequestBean?.countryName))
        SensorsTracker.setCrmUserId(loginRes?.crmUserId)

        // Both success events fire each time a registration is saved, before the trading login
        // starts.
        AnalyticsTracker.logEvent("demo_register_success")
        AnalyticsTracker.logEvent("demo_register_success_tROAS")
        CrashReporter.refresh()
        // mt4Login runs last because it reads the token and account type written above; the catch
        // only covers exceptions thrown while the request is being set up.
        try {
            mt4Login(accountNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
