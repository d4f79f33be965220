package cn.com.torrovo.profile.activity.passkey.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Verifies the user before a passkey is created (PasskeyAuthVerificationActivity): with an
 * existing passkey, with a code sent by e-mail, or with the authenticator app. Each check that
 * passes posts to its live data.
 */
class PasskeyAuthVerificationViewModel : BaseViewModel() {

    /** The passkey assertion was accepted. */
    val liveDataVerification by lazy { MutableLiveData<Any?>() }
    /** The authenticator code was accepted. */
    val liveDataTwoFactorVerification by lazy { MutableLiveData<Any?>() }
    /** The e-mail code was sent; an accepted e-mail code is posted here too. */
    val liveDataSendEmailCode by lazy { MutableLiveData<Any?>() }

    fun verificationPasskeyApi(authenticationResponseJson: String, passKeyId: String) {
        val params = hashMapOf(
            "token" to UserSession.getToken(),
            "passKeyId" to passKeyId,
            "authenticationResponseJson" to authenticationResponseJson,
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().validatePasskey(params) },
            onSuccess = {
                if (it.isSuccess()) {
                    liveDataVerification.value = it.data()
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun passKeySendEmailCodeApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().sendPasskeyEmailCode(UserSession.getToken()) },
            onSuccess = {
                if (it.isSuccess()) {
                    liveDataSendEmailCode.value = it.data()
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun passKeyValidateEmailCodeApi(code: String?) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().validatePasskeyEmailCode(code, UserSession.getToken()) },
            onSuccess = {
                if (it.isSuccess()) {
                    liveDataVerification.value = it.data()
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun twoFactorValidateCodeApi(authCode: String?) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().validateTwoFactorCode(authCode, UserSession.getToken(), BIZ_TYPE_PASSKEY) },
            onSuccess = {
                if (it.isSuccess()) {
                    liveDataTwoFactorVerification.value = it.data()
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    companion object {
        /** The use type that pages without one of their own send (see TFAVerifyViewModel). */
        private const val BIZ_TYPE_PASSKEY = "4"
    }
}
