package cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.ChangeTFAOtpData
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.CryptoUtil
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Shared by TFAUnBindActivity and its fragments (activity scope) for the "unbind" flow.
 */
class TFAUnBindViewModel : BaseViewModel() {

    var pageType: String = ""

    //为 true 时 init() 先取二次验证设置，供提示页核对
    var requireCheck: Boolean = false

    /**
     * The page the flow is on: 12 the prompt, 5 the result; other values are the steps between.
     */
    val stateLiveData by lazy {
        MutableLiveData<Int>(0)
    }

    /**
     * Every reply of getTelSms, successful or not, so the activity can act on its code.
     */
    val smsResultLiveData by lazy {
        MutableLiveData<ApiResponse<ChangeTFAOtpData>?>(null)
    }

    /**
     * The successful reply of twoFactor/settings; its obj is still encrypted.
     */
    val settingLoadedLiveData by lazy {
        MutableLiveData<ApiResponse<TFASettingData>?>(null)
    }

    @JvmName("applyRequireCheck")
    fun setRequireCheck(requireCheck: Boolean) {
        this.requireCheck = requireCheck
    }

    fun init(type: String) {
        pageType = type
        if (requireCheck) {
            getTwoFactorSettingsApi()
        }
    }

    fun getTwoFactorSettingsApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getTwoFactorSettings(UserSession.getToken()) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    return@requestNetWithLoadingDefaults
                }
                settingLoadedLiveData.setValue(response)
            })
    }

    /**
     * validateCode is the captcha token; the smsCodeId stored before the captcha goes with it.
     */
    fun sendSmsCode(validateCode: String? = null) {
        val data4Param = hashMapOf<String, Any?>().apply {
            put("phoneCountryCode", UserSession.getCountryCode())
            put("code", UserSession.getCountryCode())
            put("userTel", UserSession.getUserTel())
            put("type", "18")
            put("recaptcha", validateCode ?: "")
            put("smsCodeId", SpManager.getSmsCodeId(""))
            put("smsSendType", if (AppConfig.isAlternateSmsSendType()) "2" else "1")
            put("userPassword", null)
        }

        val encField = CryptoUtil.encrypt(GsonUtil.toJson(data4Param), "ENCRYPTION_KEY_PLACEHOLDER")
        val data4Body = hashMapOf<String, Any>("data" to encField)

        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getTelSms(data4Body) },
            onSuccess = { response ->
                smsResultLiveData.setValue(response)
            })
    }
}
