package cn.com.torrovo.page.login.viewmodel.activity

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.page.login.SignUpRequestBean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The SMS code screens: checks the code entered against the number in [signUpRequestBean], changes
 * or binds the phone once checked, and reports the OTP flow's clicks under the scenario the bean
 * names.
 */
class VerifySmsCodeViewModel : BaseViewModel() {

    var signUpRequestBean: SignUpRequestBean? = null

    /** Emits once the server accepted the code; the bean then holds the reply's txId. */
    val validateSmsCodeSuccessLiveData = EventLiveData<Boolean>()

    /**
     * Checks the bean's smsCode for the SMS business [type] (the same type the code was sent
     * with). A rejected code shows the server's message and emits nothing.
     */
    fun validateSmsCodeApi(type: String) {
        val bean = signUpRequestBean
        val params = HashMap<String, Any>()
        params["validateCode"] = bean?.smsCode.orEmpty()
        params["code"] = type
        params["nationalCode"] = bean?.countryNum.orEmpty()
        params["phoneNum"] = bean?.mobile.orEmpty()
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().validateSmsCode(params) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                response.data()?.obj?.txId?.let { bean?.txId = it }
                validateSmsCodeSuccessLiveData.value = true
            })
    }

    /** Emits once the server changed (or bound) the phone; its answer has been shown. */
    val updatePhoneSuccessLiveData = EventLiveData<Boolean>()

    /**
     * Changes (or binds) the account's phone to the bean's number, area code and country, with the
     * code just checked (and, for a change, the old number's check); shows the server's answer.
     */
    fun updatePhoneApi() {
        val bean = signUpRequestBean
        val body = JSONObject()
            .put("phone", bean?.mobile.orEmpty())
            .put("phoneCode", bean?.countryNum.orEmpty())
            .put("phoneCountryCode", bean?.countryCode.orEmpty())
            .put("validateCode", bean?.smsCode.orEmpty())
            .put("txId", bean?.txId.orEmpty())
            .put("oldTxId", bean?.oldTxId.orEmpty())
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().updatePhone(body.toString().toRequestBody("application/json".toMediaTypeOrNull())) },
            onSuccess = { response ->
                ToastUtils.showToast(response.data()?.msg ?: response.message())
                if (response.isSuccess()) updatePhoneSuccessLiveData.value = true
            })
    }

    /** Reports a click of the OTP flow: the button and the scenario of the bean. */
    fun sensorsTrackOtpFlow(buttonName: OTPSensorsButtonName) {
        val properties = JSONObject()
        properties.put("button_name", buttonName.value)
        signUpRequestBean?.otpSensorsScene?.let { properties.put("Scenario", it.value) }
        SensorsTracker.track("OTP_Flow_Click", properties)
    }

    /** Where an OTP flow was started, as the analytics report names it. */
    enum class OTPSensorsScene(val value: String) {
        THIRD_PARTY_REGISTER("Third-party register"),
        ASIC_REGISTER("Register"),
        THIRD_PARTY_LOGIN("Third-party login"),
        OTP_DEVICE_SWITCH("Device switch"),
        THIRD_PARTY_BIND("Third-party bind"),
        BIND_PHONE_FIRST("Bind phone first"),
        AUTHENTICATION_CENTER("Authentication center"),
        BIND_PHONE_EMAIL_AUTH("Bind phone or email, authentication center"),
        BIND_PHONE_EMAIL_USER("Bind phone or email, user profile"),
        PROFILE_PHONE_VERIFY("Profile phone verify"),
    }

    /** The buttons of an OTP flow, as the analytics report names them. */
    enum class OTPSensorsButtonName(val value: String) {
        GET_VERIFICATION_CODE("Get verification code"),
        SEND_SMS("Send SMS"),
        SEND_WHATSAPP("Send WhatsApp"),
        SEND_ZALO("Send Zalo"),
        SEND_VOICE_CALL("Send voice call"),
        RESEND_SMS("Resend SMS"),
        RESEND_WHATSAPP("Resend WhatsApp"),
        RESEND_ZALO("Resend Zalo"),
        RESEND_VOICE_CALL("Resend voice call"),
        DID_NOT_RECEIVE_THE_OTP("Did not receive the OTP"),
        SUBMIT("Submit"),
    }
}
