/*
 * Runs the password login screen's requests. It checks the phone number or email the user typed,
 * puts the fields in a map, and for login calls encrypts that map with CryptoUtil before sending
 * it through mModel. It then turns the server's result code into a view callback, a new activity
 * or a follow-up request. Password, passkey and Telegram logins all end in dealLoginData or
 * thirdPartyLoginData. Those can start an email or SMS code step, or call saveUserData to write
 * the session into UserSession and SpManager. The fields nextType, handleType and areaCodeData are
 * mutable state shared by every method. Each request adds its Disposable to mRxManager.
 */
package cn.com.torrovo.page.user.loginPwd

import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.ForgetPwdVerificationCodeBean
import cn.com.torrovo.data.account.GetVerificationCodeBean
import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.data.account.NewChangeTFAOtpBean
import cn.com.torrovo.data.account.PasskeyLoginData
import cn.com.torrovo.data.account.SelectCountryNumberBean
import cn.com.torrovo.data.account.SelectCountryNumberObj
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.data.account.ThirdPartyLoginBean
import cn.com.torrovo.data.profile.TelegramGetBotBean
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivityMain
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.EnterPasswordActivity
import cn.com.torrovo.page.user.login.model.LoginPwdVM
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.BaseObserver
import unnamed.CrashReporter
import unnamed.CryptoUtil
import unnamed.DomainRegions
import unnamed.EmailChangedEvent
import unnamed.EmailValidator
import org.greenrobot.eventbus.EventBus
import unnamed.LocaleResolver
import unnamed.SensorsTracker
import unnamed.StringUtils
import io.reactivex.disposables.Disposable
import unnamed.TFAVerifyParams
import unnamed.TelChangedEvent
import unnamed.ToastUtils
import unnamed.UserSession

class LoginPwdPresenter : LoginPwdContract.Presenter() {

    /**
     * Chooses phone or email handling. With 0, the account is checked as a phone number and the
     * region fields are sent. Any other value takes the email checks, though some branches below
     * test for exactly 1.
     */
    var nextType = 0

    // 是否从LoginActivity进入
    var isFromLoginActivity = false

    /**
     * Receives the chosen dial code through setAreaCode. While it is null, those updates are
     * skipped and only areaCodeData and SpManager change.
     */
    var viewModel: LoginPwdVM? = null

    /**
     * Starts with no country set. The login methods fall back to GB and 44 while countryCode or
     * countryNum is still null. A phone login therefore needs getLocalTel, getAreaCodeApi or
     * setSelectAreaData to fill this first.
     */
    var areaCodeData: SelectCountryNumberObjDetail = SelectCountryNumberObjDetail()

    /**
     * When 1, pwdLoginApi binds the typed account to a third-party account instead of logging in.
     * dealLoginData overwrites it with its own argument, and thirdPartyLoginData forces it to 1.
     * Both reset it to 0 on unhandled results.
     */
    var handleType = 0

    /**
     * Passed unchanged, with null turned into text by StringUtils.ifNull, to every activity this
     * presenter opens.
     */
    var needLoginUrl: String? = null

