/*
 * Asks the server for the auth configuration of one function code and reports the outcome as
 * one-shot events. A response the server marks unsuccessful shows its message and sends an empty
 * string on the error event. Otherwise the function code is sent with the returned obj.
 */
package cn.com.torrovo.page.security

import androidx.lifecycle.LiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.profile.AuthConfigDataBean
import cn.com.torrovo.data.profile.AuthConfigObjBean
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.ToastUtils
import unnamed.requestNetWithLoading

/**
 * 校验配置类的ViewModel
 */
class AuthConfigViewModel : BaseViewModel() {

    /**
     * The first value of the pair is the function code that was requested, so an observer can tell
     * which request this answer belongs to.
     */
    private val _getAuthConfigSuccessLiveData = EventLiveData<Pair<String, AuthConfigObjBean?>>()
    val getAuthConfigSuccessLiveData: LiveData<Pair<String, AuthConfigObjBean?>> = _getAuthConfigSuccessLiveData

    private val _getAuthConfigErrorLiveData = EventLiveData<String>()
    val getAuthConfigErrorLiveData: LiveData<String> = _getAuthConfigErrorLiveData

    fun getAuthConfigApi(functionCode: String) {
        val params = hashMapOf<String, Any>()
        params["functionCode"] = functionCode
        // Loading is shown for the request, but this block hides it only on the failure path.
        requestNetWithLoading(
            api = { ApiClient.networkApi().getAuthConfig(params) },
            success = { apiResponse ->
                if (!apiResponse.isSuccess()) {
                    hideLoading()
                    ToastUtils.showToast(apiResponse.message())
                    _getAuthConfigErrorLiveData.setValue("")
                    return@requestNetWithLoading
                }
                val bean = apiResponse.data as AuthConfigDataBean?
                _getAuthConfigSuccessLiveData.setValue(Pair(functionCode, bean?.obj))
            },
            showLoading = true
        )
    }
}
