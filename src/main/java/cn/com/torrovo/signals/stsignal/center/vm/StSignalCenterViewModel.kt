/*
 * Loads the totals and summary figures for a signal center screen and publishes them through
 * LiveData. Each of the three request methods goes through requestNetWithLoadingDefaults. Only
 * when the response reports success does a method store the payload and set refreshFinishLiveData
 * to true. All three share refreshFinishLiveData, so that flag alone does not tell which request
 * finished. A failed response changes no LiveData.
 */
package cn.com.torrovo.signals.stsignal.center.vm

import androidx.lifecycle.LiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StProfileCopyPageTotalsBean
import cn.com.torrovo.data.strategy.StProfileSummaryBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class StSignalCenterViewModel : BaseViewModel() {

    /**
     * Read from UserSession on first access and kept for the life of the view model, so a later
     * change in the session is not seen here.
     */
    private val stUserId by lazy { UserSession.getUserId() }
    private val stAccountId by lazy { UserSession.getAccountId() }

    val summaryLiveData = MutableLiveData<StProfileSummaryBean?>()
    val refreshFinishLiveData = MutableLiveData<Boolean>()
    val refreshStrategyListLiveData = MutableLiveData<Any>()
    val copyPageTotalsLiveData = MutableLiveData<StProfileCopyPageTotalsBean?>()
    val refreshCopierReviewListLiveData = MutableLiveData<Any>()
    /**
     * The mutable holder stays private, and observers get the read-only agentTotalsLiveData below.
     */
    private val _agentTotalsLiveData = MutableLiveData<StProfileCopyPageTotalsBean?>()
    val agentTotalsLiveData: LiveData<StProfileCopyPageTotalsBean?> = _agentTotalsLiveData
    private val _refreshAgentLinkListLiveData = MutableLiveData<Int>()
    val refreshAgentLinkListLiveData: LiveData<Int> = _refreshAgentLinkListLiveData

    /**
     * Only passes the type on so observers can reload their list. It uses value, so it must be
     * called on the main thread.
     */
    fun refreshAgentLinkList(type: Int) {
        _refreshAgentLinkListLiveData.value = type
    }

    fun stAgentLinkTotalsApi() {
        val requestMap = hashMapOf<String, String>()
        requestMap["stUserId"] = stUserId
        // The body is a JSON object with the single key stUserId.
        val stAgentLinkTotalsBody = GsonUtil.toJson(requestMap).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getAgentLinkTotals(stAgentLinkTotalsBody)
        }, onSuccess = {
            if (it.isSuccess()) {
                // A response that is not a success leaves both this value and the refresh flag
                // untouched.
                _agentTotalsLiveData.value = it.data
                refreshFinishLiveData.value = true
            }
        })
    }

    fun stProfileCopyPageTotalsApi() {
        // The ids go as call arguments here instead of in a JSON body.
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getCopyPageTotalsOffer(stUserId, stAccountId)
        }, onSuccess = {
            if (it.isSuccess()) {
                copyPageTotalsLiveData.value = it.data
                refreshFinishLiveData.value = true
            }
        })
    }

    fun stProfileSummaryApi(isShowDialog: Boolean) {
        val requestMap = hashMapOf<String, String>()
        requestMap["stUserId"] = stUserId
        val stProfileSummaryBody = GsonUtil.toJson(requestMap).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getSignalSummary(stProfileSummaryBody)
        }, onSuccess = {
            if (it.isSuccess()) {
                summaryLiveData.value = it.data
                refreshFinishLiveData.value = true
            }
        }, showLoading = isShowDialog)
    }

}
