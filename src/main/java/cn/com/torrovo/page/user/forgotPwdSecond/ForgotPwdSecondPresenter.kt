package cn.com.torrovo.page.user.forgotPwdSecond

import android.os.Bundle
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.DataObjStringBean
import cn.com.torrovo.data.account.ForgetPwdVerificationBean
import cn.com.torrovo.data.account.ForgetPwdVerificationCodeBean
import cn.com.torrovo.page.user.login.LoginType
import cn.com.torrovo.page.user.login.model.VerificationModel
import cn.com.torrovo.page.user.login.presenter.VerificationPresenter
import cn.com.torrovo.util.GsonUtil
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseObserver
import unnamed.CryptoUtil
import unnamed.ForgetPwdSecondView
import unnamed.ForgotPwdView
import unnamed.SendCodeUtil

/**
 * The second and third forgot-password steps: the code sent to the e-mail address or phone is
 * checked (second step, [ForgetPwdSecondView]), then the new password is set (third step,
 * [ForgotPwdView]). smsSendType "3" is e-mail, "1" SMS and "2" WhatsApp.
 */
class ForgotPwdSecondPresenter : ForgetPwdSecondContract.Presenter() {

    var email: String? = null
        private set
    var txId: String? = null
        private set
    var mobile: String? = null
        private set
    var smsSendType: String = "1"
        private set
    var countryCode: String? = null
        private set
    var code: String? = null
        private set
    var handleType: Int = 0
        private set
    var pwd: String? = null
        private set
    var firstEmailLogin: Boolean = false
        private set
    var needLoginUrl: String = ""
        private set

    /** The type that the first login's code was sent with ("4" after a first login by e-mail). */
    var bizType: String = "4"

    /** True until the countdown has been started once for this flow. */
    var isFirstCount: Boolean = true
        private set

    /** The code the check accepted; the password change sends it back as proof. */
    private var randStr: String? = null

    private val sendCodeUtil by lazy { SendCodeUtil() }

    /** Logs a first e-mail login in with its code as the code page does, and goes on as a login does. */
    private val loginPresenter by lazy { VerificationPresenter().also { it.attach(context, null, VerificationModel()) } }

    private val secondView: ForgetPwdSecondView? get() = mView as? ForgetPwdSecondView
    private val thirdView: ForgotPwdView? get() = mView as? ForgotPwdView

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setTxId(txId: String?) {
        this.txId = txId
    }

    fun setMobile(mobile: String?) {
        this.mobile = mobile
    }

    fun setSmsSendType(smsSendType: String) {
        this.smsSendType = smsSendType
    }

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    fun setCode(code: String?) {
        this.code = code
    }

    fun setHandleType(handleType: Int) {
        this.handleType = handleType
    }

    fun setPwd(pwd: String?) {
        this.pwd = pwd
    }

    fun setFirstEmailLogin(firstEmailLogin: Boolean) {
        this.firstEmailLogin = firstEmailLogin
    }

    fun setNeedLoginUrl(needLoginUrl: String) {
        this.needLoginUrl = needLoginUrl
    }

    fun setFirstCount(isFirstCount: Boolean) {
        this.isFirstCount = isFirstCount
    }

    fun getRandStr(): String? = randStr

    fun setRandStr(randStr: String?) {
        this.randStr = randStr
    }

