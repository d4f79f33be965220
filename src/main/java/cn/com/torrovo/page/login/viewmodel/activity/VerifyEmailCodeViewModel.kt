/*
 * Sends an email-change request built from the fields in signUpRequestBean and reports the result.
 * updateUserEmailApi packs those fields and the given type into a map, serializes it to JSON and
 * posts it through requestNetWithLoadingDefaults. signUpRequestBean must be set before the call,
 * or every bean-derived field is null. On a successful response it stores any non-blank email
 * event id in SpManager and posts true to updateUserEmailSuccessLiveData. A failed response shows
 * the server message, and a thrown error is only logged.
 */
package cn.com.torrovo.page.login.viewmodel.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.requestNetWithLoadingDefaults
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.login.SignUpRequestBean
import unnamed.ApiClient
import unnamed.CryptoUtil
import cn.com.torrovo.util.GsonUtil
import unnamed.LogUtil
import unnamed.ToastUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class VerifyEmailCodeViewModel : BaseViewModel() {

    /**
     * Supplies every request field except type. It is read when the call is made, so changes
     * before a later call are picked up.
     */
    var signUpRequestBean: SignUpRequestBean ?= null

    var needLoginUrl: String? = null
    /**
     * Only ever set to true, so observers are told of success and never of failure.
     */
    private val _updateUserEmailSuccessLiveData = MutableLiveData<Boolean>()
    val updateUserEmailSuccessLiveData: LiveData<Boolean> = _updateUserEmailSuccessLiveData

    fun updateUserEmailApi(type: String) {
        val map = hashMapOf<String, String?>()
        map["email"] = signUpRequestBean?.email
        map["txId"] = signUpRequestBean?.txId
        map["password"] = CryptoUtil.encrypt(signUpRequestBean?.pwd, "YOUR_PASSWORD_ENCRYPTION_KEY")
        map["code"] = signUpRequestBean?.smsCode
        map["type"] = type
        // The previous-email and MFA fields are added only for type "28". Other types send the map
        // without those keys.
        if (type == "28") {
            map["originalEmailTxId"] = signUpRequestBean?.oldTxId
            map["originalEmailCode"] = signUpRequestBean?.oldEmailCode
            map["mfaCode"] = signUpRequestBean?.tfaCode
        }

        requestNetWithLoadingDefaults(
            request = {
                val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.strategyTradeApi().updateEmail(body)
            },
            onSuccess = { response ->
                if (response.isSuccess) {
                    val obj = response.data()
                    val emailEventID = obj?.emailEventID
                    // A null or blank id leaves the stored value unchanged.
                    if (!emailEventID.isNullOrBlank()) {
                        SpManager.setSensorsDataEmailEventId(emailEventID)
                    }
                    // Only type "28" shows the server message on success. Other types stay silent
                    // and rely on the LiveData.
                    if (type == "28") {
                        ToastUtils.showToast(response.message())
                    }
                    // Assigning value directly is allowed by LiveData only on the main thread, so
                    // onSuccess must run there.
                    _updateUserEmailSuccessLiveData.value = true
                } else {
                    ToastUtils.showToast(response.message())
                }
            },
            onError = { throwable ->
                LogUtil.log(throwable.message)
            },
            true
        )
    }
}
