/*
 * Fetches one signal provider's details for the current account and publishes them on a LiveData
 * the screen observes; on failure it shows the server's message and leaves the LiveData unchanged.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.SignalDetailsBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/** A signal provider's profile and strategies (StSignalDetailsActivity). */
class StSignalDetailsViewModel : BaseViewModel() {

    /**
     * Holds the details last loaded; a successful response without data sets it to null.
     */
    val signalDetailsLiveData = MutableLiveData<SignalDetailsBean?>()

    fun stSignalDetailsApi(stUserId: String?) {
        // The JSON body pairs the viewed provider's stUserId with the session's account id.
        val body = GsonUtil.toJson(
            hashMapOf(
                "stUserId" to stUserId,
                "accountId" to UserSession.getAccountId()
            )
        ).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getSignalDetails(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                signalDetailsLiveData.value = it.data()
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }
}
