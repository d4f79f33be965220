/*
 * Requests the current user's device history when created and passes the result to observers
 * through sendEvent, with loading shown.
 */
package cn.com.torrovo.page.setting.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.requestNetWithLoadingDefaults
import unnamed.ApiClient
import unnamed.UserSession
import cn.com.torrovo.data.account.DeviceHistoryObj

class DeviceHistoryViewModel : BaseViewModel() {
    init {
        userDeviceGetHistory()
    }

    fun userDeviceGetHistory() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getUserDeviceHistory(UserSession.getUserId()) },
            onSuccess = { response ->
                if (response.isSuccess) {
                    // Failed responses send nothing; data of another type still sends an event
                    // carrying null.
                    sendEvent((response.data as? DeviceHistoryObj)?.obj)
                }
            },
            showLoading = true)
    }
}
