package cn.com.torrovo.signals.stsignal.center.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.AgentListBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The agent link lists of the signal provider centre: the agents' applications, pending (type 0)
 * or approved (type 1), a page at a time, and the approval or rejection of a pending one.
 */
class StAgentLinkViewModel : BaseViewModel() {

    private val stUserId by lazy { UserSession.getUserId() }

    /** The page last asked for; 1 means the list starts anew. */
    var pageNum = 1
        private set

    /** Each page of applications as it arrives. */
    val agentListLiveData = MutableLiveData<List<AgentListBean>?>()

    /** The server's message when a page could not be had. */
    val reqErrLiveData = MutableLiveData<String>()
    val rejectLiveData = MutableLiveData<Unit>()
    val approveLiveData = MutableLiveData<Unit>()

    /** Loads the first page when [isRefresh], else the page after the last one loaded. */
    fun stAgentLinkPageApi(isRefresh: Boolean, type: Int) {
        pageNum = if (isRefresh) 1 else pageNum + 1
        val params = hashMapOf<String, Any>(
            "stUserId" to stUserId,
            "type" to type,
            "pageNum" to pageNum,
            "pageSize" to PAGE_SIZE,
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().getAgentLinkPage(jsonBody(params)) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    // The failed page is asked for again by the next load.
                    if (pageNum > 1) pageNum--
                    reqErrLiveData.value = response.message()
                    return@requestNetWithLoadingDefaults
                }
                agentListLiveData.value = response.data()
            },
            onError = { throwable ->
                if (pageNum > 1) pageNum--
                reqErrLiveData.value = throwable.message.orEmpty()
            },
            showLoading = isRefresh
        )
    }

    fun stAgentLinkRejectApi(agentRequestId: String?) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().rejectAgentLink(requestBody(agentRequestId)) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                rejectLiveData.value = Unit
            }
        )
    }

    fun stAgentLinkApproveApi(agentRequestId: String?) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().approveAgentLink(requestBody(agentRequestId)) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                approveLiveData.value = Unit
            }
        )
    }

    private fun requestBody(agentRequestId: String?): RequestBody =
        jsonBody(mapOf("stUserId" to stUserId, "agentRequestId" to agentRequestId))

    private fun jsonBody(params: Map<String, Any?>): RequestBody =
        GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())

    companion object {
        private const val PAGE_SIZE = 20
    }
}
