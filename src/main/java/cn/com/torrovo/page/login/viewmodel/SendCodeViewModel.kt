package cn.com.torrovo.page.login.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.DataOfBoolean
import cn.com.torrovo.data.account.ChangeTFAOtpData
import cn.com.torrovo.data.account.SmsChannelsBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.SendCodeUtil
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * Sends the one-time codes of the login, sign-up and security screens (SMS or e-mail), checks the
 * password before a sensitive change, and runs the resend countdown. The screens fill
 * [signUpRequestBean] before each call; what the server returns (txId, smsCodeId) is written back
 * into it.
 */
class SendCodeViewModel : BaseViewModel() {

    var signUpRequestBean: SignUpRequestBean? = null

    /**
     * The id of the code request last sent, handed on to the next verification step.
     */
    var businessId: String? = null

    /** The business type whose request asked for a captcha; the screen retries with its result. */
    val showCaptchaLiveData = EventLiveData<String>()

    /** The business type whose code was sent. */
    val sendCodeSuccessLiveData = EventLiveData<String>()

    /** The captcha result the password check passed with, for the code request that follows. */
    val checkPwdSuccessLiveData = EventLiveData<String>()

    val validateEmailCodeSuccessLiveData = EventLiveData<Boolean>()
    val getSmsChannelsLiveData = MutableLiveData<List<SmsChannelsBean?>>()
    val accountExistsLiveData = EventLiveData<String>()
    val guideRegisterLiveData = EventLiveData<Unit>()
    val guideLoginLiveData = EventLiveData<Unit>()

    private val sendCodeUtil by lazy { SendCodeUtil() }

    fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        sendCodeUtil.setup(listener = listener)
    }

    fun startSendCodeUtil() {
        if (sendCodeUtil.canSendCode() != false) {
            sendCodeUtil.start()
        }
    }

    fun stopSendCodeUtil() {
        sendCodeUtil.stop()
    }

    /**
     * Sends an SMS code for [type] to the bean's number, over the channel in its sendCodeType.
     * [validate] is the captcha result of a retry.
     */
    fun sendPhoneCodeApi(type: String, validate: String? = null) {
        val bean = signUpRequestBean
        val params = HashMap<String, Any>()
        params["userTel"] = bean?.mobile.orEmpty()
        params["phoneCountryCode"] = bean?.countryCode.orEmpty()
        params["code"] = bean?.countryNum.orEmpty()
        params["type"] = type
        params["smsSendType"] = (bean?.sendCodeType ?: SendCodeType.PHONE).value
        params["token"] = UserSession.getToken()
        if (!validate.isNullOrEmpty()) {
            params["recaptcha"] = validate
            params["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        requestNetWithLoading(this, {
            ApiClient.networkApi().getTelSms(params)
        }, { result ->
            handleSendCodeResult(type, result as? ApiResponse<ChangeTFAOtpData>)
        }, showLoading = true)
    }

    /**
     * Sends an e-mail code for [type] to the bean's address. [validate] is the captcha result of a
     * retry, or the result the password check passed with.
     */
    fun sendEmailCodeApi(type: String, validate: String? = null) {
        val bean = signUpRequestBean
        val params = HashMap<String, Any>()
        params["email"] = bean?.email.orEmpty()
        params["bizType"] = type
        params["token"] = UserSession.getToken()
        if (!validate.isNullOrEmpty()) {
            params["recaptcha"] = validate
            params["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        bean?.sendCodeType = SendCodeType.EMAIL
        requestNetWithLoading(this, {
            ApiClient.networkApi().sendEmailCodeForm(params)
        }, { result ->
            handleSendCodeResult(type, result as? ApiResponse<ChangeTFAOtpData>)
        }, showLoading = true)
    }

    private fun handleSendCodeResult(type: String, response: ApiResponse<ChangeTFAOtpData>?) {
        // Every reply clears the stored smsCodeId, so it is only reused after a captcha prompt.
        SpManager.setSmsCodeId("")
        when {
            response == null -> Unit
            response.code() == CODE_NEED_CAPTCHA -> {
                SpManager.setSmsCodeId(response.data()?.obj?.smsCodeId.orEmpty())
                showCaptchaLiveData.value = type
            }
            response.code() == CODE_ACCOUNT_EXISTS -> accountExistsLiveData.value = response.message()
            response.isSuccess() -> {
                val obj = response.data()?.obj
                signUpRequestBean?.txId = obj?.txId
                signUpRequestBean?.srcId = obj?.srcId
                signUpRequestBean?.srcToken = obj?.srcToken
                businessId = obj?.srcId
                sendCodeSuccessLiveData.value = type
            }
            else -> ToastUtils.showToast(response.message())
        }
    }

    /**
     * Checks the e-mail code in the bean for [type]; on success sends [canNext] to the screen.
     */
    fun validateEmailCodeApi(type: String, canNext: Boolean = true) {
        val bean = signUpRequestBean
        val params = HashMap<String, Any>()
        params["token"] = UserSession.getToken()
        params["bizType"] = type
        params["code"] = bean?.smsCode.orEmpty()
        params["txId"] = bean?.txId.orEmpty()
        requestNetWithLoading(this, {
            ApiClient.networkApi().preValidateEmailCodeForm(params)
        }, { result ->
            val response = result as? ApiResponse<ChangeTFAOtpData> ?: return@requestNetWithLoading
            if (response.isSuccess()) {
                // The checked code and its txId stay with the bean: a change of e-mail sends them
                // as the original address's proof.
                bean?.oldTxId = bean?.txId
                bean?.oldEmailCode = bean?.smsCode
                response.data()?.obj?.txId?.let { bean?.txId = it }
                validateEmailCodeSuccessLiveData.value = canNext
            } else {
                ToastUtils.showToast(response.message())
            }
        }, showLoading = true)
    }

    /**
     * Checks the password in the bean before a change of phone or e-mail. [validate] is the
     * captcha result of a retry; [isPhone] names which change asked, for the captcha prompt.
     */
    fun checkUserPasswordApi(validate: String? = null, isPhone: Boolean = false) {
        val params = HashMap<String, Any?>()
        params["password"] = signUpRequestBean?.pwd
        if (!validate.isNullOrEmpty()) params["recaptcha"] = validate
        val body = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(this, {
            ApiClient.hgwApi().checkPassword(body)
        }, { result ->
            val response = result as? ApiResponse<DataOfBoolean> ?: return@requestNetWithLoading
            when {
                response.code() == CODE_NEED_CAPTCHA ->
                    showCaptchaLiveData.value = if (isPhone) TYPE_CHECK_PWD_PHONE else TYPE_CHECK_PWD_EMAIL
                response.isSuccess() && response.data()?.value != false ->
                    checkPwdSuccessLiveData.value = validate.orEmpty()
                else -> ToastUtils.showToast(response.message())
            }
        }, showLoading = true)
    }

    /**
     * Sends the code that confirms a change of login password, by e-mail or SMS as the bean says.
     */
    fun modifyPwdVerificationCodeApi(validate: String?) {
        if (signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            sendEmailCodeApi(TYPE_MODIFY_PWD, validate)
        } else {
            sendPhoneCodeApi(TYPE_MODIFY_PWD, validate)
        }
    }

    /**
     * Sends the sign-up SMS code of the ASIC flow.
     */
    fun asicGetTelRegisterSmsApi(validate: String?) {
        sendPhoneCodeApi(TYPE_REGISTER, validate)
    }

    /**
     * The channels (SMS, WhatsApp, …) over which a code can reach the bean's number.
     */
    fun getSmsChannelsApi() {
        val params = HashMap<String, Any?>()
        params["phoneCountryCode"] = signUpRequestBean?.countryCode
        params["phoneCode"] = signUpRequestBean?.countryNum
        params["phoneNumber"] = signUpRequestBean?.mobile
        val body = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(this, {
            ApiClient.hgwApi().getAvailableSmsChannels(body)
        }, { result ->
            val response = result as? ApiResponse<MutableList<SmsChannelsBean?>?>
            getSmsChannelsLiveData.value =
                if (response?.isSuccess() == true) response.data().orEmpty() else emptyList()
        }, {
            getSmsChannelsLiveData.value = emptyList()
        })
    }

    override fun onCleared() {
        super.onCleared()
        sendCodeUtil.stop()
    }

    companion object {
        /** The server asks for a captcha before it sends a code. */
        private const val CODE_NEED_CAPTCHA = "1010100028"
        /** The number already belongs to an account, so it logs in instead. */
        private const val CODE_ACCOUNT_EXISTS = "1010100077"
        private const val TYPE_REGISTER = "1"
        private const val TYPE_MODIFY_PWD = "1"
        private const val TYPE_CHECK_PWD_PHONE = "check_pwd_phone"
        private const val TYPE_CHECK_PWD_EMAIL = "check_pwd_email"
    }
}
