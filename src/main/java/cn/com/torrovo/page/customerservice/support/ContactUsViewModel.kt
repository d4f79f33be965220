/*
 * Fetches contact details with the session token as soon as the view model is created, showing a
 * loading indicator. A failed response toasts its message, and a successful one's data is sent as
 * an event to the activity.
 */
package cn.com.torrovo.page.customerservice.support

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class ContactUsViewModel : BaseViewModel() {
    init {
        consultContactus()
    }

    fun consultContactus() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getContactUs(UserSession.getToken()) },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    sendEvent(response.data)
                }
            },
            showLoading = true
        )
    }
}