    /**
     * Sends email and bizType as a plain JSON body, without encryption. A code of 1010100028 asks
     * the view for an extra verification with the same arguments. Any other non-200 code only
     * shows the message. A 200 shows the message and moves to code entry with the returned txId,
     * or an empty token when it is absent.
     */
    private fun emailSendEmailCodeNewApi(bizType: String, email: String, userPassword: String) {
        mView?.showLoading()
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["email"] = email
        paramsMap["bizType"] = bizType
        mModel?.emailSendEmailCodeNewApi(
            GsonUtil.toJson(paramsMap).toRequestBody("application/json".toMediaTypeOrNull()),
            object : BaseObserver<Any>() {

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(baseBean: Any) {
                    // Assumes the model emits NewChangeTFAOtpBean for this call. Any other type
                    // makes the cast throw inside onNext.
                    val entity = baseBean as NewChangeTFAOtpBean
                    mView?.hideLoading()
                    if (entity.code == "1010100028") {
                        mView?.showVerificationRequired(email, userPassword, bizType)
                    } else if ("200" != entity.code) {
                        ToastUtils.showToast(entity.msg)
                    } else {
                        ToastUtils.showToast(entity.msg)
                        val token = StringUtils.ifNull(entity.data?.txId)
                        mView?.navigateToVerifyCode(email, userPassword, token, bizType)
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Callers in this file pass bizType 4 or 10, which use the older map-based request. This
     * response reports through resultCode and msgInfo instead of code and msg: V10060 triggers the
     * extra verification, and V00000 is success.
     */
    override fun emailSendEmailCodeApi(bizType: String, email: String, userPassword: String) {
        // bizType 为 24 时走新接口
        if ("24" == bizType) {
            emailSendEmailCodeNewApi(bizType, email, userPassword)
            return
        }
        mView?.showLoading()
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["email"] = email
        paramsMap["bizType"] = bizType
        mModel?.emailSendEmailCodeApi(paramsMap,
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(baseBean: Any) {
                    val entity = baseBean as ForgetPwdVerificationCodeBean
                    mView?.hideLoading()
                    if ("V10060" == entity.resultCode) {
                        mView?.showVerificationRequired(email, userPassword, bizType)
                    } else if ("V00000" != entity.resultCode) {
                        ToastUtils.showToast(entity.msgInfo)
                    } else {
                        ToastUtils.showToast(entity.msgInfo)
                        // The txId here sits one level deeper, under data.obj, than in the new
                        // API's response.
                        val token = StringUtils.ifNull(entity.data?.obj?.txId)
                        mView?.navigateToVerifyCode(email, userPassword, token, bizType)
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Fallback region. It writes the same United Kingdom and 44 values both to areaCodeData and to
     * SpManager, so a later getLocalTel finds a stored number and does not call the network again.
     */
    private fun initAreaData() {
        areaCodeData.countryCode = "GB"
        areaCodeData.countryNum = "44"
        areaCodeData.countryName = "United Kingdom"
        viewModel?.setAreaCode(areaCodeData.countryNum)
        SpManager.setCountryNum("44")
        SpManager.setCountryName("United Kingdom")
        SpManager.setCountryCode("GB")
    }

    /**
     * Matches the device locale's country, for example DE, against the server's country list. It
     * copies the first entry with that countryCode into areaCodeData and SpManager. A blank
     * locale, a failed or non-200 response, or no match all end in initAreaData. runCatching only
     * covers exceptions raised while reading the locale and issuing the request.
     */
    override fun getAreaCodeApi() {
        runCatching {
            val locale = LocaleResolver.getSystemLocale(context)
            val countryName = locale?.country
            if (countryName.isNullOrBlank()) {
                initAreaData()
                // runCatching is inline, so this return leaves getAreaCodeApi itself and skips the
                // request entirely.
                return
            }
            mModel?.getAreaCodeApi(
                object : BaseObserver<Any>() {
                    override fun onSubscribe(d: Disposable) {
                        mRxManager.add(d)
                    }

                    override fun onNext(baseBean: Any) {
                        val entity = baseBean as SelectCountryNumberBean?
                        if (entity == null || "200" != entity.code) {
                            initAreaData()
                            return
                        }
                        val selectCountryNumberObjs = entity.data ?: ArrayList<SelectCountryNumberObj>()
                        // The labelled break leaves both loops at the first match. A country
                        // listed in several groups therefore takes its data from the first group
                        // that contains it.
                        outer@ for (selectCountryNumberObj in selectCountryNumberObjs) {
                            val countrieList = selectCountryNumberObj.list ?: ArrayList<SelectCountryNumberObjDetail>()
                            for (countries in countrieList) {
                                if (countries.countryCode == countryName) {
                                    areaCodeData.countryCode = countries.countryCode
                                    areaCodeData.countryNum = countries.countryNum
                                    areaCodeData.countryName = countries.countryName
                                    viewModel?.setAreaCode(areaCodeData.countryNum)
                                    SpManager.setCountryNum(StringUtils.ifNull(countries.countryNum))
                                    SpManager.setCountryName(StringUtils.ifNull(countries.countryName))
                                    SpManager.setCountryCode(StringUtils.ifNull(countries.countryCode))
                                    break@outer
                                }
                            }
                        }
                        // The fallback only applies while countryCode is blank. If areaCodeData
                        // already held a code from an earlier call or selection and nothing
                        // matched, the earlier code stays in place.
                        if (areaCodeData.countryCode.isNullOrBlank()) {
                            initAreaData()
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        initAreaData()
                    }
                })
        }.onFailure {
            initAreaData()
        }
    }

    /**
     * Asks for passkey challenge data. It sends the phone with the current dial code, the email,
     * or both when both are non-empty. When the response carries non-empty jsonData, the view
     * starts passkey verification with it and the passKeyId. An empty response does nothing. No
     * loading view is shown before the call.
     */
    override fun passKeyLoginDataApi(phone: String, email: String) {
        var paramsMap = HashMap<String, String>()
        if (phone.isNotEmpty()) {
            paramsMap["phone"] = phone
            paramsMap["code"] = areaCodeData.countryNum ?: ""
        }
        if (email.isNotEmpty()) {
            paramsMap["email"] = email
        }
        mModel?.passKeyLoginDataApi(paramsMap,
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(baseBean: Any) {
                    val entity = baseBean as PasskeyLoginData?

                    if (!entity?.data?.obj?.jsonData.isNullOrEmpty()) {
                        mView?.startPasskeyVerify(
                            entity?.data?.obj?.jsonData ?: "",  entity?.data?.obj?.passKeyId ?: ""
                        )
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Runs the same account checks as pwdLoginApi, then sends the passkey result encrypted through
     * the password-login endpoint with type 17. The reply goes to dealLoginData with an empty
     * password and handleType 0, which also clears any third-party bind state.
     */
    override fun passkeyLoginApi(account: String?, challenge: String?, loginJsonResult: String?, passkeyId: String) {
        // Region values are only sent for phone logins. An email login sends both fields as empty
        // strings.
        val countryCode = if (nextType == 0) {
            areaCodeData.countryCode ?: "GB"
        } else {
            ""
        }
        val countryNum = if (nextType == 0) {
            areaCodeData.countryNum ?: "44"
        } else {
            ""
        }
        if (nextType == 0) {
            // Phone rule: the number must be non-empty. With dial code 86 it must have exactly 11
            // characters, otherwise at most 15. For example, 44 with 10 digits passes, 44 with 16
            // fails, and 86 with 10 fails. No minimum length applies outside 86.
            if (TextUtils.isEmpty(account) || ("86" == countryNum && account?.length != 11) || ("86" != countryNum && (account?.length
                    ?: 0) > 15)
            ) {
                ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
                return
            }
        } else {
            if (!EmailValidator.isValidEmail(account)) {
                ToastUtils.showToast(context.getString(R.string.please_enter_the_correct_mail))
                return
            }
        }
        mView?.showLoading()
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["count"] = account ?: ""
        paramsMap["countryCode"] = countryCode
        paramsMap["code"] = countryNum
        paramsMap["type"] = 17
        paramsMap["passKeyId"] = passkeyId
        paramsMap["challenge"] = challenge ?: ""
        paramsMap["loginJsonResult"] = loginJsonResult ?: ""
        val params: MutableMap<String, Any> = HashMap()
        // The whole map is serialised to JSON, encrypted, and sent as the single data field.
        val encryptStr = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_16_BYTE_KEY")
        params["data"] = encryptStr
        mModel?.pwdLoginApi(params,
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(baseBean: Any) {
                    val entity = baseBean as LoginBean
                    mView?.hideLoading()
                    dealLoginData(entity, account ?: "", "", "login", 0)
                    if ("V10017" == entity.resultCode
                        || "V10016" == entity.resultCode
                    ) return
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Sends either a normal password login or a bind request, depending on handleType. Both pass
     * the result to dealLoginData. Validation and the region fallback match passkeyLoginApi, and
     * nothing is sent when validation fails.
     */
    override fun pwdLoginApi(
        account: String?,
        password: String?,
        recaptcha: String?
    ) {
        val countryCode =
            if (nextType == 0) {
                areaCodeData.countryCode ?: "GB"
            } else {
                ""
            }
        val countryNum = if (nextType == 0) {
            areaCodeData.countryNum ?: "44"
        } else {
            ""
        }
        if (nextType == 0) {
            if (TextUtils.isEmpty(account) || ("86" == countryNum && account?.length != 11) || ("86" != countryNum && (account?.length
                    ?: 0) > 15)
            ) {
                ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
                return
            }

        } else {
            if (!EmailValidator.isValidEmail(account)) {
                ToastUtils.showToast(context.getString(R.string.please_enter_the_correct_mail))
                return
            }
        }
        mView?.showLoading()
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["count"] = account ?: ""
        paramsMap["userPassword"] = password ?: ""
        paramsMap["recaptcha"] = recaptcha ?: ""
        // Region fields are added only for phone logins, unlike passkeyLoginApi, which always
        // sends them.
        if (nextType == 0) {
            paramsMap["countryCode"] = countryCode
            paramsMap["code"] = countryNum
        }
        // Bind flow. The account goes under userTel or userEmail depending on nextType. The
        // third-party identity comes from stored Telegram authorisation if present, otherwise from
        // the generic third-party values in SpManager. The reply is handled with handleType 1 and
        // the telegram_bind source.
        if (handleType == 1) {
            if (nextType == 0) {
                paramsMap["userTel"] = account ?: ""
            } else {
                paramsMap["userEmail"] = account ?: ""//邮箱
            }
            val telegramAuthorize = SpManager.getTelegramAuthorizeData()
            // Stored Telegram data wins over the generic third-party fields. Only one of the two
            // sets is ever sent.
            if (telegramAuthorize != null) {
                paramsMap["thirdpartyType"] = "4"//4代表tgram
                paramsMap["telegramId"] = StringUtils.ifNull(telegramAuthorize.id)
                paramsMap["first_name"] = StringUtils.ifNull(telegramAuthorize.first_name)
                paramsMap["last_name"] = StringUtils.ifNull(telegramAuthorize.last_name)
                paramsMap["auth_date"] = StringUtils.ifNull(telegramAuthorize.auth_date)
                paramsMap["hash"] = StringUtils.ifNull(telegramAuthorize.hash)
                paramsMap["username"] = StringUtils.ifNull(telegramAuthorize.username)
                paramsMap["photo_url"] = StringUtils.ifNull(telegramAuthorize.photo_url)
            } else {
                paramsMap["thirdpartyId"] = SpManager.getThirdpartyId()
                paramsMap["thirdpartyType"] = SpManager.getThirdpartyType()
                paramsMap["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
                paramsMap["nickName"] = SpManager.getNickName()
                paramsMap["headImage"] = SpManager.getHeadImage()
            }
            val params: MutableMap<String, Any> = HashMap()
            val encryptStr = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_16_BYTE_KEY")
            params["data"] = encryptStr
            mModel?.bindUserApi(params,
                object : BaseObserver<Any>() {
                    override fun onSubscribe(d: Disposable) {
                        mRxManager.add(d)
                    }

                    override fun onNext(baseBean: Any) {
                        val entity = baseBean as LoginBean
                        mView?.hideLoading()
                        dealLoginData(entity, account ?: "", password ?: "", "telegram_bind", 1)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        mView?.hideLoading()
                    }
                })
        } else {
            // Plain login. The reply is handled with handleType 0, which clears any earlier bind
            // state.
            val params: MutableMap<String, Any> = HashMap()
            val encryptStr = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_16_BYTE_KEY")
            params["data"] = encryptStr
            mModel?.pwdLoginApi(params,
                object : BaseObserver<Any>() {
                    override fun onSubscribe(d: Disposable) {
                        mRxManager.add(d)
                    }

                    override fun onNext(baseBean: Any) {
                        val entity = baseBean as LoginBean
                        mView?.hideLoading()
                        dealLoginData(entity, account ?: "", password ?: "", "login", 0)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        mView?.hideLoading()
                    }
                })
        }
    }

    /**
     * Requests an SMS code to the server-known phone with bizType 10. Callers here pass an empty
     * validateCode. After an extra verification, a caller can pass the verification result, and
     * the stored smsCodeId is then added with it.
     */
    override fun getBindingTelSMSApi(
        userTel: String,
        userPassword: String,
        phone: String,
        countryCode: String,
        code: String,
        validateCode: String
    ) {
        mView?.showLoading()
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["phoneNumber"] = phone
        paramsMap["bizType"] = "10"
        paramsMap["phoneCountryCode"] = countryCode
        paramsMap["userPassword"] = userPassword
        paramsMap["phoneCode"] = code
        // Sets smsSendType to 1 for every request made by this method.
        paramsMap["smsSendType"] = 1

        if (validateCode.isNotEmpty()) {
            paramsMap["recaptcha"] = validateCode
            paramsMap["smsCodeId"] = SpManager.getSmsCodeId("")
        }

        // The encrypted text is passed through GsonUtil.toJson again before becoming the body.
        // thirdLoginTelegramApi sends its encrypted text directly instead.
        var encryptData = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_16_BYTE_KEY")
        mModel?.getBindingTelSMSApi(
            GsonUtil.toJson(encryptData).toRequestBody("application/json".toMediaTypeOrNull()),
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(t: Any) {
                    val entity = t as GetVerificationCodeBean
                    mView?.hideLoading()
                    // Clears the stored id on every reply before branching, so only the 1010100028
                    // branch below leaves a fresh id for the retry.
                    SpManager.setSmsCodeId("")
                    if ("200" == entity.code) {
                        if (!entity.msg.isNullOrEmpty()) ToastUtils.showToast(entity.msg)
                        // LoginHandleType follows nextType, ThirdHandleType is TELEGRAM only
                        // during a bind (handleType 1), and the verify screen runs in
                        // LOGIN_CHANGE_DEVICE mode. The analytics scene is chosen from handleType
                        // in the same way.
                        val signUpRequestBean = SignUpRequestBean(
                            phone,
                            userTel,
                            userPassword,
                            null,
                            null,
                            countryCode,
                            null,
                            code,
                            0,
                            null,
                            if (nextType == 1) LoginHandleType.EMAIL else LoginHandleType.PHONE,
                            SendCodeType.PHONE,
                            if (handleType == 1) ThirdHandleType.TELEGRAM else null,
                            null,
                            null,
                            null,
                            null,
                            VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE,
                            otpSensorsScene = if (handleType == 1) {
                                VerifySmsCodeViewModel.OTPSensorsScene.THIRD_PARTY_LOGIN
                            } else {
                                VerifySmsCodeViewModel.OTPSensorsScene.OTP_DEVICE_SWITCH
                            }
                        )

                        VerifySmsCodeNewActivityMain.launch(
                            context, signUpRequestBean, StringUtils.ifNull(needLoginUrl)
                        )
                    } else if ("1010100028" == entity.code) {
                        // Keeps the server's smsCodeId, or an empty string, so the next request
                        // with a validateCode can send it back.
                        entity.data?.let { SpManager.setSmsCodeId(it.smsCodeId.orEmpty()) }
                        mView?.navigateToSmsVerify(userTel, phone, countryCode, code, userPassword)
                    } else {
                        ToastUtils.showToast(entity.msg)
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Restores the region saved by an earlier login or lookup. With no stored dial number it falls
     * back to getAreaCodeApi. The name defaults to United Kingdom only when the stored number is
     * 44; for example, 33 with no stored name gives an empty name.
     */
    override fun getLocalTel() {
        val countryCode = SpManager.getCountryCode("GB")
        val countryNumber = SpManager.getCountryNum()
        val countryName =
            SpManager.getCountryName(if ("44" == countryNumber) "United Kingdom" else "")
        if (TextUtils.isEmpty(countryNumber)) {
            getAreaCodeApi()
        } else {
            areaCodeData.countryCode = countryCode
            areaCodeData.countryNum = countryNumber
            areaCodeData.countryName = countryName
            viewModel?.setAreaCode(areaCodeData.countryNum)
        }
    }

    /**
     * Routes a LoginBean by resultCode. Before branching, it always stores a non-blank crmUserId
     * and the regulator value, defaulting to "0". Each branch ends the call. It first replaces the
     * presenter's handleType with the argument, so callers decide whether the flow counts as a
     * third-party bind.
     */
    override fun dealLoginData(
        loginBean: LoginBean,
        userTel: String,
        userPassword: String,
        fromType: String,
        handleType: Int
    ) {
        this.handleType = handleType
        if (!loginBean.data?.obj?.crmUserId.isNullOrBlank()) {
            UserSession.setCrmUserId(StringUtils.ifNull(loginBean.data?.obj?.crmUserId))
        }
        val regulator = loginBean.data?.obj?.regulator ?: "0"
        SpManager.setSuperviseNum(regulator)
        val bundle = Bundle()
        when (val resultCode = loginBean.resultCode) {
            "V50000" -> {
                // V50000 branches on account status. Status 5 reopens this screen when entered
                // from LoginActivity, otherwise it reports pending approval. Status 4 sends an
                // email code with an empty password. Status 6 opens sign-up, and 8 opens password
                // entry. Any other status resets handleType and shows msgInfo. The bundle always
                // carries handle_type.
                val obj = loginBean.data?.obj
                bundle.putInt("handle_type", this.handleType)
                when (obj?.status) {
                    "5" -> {
                        if (isFromLoginActivity) {
                            bundle.putString("param_need_login_url", StringUtils.ifNull(needLoginUrl))
                            openActivity(LoginPwdActivity::class.java, bundle)
                        } else {
                            mView?.showPendingApproval()
                        }
                    }

                    "4" -> {
                        emailSendEmailCodeApi("4", StringUtils.ifNull(obj.email), "")
                    }

                    "6" -> openActivity(SignUpActivity::class.java, bundle)

                    "8" -> openActivity(EnterPasswordActivity::class.java, bundle)

                    else -> {
                        this.handleType = 0
                        ToastUtils.showToast(loginBean.msgInfo)
                    }
                }
                return
            }

            "V10036" -> {
                // V10036 opens two-factor verification. The phone comes from the server when
                // non-blank, otherwise from the typed account. thirdUserTel is only filled for
                // email logins (nextType 1), and the typed password travels as thirdToken. Any
                // exception while building or starting the screen is printed and the login stops
                // there.
                val obj = loginBean.data?.obj
                try {
                    var signUpRequestBean: SignUpRequestBean? = null
                    signUpRequestBean = SignUpRequestBean(
                        StringUtils.firstNonBlank(obj?.userTel, userTel),
                        obj?.email,
                        userPassword,
                        null,
                        null,
                        obj?.countryCode,
                        null,
                        obj?.code,
                        0,
                        null,
                        if (nextType == 0) LoginHandleType.PHONE else LoginHandleType.EMAIL,
                        thirdHandleType = if (this.handleType != 0) ThirdHandleType.TELEGRAM else null,
                    )
                    TFAVerifyActivity.start(
                        context,
                        fromType,
                        TFAVerifyParams(
                            thirdUserTel = if (nextType == 1) {
                                userTel
                            } else {
                                ""
                            },
                            thirdToken = userPassword,
                            userTel = obj?.userTel ?: userTel,
                            countryCode = obj?.countryCode,
                            twoFactorCode = obj?.code,
                            handleType = this.handleType,
                            nextType = nextType,
                            userValue = obj?.needAuthOptList
                        ).toTfaParamData(),
                        signUpRequestBean,
                        StringUtils.ifNull(needLoginUrl)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            "V10060" -> {
                // The same code asks either for a Telegram bind or for a password, depending on
                // whether this flow came in as a bind.
                if (this.handleType == 1) {
                    mView?.showTelegramBind()
                } else {
                    mView?.showNeedPassword()
                }
                return
            }

            "V10020" -> {
                mView?.showAccountFrozen()
                return
            }

            "V10035" -> {
                // V10035 needs a code before login can finish. Only wallet-eligible email logins
                // get an email code with bizType 10. Every other case, including all non-eligible
                // accounts, gets an SMS to the phone the server returned.
                val obj = loginBean.data?.obj
                if (SpManager.isEligibleForWallet()) {
                    if (nextType == 0) {
                        getBindingTelSMSApi(
                            userTel,
                            userPassword,
                            StringUtils.ifNull(obj?.userTel),
                            StringUtils.ifNull(obj?.countryCode),
                            StringUtils.ifNull(obj?.code),
                            ""
                        )
                    } else {
                        emailSendEmailCodeApi(
                            "10",
                            StringUtils.ifNull(obj?.email),
                            userPassword
                        )
                    }
                } else {
                    getBindingTelSMSApi(
                        userTel,
                        userPassword,
                        StringUtils.ifNull(obj?.userTel),
                        StringUtils.ifNull(obj?.countryCode),
                        StringUtils.ifNull(obj?.code),
                        ""
                    )
                }
                return
            }

            "V10005" -> {
                // V10005 sends a bizType 4 email code to the server email, or the typed account
                // when the server gives none. It also updates the analytics profile with the same
                // fallback.
                val obj = loginBean.data?.obj
                emailSendEmailCodeApi("4", obj?.email ?: userTel, userPassword)
                SensorsTracker.setUserProfile(
                    obj?.userTel,
                    obj?.email ?: userTel,
                    obj?.emailEventID,
                    obj?.crmUserId ?: null
                )
                return
            }

            "V10016", "V10017" -> {
                // V10016 and V10017 both complete the login. Only V10017 stores normalLogin as 1.
                // After saving, the server flag twoFactorUser or a locally stored 2FA flag for
                // this userId sends the user to account management. Otherwise the 2FA binding
                // screen opens.
                saveUserData(loginBean.data?.obj, loginBean.resultCode == "V10017", userPassword)
                val userIdentity = SpManager.getUserIdentity()
                CrashReporter.setUser(userIdentity)

                val twoFactorUser = loginBean.data?.obj?.twoFactorUser == true
                val user2faBinded =
                    SpManager.getUser2faBinded(StringUtils.ifNull(loginBean.data?.obj?.userId), false)
                if (twoFactorUser || user2faBinded) {
                    // 已绑定2FA则跳转到账户管理页面
                    openActivity(
                        AccountManagerActivity::class.java,
                        bundleOf(
                            "param_need_login_url" to StringUtils.ifNull(needLoginUrl),
                        )
                    )
                } else {
                    TFABindActivity.launch(
                        context,
                        fromType,
                        extra = StringUtils.ifNull(needLoginUrl)
                    )
                }
                return
            }

            "V10045" -> {
                // Hands a security check to the view. No session data is saved on this path.
                mView?.showSecurityCheck()
                return
            }

            else -> {
                // Unknown codes reset handleType so a later password login is not treated as a
                // bind.
                this.handleType = 0
                ToastUtils.showToast(loginBean.msgInfo)
                return
            }
        }
    }

    /**
     * Routes Telegram login replies the same way dealLoginData routes LoginBean codes, using
     * numeric codes instead. 1001004027 and 1001004028 complete login, with normalLogin only for
     * 1001004028. 1001004044 branches on status, 1001004007 opens 2FA verification, and 1001004015
     * asks for a Telegram bind. 1001004005 sends a code, and 1001004061 starts a security check.
     * handleType is forced to 1 first.
     */
    private fun thirdPartyLoginData(
        loginBean: ThirdPartyLoginBean,
        userTel: String,
        userPassword: String,
        fromType: String,
    ) {
        handleType = 1
        if (!loginBean.data?.crmUserId.isNullOrBlank()) {
            UserSession.setCrmUserId(StringUtils.ifNull(loginBean.data?.crmUserId))
        }
        val regulator = loginBean.data?.regulator ?: "0"
        SpManager.setSuperviseNum(regulator)
        val bundle = Bundle()
        when (loginBean.code) {
            "1001004027", "1001004028" -> {
                // The reply's data object is passed straight to saveUserData, so both login paths
                // store the session the same way.
                saveUserData(loginBean.data, loginBean.code == "1001004028", userPassword)
                val userIdentity = SpManager.getUserIdentity()
                CrashReporter.setUser(userIdentity)

                val twoFactorUser = loginBean.data?.twoFactorUser == true
                val user2faBinded =
                    SpManager.getUser2faBinded(StringUtils.ifNull(loginBean.data?.userId), false)
                if (twoFactorUser || user2faBinded) {
                    // 已绑定2FA则跳转到账户管理页面
                    openActivity(
                        AccountManagerActivity::class.java,
                        bundleOf(
                            "param_need_login_url" to StringUtils.ifNull(needLoginUrl),
                        )
                    )
                } else {
                    TFABindActivity.launch(
                        context,
                        fromType,
                        extra = StringUtils.ifNull(needLoginUrl)
                    )
                }
                return
            }

            "1001004044" -> {
                val obj = loginBean.data
                // handle_type is always 1 at this point unless a later branch resets it.
                bundle.putInt("handle_type", handleType)
                when (obj?.status) {
                    "5" -> {
                        if (isFromLoginActivity) {
                            bundle.putString("param_need_login_url", StringUtils.ifNull(needLoginUrl))
                            openActivity(LoginPwdActivity::class.java, bundle)
                        } else {
                            mView?.showPendingApproval()
                        }
                    }

                    "4" -> {
                        emailSendEmailCodeApi("4", StringUtils.ifNull(obj.email), "")
                    }

                    "6" -> openActivity(SignUpActivity::class.java, bundle)

                    "8" -> openActivity(EnterPasswordActivity::class.java, bundle)

                    else -> {
                        handleType = 0
                        ToastUtils.showToast(loginBean.msgInfo)
                    }
                }
                return
            }

            "1001004007" -> {
                val obj = loginBean.data
                try {
                    var signUpRequestBean: SignUpRequestBean? = null
                    // Unlike dealLoginData, ThirdHandleType is always TELEGRAM here, because this
                    // path only comes from a Telegram login.
                    signUpRequestBean = SignUpRequestBean(
                        StringUtils.firstNonBlank(obj?.userTel, userTel),
                        obj?.email,
                        userPassword,
                        null,
                        null,
                        obj?.countryCode,
                        null,
                        obj?.code,
                        0,
                        null,
                        if (nextType == 0) LoginHandleType.PHONE else LoginHandleType.EMAIL,
                        thirdHandleType = ThirdHandleType.TELEGRAM,
                    )
                    TFAVerifyActivity.start(
                        context,
                        fromType,
                        TFAVerifyParams(
                            thirdUserTel = if (nextType == 1) {
                                userTel
                            } else {
                                ""
                            },
                            thirdToken = userPassword,
                            userTel = obj?.userTel ?: userTel,
                            countryCode = obj?.countryCode,
                            twoFactorCode = obj?.code,
                            handleType = this.handleType,
                            nextType = nextType,
                            userValue = obj?.needAuthOptList
                        ).toTfaParamData(),
                        signUpRequestBean,
                        StringUtils.ifNull(needLoginUrl)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            "1001004015" -> {
                mView?.showTelegramBind()
                return
            }

            "1001004005" -> {
                val obj = loginBean.data
                if (SpManager.isEligibleForWallet()) {
                    if (nextType == 0) {
                        getBindingTelSMSApi(
                            userTel,
                            userPassword,
                            StringUtils.ifNull(obj?.userTel),
                            StringUtils.ifNull(obj?.countryCode),
                            StringUtils.ifNull(obj?.code),
                            ""
                        )
                    } else {
                        // Wallet-eligible email logins get a bizType 10 email code. Other cases
                        // fall through to the SMS request below, as in dealLoginData.
                        emailSendEmailCodeApi("10", StringUtils.ifNull(obj?.email), userPassword)
                    }
                } else {
                    getBindingTelSMSApi(
                        userTel,
                        userPassword,
                        StringUtils.ifNull(obj?.userTel),
                        StringUtils.ifNull(obj?.countryCode),
                        StringUtils.ifNull(obj?.code),
                        ""
                    )
                }
                return
            }

            "1001004061" -> {
                mView?.showSecurityCheck()
                return
            }

            else -> {
                // The fallback shows msg, not msgInfo, because ThirdPartyLoginBean reports its
                // text there.
                handleType = 0
                ToastUtils.showToast(loginBean.msg)
                return
            }
        }
    }

    /**
     * Writes the logged-in user into UserSession. The three order settings default to "2" when
     * empty. It then notifies analytics, crash reporting and listeners. nextType decides whether
     * an email event or a phone event is posted.
     */
    private fun saveUserData(obj: LoginObjBean?, normalLogin: Boolean, userPassword: String?) {
        val userTel = obj?.userTel
        val countryNumber = obj?.code
        val countryCode = obj?.countryCode
        val email = obj?.email
        UserSession.setUserTel(userTel)
        UserSession.setCountryCode(countryCode)
        UserSession.setCountryNum(countryNumber)
        UserSession.setUserId(obj?.userId)
        UserSession.setNormalLogin(if (normalLogin) 1 else 0)
        UserSession.setToken(obj?.token)
        UserSession.setXToken(obj?.xtoken)
        UserSession.setFastCloseState(
            if (TextUtils.isEmpty(obj?.fastCloseState)) "2" else obj?.fastCloseState
        )
        UserSession.setFastCloseCopyOrder(
            if (TextUtils.isEmpty(obj?.fastCloseCopyOrder)) "2" else obj?.fastCloseCopyOrder
        )
        UserSession.setOrderConfirmation(
            if (TextUtils.isEmpty(obj?.orderConfirmation)) "2" else obj?.orderConfirmation
        )
        UserSession.setEmail(email)
        UserSession.setUserNick(obj?.userNick)
        UserSession.setUserPic(obj?.pic)
        UserSession.setUserPassword(userPassword)
        obj?.userRegion?.let { DomainRegions.setNontradeDomain(it) }
        obj?.countryId?.let { UserSession.setCountryId(it) }
        // Joins the dial code and phone without a separator. For example, 44 and 7700900000 give
        // 447700900000. A null part renders as the text null, because of Kotlin string templates.
        AnalyticsTracker.login("$countryNumber$userTel")
        // Sharing stays enabled unless the server sends exactly "0". A null value also enables it.
        SpManager.setScreenshotShareEnable(obj?.screenShare != "0")
        // An email login posts a plain EmailChangedEvent. A phone login posts a sticky
        // TelChangedEvent, which later subscribers still receive, and saves phone and region for
        // getLocalTel. The country name comes from areaCodeData, not from the server.
        if (nextType == 1) {
            if (!email.isNullOrBlank()) {
                EventBus.getDefault().post(EmailChangedEvent().apply { setEmail(email) })
            }
        } else {
            if (!userTel.isNullOrBlank()) {
                EventBus.getDefault().postSticky(TelChangedEvent().apply { setTel(userTel) })
                SpManager.setUserTel(StringUtils.ifNull(userTel))
                SpManager.setCountryCode(StringUtils.ifNull(countryCode))
                SpManager.setCountryNum(StringUtils.ifNull(countryNumber))
                SpManager.setCountryName(StringUtils.ifNull(areaCodeData.countryName))
            }
        }
        SensorsTracker.setUserProfile(
            obj?.userTel,
            obj?.email,
            obj?.emailEventID,
            obj?.crmUserId
        )
        CrashReporter.refresh()
    }

    /**
     * Keeps the caller's object itself. Later writes in getAreaCodeApi or getLocalTel then change
     * that same instance.
     */
    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {
        this.areaCodeData = areaCodeData
    }

    /**
     * 获取telegram bot id
     */
    override fun telegramGetBotIdApi() {
        // On code 200, passes the reply's data to the view. Any other code only shows the message.
        mView?.showLoading()
        mModel?.telegramGetBotIdApi(object : BaseObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(t: Any) {
                val entity = t as TelegramGetBotBean
                mView?.hideLoading()
                if ("200" == entity.code) {
                    mView?.showTelegramBotId(entity.data)
                } else {
                    ToastUtils.showToast(entity.msg)
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                mView?.hideLoading()
            }
        })
    }

    /**
     * telegram第三方登录
     */
    override fun thirdLoginTelegramApi(validate: String?, password: String?) {
        // Builds the Telegram login request from stored authorisation, or from the generic
        // third-party fields when none is stored. Captcha and password are added only when
        // non-blank. The encrypted text itself is the request body. The reply goes to
        // thirdPartyLoginData with an empty phone and the telegram_login source.
        var paramsMap: MutableMap<String, Any>
        paramsMap = HashMap()
        val telegramAuthorize = SpManager.getTelegramAuthorizeData()//获取telegram授权数据
        if (telegramAuthorize != null) {
            paramsMap["thirdpartyType"] = "4"//4代表tgram
            paramsMap["telegramId"] = StringUtils.ifNull(telegramAuthorize.id)
            paramsMap["first_name"] = StringUtils.ifNull(telegramAuthorize.first_name)
            paramsMap["last_name"] = StringUtils.ifNull(telegramAuthorize.last_name)
            paramsMap["auth_date"] = StringUtils.ifNull(telegramAuthorize.auth_date)
            paramsMap["hash"] = StringUtils.ifNull(telegramAuthorize.hash)
            paramsMap["username"] = StringUtils.ifNull(telegramAuthorize.username)
            paramsMap["photo_url"] = StringUtils.ifNull(telegramAuthorize.photo_url)
        } else {
            paramsMap["thirdpartyId"] = SpManager.getThirdpartyId()
            paramsMap["thirdpartyType"] = SpManager.getThirdpartyType()
            paramsMap["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
        }
        if (!validate.isNullOrBlank()) {
            paramsMap["recaptcha"] = StringUtils.ifNull(validate)
        }
        if (!password.isNullOrBlank()) {
            paramsMap["userPassword"] = StringUtils.ifNull(password)
        }
        val encryptData = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_16_BYTE_KEY")
        val body = encryptData.toRequestBody("application/json".toMediaTypeOrNull())

        mView?.showLoading()
        mModel?.thirdPartyLoginApi(body,
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(t: Any) {
                    val entity = t as ThirdPartyLoginBean
                    mView?.hideLoading()
                    thirdPartyLoginData(entity, "", StringUtils.ifNull(password), "telegram_login")
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    mView?.hideLoading()
                }
            })
    }

    /**
     * 埋点-第三方登录按钮点击
     */
    fun sensorsTrackThirdLogin(position: String) {
        // Sends the Login_Telegram_Click event with the given position as its only property.
        val jsonObject = JSONObject().apply {
            put("position", position)
        }
        SensorsTracker.track("Login_Telegram_Click", jsonObject)
    }
}