    override fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        sendCodeUtil.setup(listener = listener)
    }

    override fun startSendCodeUtil() {
        if (sendCodeUtil.canSendCode()) {
            sendCodeUtil.start()
        }
    }

    override fun stopSendCodeUtil() {
        sendCodeUtil.stop()
    }

    /** Sends the code of an e-mail address's first login again. */
    override fun emailSendEmailCodeApi() {
        val map = hashMapOf<String, Any>("email" to email.orEmpty(), "bizType" to bizType)
        mModel?.emailSendEmailCodeApi(map, object : BaseObserver<Any>() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onNext(t: Any) {
                val bean = t as? ForgetPwdVerificationCodeBean ?: return
                if (bean.resultCode == CODE_FIRST_LOGIN_OK) {
                    txId = bean.data?.obj?.txId ?: txId
                    stopSendCodeUtil()
                    startSendCodeUtil()
                }
                secondView?.onMsg(bean.msgInfo)
            }
        })
    }

    /** Sends the forgot-password code to the e-mail address; [validateCode] is a captcha result or "". */
    override fun getEmailVerificationCodeApi(validateCode: String) {
        val body = sendCodeParams(validateCode)
        body["email"] = email.orEmpty()
        mModel?.getEmailVerificationCodeApi(encryptedBody(body), sendCodeObserver())
    }

    /** Sends the forgot-password code to the phone over the current smsSendType. */
    override fun getMobileVerificationCodeApi(validateCode: String) {
        val body = sendCodeParams(validateCode)
        body["phoneNumber"] = mobile.orEmpty()
        body["phoneCountryCode"] = countryCode.orEmpty()
        body["phoneCode"] = code.orEmpty()
        mModel?.getMobileVerificationCodeApi(encryptedBody(body), sendCodeObserver())
    }

    /** The restriction on withdrawals that a password change of [type] brings, shown as a tip. */
    override fun getWithdrawRestrictionMsgApi(type: Int) {
        val body = GsonUtil.toJson(hashMapOf("type" to type)).toRequestBody(JSON)
        mModel?.getWithdrawRestrictionMsgApi(body, object : BaseObserver<Any>() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onNext(t: Any) {
                val bean = t as? DataObjStringBean ?: return
                if (bean.code == CODE_OK) thirdView?.showErrorMessage(bean.data?.obj)
            }
        })
    }

    override fun goEditPwdApi(pwd: String?, pwdAgain: String?, verificationCode: String?) {
        if (pwd.isNullOrEmpty() || pwd != pwdAgain) return
        val body = hashMapOf(
            "email" to email.orEmpty(),
            "phoneNumber" to mobile.orEmpty(),
            "phoneCountryCode" to countryCode.orEmpty(),
            "phoneCode" to code.orEmpty(),
            "smsSendType" to smsSendType,
            "txId" to txId.orEmpty(),
            "randStr" to verificationCode.orEmpty(),
            "password" to pwd,
        )
        mModel?.goEditPwdApi(encryptedBody(body), object : BaseObserver<Any>() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                thirdView?.hideLoading()
            }

            override fun onNext(t: Any) {
                thirdView?.hideLoading()
                val bean = t as? BaseBean ?: return
                if (bean.code == CODE_OK) {
                    thirdView?.onResetPasswordSuccess()
                } else {
                    thirdView?.showErrorMessage(bean.msg)
                }
            }
        })
    }

    override fun validateEmailFirstLoginCodeApi(validateCode: String) {
        val map = hashMapOf<String, Any>(
            "email" to email.orEmpty(),
            "code" to validateCode,
            "txId" to txId.orEmpty(),
            "bizType" to bizType,
        )
        mModel?.validateEmailFirstLoginCodeApi(map, validateObserver(validateCode))
    }

    override fun validateEmailForgetPwdCodeApi(validateCode: String) {
        val body = hashMapOf(
            "email" to email.orEmpty(),
            "code" to validateCode,
            "txId" to txId.orEmpty(),
            "bizType" to BIZ_TYPE_FORGET_PWD,
        )
        mModel?.validateEmailForgetPwdCodeApi(encryptedBody(body), validateObserver(validateCode))
    }

    override fun validateSmsForgetPwdCodeApi(validateCode: String) {
        val body = hashMapOf(
            "phoneNumber" to mobile.orEmpty(),
            "phoneCountryCode" to countryCode.orEmpty(),
            "phoneCode" to code.orEmpty(),
            "smsSendType" to smsSendType,
            "code" to validateCode,
            "bizType" to BIZ_TYPE_FORGET_PWD,
        )
        mModel?.smsValidateSmsForgetPwdCodeApi(encryptedBody(body), validateObserver(validateCode))
    }

    private fun sendCodeParams(validateCode: String): HashMap<String, String> {
        val body = hashMapOf("smsSendType" to smsSendType, "bizType" to BIZ_TYPE_FORGET_PWD)
        // A captcha answer goes out with the smsCodeId kept from the reply that asked for it.
        if (validateCode.isNotEmpty()) {
            body["recaptcha"] = validateCode
            body["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        return body
    }

    /** A sent code restarts the countdown; a reply asking for a captcha starts it on the screen. */
    private fun sendCodeObserver() = object : BaseObserver<Any>() {
        override fun onSubscribe(disposable: Disposable) {
            mRxManager.add(disposable)
        }

        override fun onNext(t: Any) {
            val bean = t as? ForgetPwdVerificationBean ?: return
            SpManager.setSmsCodeId("")
            when (bean.code) {
                CODE_NEED_CAPTCHA -> {
                    SpManager.setSmsCodeId(bean.data?.smsCodeId.orEmpty())
                    secondView?.startCaptchaVerify()
                    thirdView?.startCaptchaVerify()
                }
                CODE_OK -> {
                    stopSendCodeUtil()
                    startSendCodeUtil()
                    secondView?.onMsg(bean.msg)
                }
                else -> secondView?.onMsg(bean.msg) ?: thirdView?.showErrorMessage(bean.msg)
            }
        }
    }

    /**
     * A right code moves on: a first e-mail login logs in with it; else to binding the account
     * first when it was made with a third-party login, else to setting the new password.
     */
    private fun validateObserver(validateCode: String) = object : BaseObserver<Any>() {
        override fun onSubscribe(disposable: Disposable) {
            mRxManager.add(disposable)
        }

        override fun onNext(t: Any) {
            val bean = t as? BaseBean ?: return
            // The first login's check answers in the older form (resultCode, msgInfo).
            if (if (firstEmailLogin) bean.resultCode != CODE_FIRST_LOGIN_OK else bean.code != CODE_OK) {
                secondView?.onMsg(if (firstEmailLogin) bean.msgInfo else bean.msg)
                return
            }
            secondView?.hideKeyboard()
            if (firstEmailLogin) {
                loginPresenter.pwdLoginApi(handleType, LoginType.TYPE_EMAIL, validateCode, null, null, email, pwd, "")
                return
            }
            randStr = validateCode
            if (handleType != 0) {
                secondView?.navigateToLoginBind(Bundle().apply {
                    putString("email", email)
                    putString("mobile", mobile)
                    putString("countryCode", countryCode)
                    putString("code", code)
                    putString("txId", txId)
                    putInt("handle_type", handleType)
                    putString("param_need_login_url", needLoginUrl)
                })
            } else {
                secondView?.navigateToThirdFragment(validateCode)
            }
        }
    }

    private fun encryptedBody(params: Map<String, String>): RequestBody =
        CryptoUtil.encrypt(GsonUtil.toJson(params), "<encryption-key>").toRequestBody(JSON)

    override fun detach() {
        stopSendCodeUtil()
        super.detach()
    }

    companion object {
        private val JSON = "application/json".toMediaTypeOrNull()
        private const val CODE_OK = "200"
        private const val CODE_NEED_CAPTCHA = "1010100028"
        private const val BIZ_TYPE_FORGET_PWD = "8"
        private const val CODE_FIRST_LOGIN_OK = "V00000"
    }
}
