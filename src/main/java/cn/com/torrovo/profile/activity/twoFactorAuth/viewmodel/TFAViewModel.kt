/*
 * Drives a two-factor authentication flow: finding the user's verification method, sending and
 * checking an SMS or email code, verifying a password, and then enabling or rebinding the
 * authenticator. Each Api method builds its parameters from UserSession and the fields the screens
 * set. It runs the call through requestNetWithLoadingDefaults and shows the server message as a
 * toast on failure. On success it stores results in fields or LiveData and calls sendEvent.
 * Success events carry DataEvent step ids "1" to "4", while "countDown" asks for the resend timer
 * that countDown runs. The send calls store txId or smsCodeId, and the later validate and bind
 * calls read txId, otpValidateCode, password, tCode and verificationType, so those must be set
 * first.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.TFAResultData
import cn.com.torrovo.data.profile.AuthConfigObjBean
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.CryptoUtil
import unnamed.RSAUtil
import unnamed.StringUtils
import unnamed.ToastUtils
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults
import java.util.HashMap

class TFAViewModel : BaseViewModel(){

    companion object {
        const val PAGE_LINK = 1
        const val PAGE_PWD = 2
        const val PAGE_OPT = 3
        const val PAGE_VERIFY = 4
        const val PAGE_RESULT = 5
        const val PAGE_BIND_PROMPT = 11
        const val PAGE_RESET_PROMPT = 13
        const val TYPE_BIND = "bind"
        const val TYPE_CHANGE = "change"
        const val TYPE_RESET = "reset"
    }

    //验证类型（1:邮箱验证，其他:短信验证）
    var verificationType: Int? = null
    val pageFromLiveData by lazy {
        MutableLiveData<Any?>()
    }
    var pageType :String = ""
    var needLoginUrl: String? = null
    /**
     * Sent as tCode next to newTCode in twoFactorChangeBindApi, so it must be set before that
     * call.
     */
    var tCode :String = ""
    var password: String? = null
    val paramLiveData by lazy {
        MutableLiveData<Any?>()
    }
    val currentPageLiveData by lazy {
        MutableLiveData<Int>(0)
    }
    /**
     * Holds the SMS send type, "2" when AppConfig selects the alternate type and "1" otherwise,
     * fixed on first access. changeGetTelSmsApi can overwrite it, and twoFactorChangeBindApi sends
     * it as phoneSendType.
     */
    val sendTypeLiveData by lazy {
        if (AppConfig.isAlternateSmsSendType()) {
            MutableLiveData<String>("2")
        } else {
            MutableLiveData<String>("1")
        }
    }
    /**
     * The code the user typed, read by SMS validation, email pre-validation and the change-bind
     * request.
     */
    var otpValidateCode: String = ""
    /**
     * Set from the email send response and read by email pre-validation and by the email branch of
     * change-bind.
     */
    var txId: String? = ""
    var smsCodeId: String? = ""
    var tfaChangeResult: ApiResponse<TFAResultData>? = null
    val tfaSettingLiveData by lazy {
        MutableLiveData<TFASettingData.Obj?>(null)
    }
    /**
     * Remaining seconds of the resend timer. It is reset to null after each successful code send
     * and then filled by countDown.
     */
    val countDownLiveData by lazy {
        MutableLiveData<Int?>(null)
    }
    val getAuthConfigSuccessLiveData = MutableLiveData<Pair<String, AuthConfigObjBean?>>()
    /**
     * Kept so that a new countDown can cancel the one still running.
     */
    var countDownJob: Job? = null
    var tfaBindResult: ApiResponse<Any>? = null
    //注册时用的接口参数bean类
    var signUpRequestBean: SignUpRequestBean? = null

    /**
     * Requests an SMS code for the session phone with type "18". The parameters are turned into
     * JSON, encrypted with CryptoUtil and sent as the single field data. sendTypeLiveData is
     * updated with setValue, so this must run on the main thread. With no arguments it resends
     * using the current send type and an empty recaptcha.
     */
    fun changeGetTelSmsApi(smsSendType: String? = sendTypeLiveData.value, recaptcha: String = "") {
        // 更新发送类型
        sendTypeLiveData.setValue(smsSendType)
        val data4Param = hashMapOf<String, Any?>().apply {
            put("phoneCountryCode", UserSession.getCountryCode())
            put("code", UserSession.getCountryCode())
            put("userTel", UserSession.getUserTel())
            put("type", "18")
            put("recaptcha", recaptcha)
            put("smsCodeId", null)
            put("smsSendType", sendTypeLiveData.value)
            put("userPassword", null)
        }

        val encField = CryptoUtil.encrypt(GsonUtil.toJson(data4Param), "ENCRYPTION_KEY_PLACEHOLDER")
        val data4Body = hashMapOf<String, Any?>("data" to encField)

        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getTelSms(data4Body as HashMap<String, Any>) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                countDownLiveData.setValue(null)
                smsCodeId = response.data?.obj?.smsCodeId
                sendEvent("countDown")
            })
    }

    /**
     * Asks whether the session device changed. If deviceChange is true, the event is popUpMsg,
     * which may be null. Otherwise it is Boolean false, so observers tell the cases apart by the
     * event's type.
     */
    fun twoFactorJudgeUserChangeDeviceApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().judgeUserChangeDevice(UserSession.getToken(), 1) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                var changeDevice = response.data?.obj?.deviceChange == true
                if (changeDevice){
                    sendEvent(response.data?.obj?.popUpMsg)
                }else{
                    sendEvent(false)
                }
            })
    }

    /**
     * Unlike the other encrypted calls, the encrypted string is passed through Gson again. The
     * request body is therefore a JSON string literal rather than an object with a data field.
     * Success emits step "2".
     */
    fun verifyPasswordApi() {
        val data = HashMap<String,String?>()
        data["password"] = password
        val param = CryptoUtil.encrypt(GsonUtil.toJson(data), "ENCRYPTION_KEY_PLACEHOLDER")
        requestNetWithLoadingDefaults(
            // 加密后的字符串再转成JSON作为请求体
            request = { ApiClient.hgwApi().verifyPassword(GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull())) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                sendEvent(DataEvent("2", true))
            })
    }

    /**
     * Validates otpValidateCode against the session phone with the same type "18" used when
     * sending. Success emits step "3", the same step the email path emits.
     */
    fun smsValidateSmsCodeApi() {
        val data = HashMap<String, String>().apply {
            this["validateCode"] = otpValidateCode
            this["code"] = "18"
            this["nationalCode"] = UserSession.getCountryCode()
            this["phoneNum"] = UserSession.getUserTel()
        }
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().validateSmsCode(data as HashMap<String, Any>) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                sendEvent(DataEvent("3", true))
            })
    }

    /**
     * Success emits step "1". verificationType is stored after the code request has started, and
     * twoFactorChangeBindApi later uses it to choose email or phone fields.
     */
    fun twoFactorGetVerificationListApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getVerificationList(UserSession.getToken(),1) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                response.data?.obj?.authType?.takeIf { it == 1 }?.let {
                    emailSendEmailCodeApi()
                }?: changeGetTelSmsApi()
                this@TFAViewModel.verificationType = response.data?.obj?.authType
                sendEvent(DataEvent("1", true))
            })
    }

    /**
     * Checks otpValidateCode against the txId stored by emailSendEmailCodeApi, so that call must
     * succeed first.
     */
    fun emailPreValidateEmailCodeApi() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().preValidateEmailCode(UserSession.getToken(), "1", otpValidateCode, txId)
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                sendEvent(DataEvent("3", true))
            })
    }

    /**
     * On success it stores txId, clears the countdown and emits "countDown", the same steps as the
     * SMS path.
     */
    fun emailSendEmailCodeApi() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().sendEmailCode(UserSession.getToken(), "1")
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                countDownLiveData.setValue(null)
                txId = response.data?.obj?.txId
                sendEvent("countDown")
            })
    }

    fun twoFactorEnableApi(authCode: String) {
        val data = HashMap<String,String?>()
        data["token"] =  UserSession.getToken()
        data["authCode"] =  authCode
        data["password"] =  password
        val param = CryptoUtil.encrypt(GsonUtil.toJson(data), "ENCRYPTION_KEY_PLACEHOLDER")
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().enableTwoFactor(hashMapOf<String, String?>("data" to param) as HashMap<String, Any>)
            },
            onSuccess = { response ->
                if (!response.isSuccess() && response.code() != "V50006") {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                tfaBindResult = response
                sendEvent(DataEvent("4", true))
            })
    }

    fun twoFactorChangeBindApi(newTCode: String) {
        val data = HashMap<String, String?>().apply {
            this["token"] = UserSession.getToken()
            this["tCode"] = tCode
            this["newTCode"] = newTCode
            // verificationType 1 sends the email txId and code. Null or any other value sends the
            // phone code, the phone number and the current SMS send type.
            if (this@TFAViewModel.verificationType == 1) {
                this["emailTxId"] = txId
                this["emailCode"] = otpValidateCode
            } else {
                this["phoneCode"] = otpValidateCode
                this["nationalCode"] = UserSession.getCountryCode()
                this["phoneNum"] = UserSession.getUserTel()
                this["phoneSendType"] = sendTypeLiveData.value
            }
        }
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().changeTfaBind(data as HashMap<String, Any>) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                tfaChangeResult = response
                sendEvent(DataEvent("4", true))
            })
    }

    /**
     * The settings obj arrives as an encrypted string. It is decrypted with RSAUtil, parsed by
     * Gson into TFASettingData.Obj and published on tfaSettingLiveData. A failure leaves the
     * previous value in place.
     */
    fun getUserAccountDataApi() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getTwoFactorSettings(UserSession.getToken())
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                val data = RSAUtil.decrypt(StringUtils.ifNull(response.data?.obj), "ENCRYPTION_KEY_PLACEHOLDER")
                val info = GsonUtil.fromJson<TFASettingData.Obj>(data, TFASettingData.Obj::class.java)
                tfaSettingLiveData.setValue(info)
            }
        )
    }

    /**
     * Cancels any running timer, then posts seconds down to 0, one value per second, through
     * postValue, which works off the main thread. For seconds = 3 it posts 3, 2, 1 and 0, with a
     * one-second delay after each, including 0. A negative value posts nothing. The empty collect
     * only drives the flow. The job lives in viewModelScope, so it stops when the ViewModel is
     * cleared.
     */
    fun countDown(seconds: Int) {
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            channelFlow {
                for (time in seconds downTo 0) {
                    send(time)
                    countDownLiveData.postValue(time)
                    delay(1000)
                }
            }.collect()
        }
    }

    /**
     * The functionCode is paired with the response obj, which may be null, so an observer can tell
     * which config request finished.
     */
    fun getAuthConfigApi(functionCode: String){
        val data = hashMapOf<String, Any?>().apply {
            put("functionCode", functionCode)
        }
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getAuthConfig(data as HashMap<String, Any>)
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                getAuthConfigSuccessLiveData.setValue(Pair(functionCode, response.data?.obj))
            })
    }

}
