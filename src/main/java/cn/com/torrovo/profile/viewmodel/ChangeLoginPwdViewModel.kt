/*
 * Requests the withdraw restriction message with type 2 as soon as the view model is created, and
 * exposes the returned text through a read-only LiveData.
 */
package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.LiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppMutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class ChangeLoginPwdViewModel : BaseViewModel() {

    private val _getWithdrawRestrictionMsgSuccessLiveData = AppMutableLiveData<String>()
    val getWithdrawRestrictionMsgSuccessLiveData: LiveData<String> = _getWithdrawRestrictionMsgSuccessLiveData

    /**
     * The request starts at construction, before any observer attaches; LiveData hands the latest
     * value to observers that subscribe later.
     */
    init { getWithdrawRestrictionMsgApi() }

    private fun getWithdrawRestrictionMsgApi() {
        val map = HashMap<String, Any>()
        map["userToken"] = UserSession.getToken()
        // The type is fixed at 2 here, unlike the variant that takes it as a parameter.
        map["type"] = 2
        requestNetWithLoadingDefaults(
            request = {
                val body = GsonUtil.toJson(map)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.hgwApi().getWithdrawRestrictionMessage(body)
            },
            onSuccess = { baseResponse ->
                if (!baseResponse.isSuccess) {
                    // A failed response only shows a toast, so the LiveData keeps no value or its
                    // previous one.
                    ToastUtils.showToast(baseResponse.message())
                    return@requestNetWithLoadingDefaults
                }
                val data = baseResponse.data
                val msg = data?.obj
                _getWithdrawRestrictionMsgSuccessLiveData.setValue(msg)
            }
        )
    }

}
