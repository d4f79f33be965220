/*
 * Sends the feedbacks text with the session token through addConsultLogContent. A successful
 * response posts its data to feedBackLiveData, and any other response shows its message as a
 * toast. Callers must set feedbacks before calling sendFeedback.
 */
package cn.com.torrovo.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.UserLogsData
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class FeedbackViewModel : BaseViewModel() {

    var feedbacks = ""
    val feedBackLiveData = MutableLiveData<UserLogsData>()

    fun sendFeedback() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().addConsultLogContent(
                    UserSession.getToken(),
                    feedbacks
                )
            },
            onSuccess = {
                if (!it.isSuccess()) {
                    // Failure only shows a toast and posts nothing, so the form stays open.
                    ToastUtils.showToast(it.message())
                } else {
                    feedBackLiveData.value = it.data
                }
            },
            showLoading = true)
    }

}
