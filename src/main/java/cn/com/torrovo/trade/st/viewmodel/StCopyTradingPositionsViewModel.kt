/*
 * Fetches copy-trading requests for the current session's user and account, filtered by a
 * caller-supplied status, and publishes the response payload to a single LiveData that the screen
 * observes. The two status constants are provided for callers to pass in.
 */
package cn.com.torrovo.trade.st.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class StCopyTradingPositionsViewModel : BaseViewModel() {

    companion object {
        /**
         * Values meant for the status argument of strategyCopyRequestListApi; nothing in this
         * class reads them itself.
         */
        const val STATUS_PENDING_REVIEW = "PendingReview"
        const val STATUS_REJECTED = "Rejected"
    }

    /** 数据 */
    val dataListLiveData: MutableLiveData<Any?> by lazy { MutableLiveData() }

    /** 策略复制请求列表接口 */
    fun strategyCopyRequestListApi(status: String) {
        // The body is a JSON object built from both session IDs plus the status, sent with an
        // application/json media type.
        requestNetWithLoadingDefaults(
            request = {
                val jsonObject = JsonObject()
                jsonObject.addProperty("stUserId", UserSession.getStUserId())
                jsonObject.addProperty("status", status)
                jsonObject.addProperty("accountId", UserSession.getAccountId())
                val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.strategyTradeApi().listCopyRequests(requestBody)
            },
            onSuccess = { data ->
                if (data.isSuccess()) {
                    dataListLiveData.value = data.data
                }else{
                    ToastUtils.showToast(data.message())
                    // A rejected response shows the server message and sets null, so observers can
                    // clear the list rather than keep stale rows.
                    dataListLiveData.value = null
                }
            }
        )
    }

}
