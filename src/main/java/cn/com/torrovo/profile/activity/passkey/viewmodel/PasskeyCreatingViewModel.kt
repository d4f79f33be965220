/*
 * Drives the two server calls that create a passkey: one fetches the registration options, the
 * other sends the created credential's registration response back for verification. Both send the
 * session token and report through LiveData. Every failure ends up in livedataCreatePasskeyFailed,
 * whether the server rejects the call or the network fails, so the screen has one place to watch
 * for errors.
 */
package cn.com.torrovo.profile.activity.passkey.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.VerificationResult
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Creating a passkey (PasskeyCreatingActivity): the server's registration options, then the
 * credential's registration response sent back for verification.
 */
class PasskeyCreatingViewModel : BaseViewModel() {

    /** The registration options (JSON) the credential is created from. */
    val livedataRegisterJsonData by lazy { MutableLiveData<String?>() }
    /**
     * Holds the server's message for a rejected reply, or the exception's message for a network
     * error (empty when the exception has none).
     */
    val livedataCreatePasskeyFailed by lazy { MutableLiveData<String>() }
    val livedataVerificationResult by lazy { MutableLiveData<VerificationResult?>() }

    fun getRegisterJsonDataApi() {
        val params = hashMapOf("token" to UserSession.getToken())
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getRegisterData(params) },
            onSuccess = {
                val json = it.data()?.obj
                if (it.isSuccess() && !json.isNullOrEmpty()) {
                    // Reached only when the reply succeeded and obj is neither null nor empty, so
                    // an empty options string is handled as a failure.
                    livedataRegisterJsonData.value = json
                } else {
                    ToastUtils.showToast(it.message())
                    // A rejected reply shows a toast and also posts the failure; a network error
                    // in onError posts the failure without a toast.
                    livedataCreatePasskeyFailed.value = it.message()
                }
            },
            onError = { e -> livedataCreatePasskeyFailed.value = e.message.orEmpty() }
        )
    }

    /** Sends the credential's registration response with the challenge it answers. */
    fun upLoadRegisterJsonDataApi(registrationResponseJson: String, challenge: String) {
        val params = hashMapOf(
            "token" to UserSession.getToken(),
            "registrationResponseJson" to registrationResponseJson,
            "challenge" to challenge,
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().saveRegisterPasskey(params) },
            onSuccess = {
                if (it.isSuccess() && it.data()?.result == true) {
                    // A successful reply is not enough here: data().result must be exactly true,
                    // so a null result also counts as a failure.
                    livedataVerificationResult.value = it.data()
                } else {
                    ToastUtils.showToast(it.message())
                    livedataCreatePasskeyFailed.value = it.message()
                }
            },
            onError = { e -> livedataCreatePasskeyFailed.value = e.message.orEmpty() }
        )
    }
}
