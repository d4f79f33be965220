package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.view.popup.adapter.StCommunityFilterBean
import cn.com.torrovo.data.strategy.StrategyBean
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UiState
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The copy-trading community (StCommunityFragment): the filters and the sort of the strategy list,
 * its pages, the scroll kept while the view is rebuilt, and the account-type query that decides
 * which account-opening page a copy needs.
 */
class StCommunityViewModel : BaseViewModel() {

    var dataTimeBean: StCommunityFilterBean? = null
    var dataRatingBean: StCommunityFilterBean? = null
    var dataReturnBean: StCommunityFilterBean? = null
    var dataRiskBandBean: StCommunityFilterBean? = null
    var dataWinRateBean: StCommunityFilterBean? = null
    var dataTradingBean: StCommunityFilterBean? = null

    /** The sort code: "7" rating, "1" return, "2" copiers, "3" win rate, "4" risk band. */
    var overallSort: String = "7"
    var selectQuickIndex: Int = 0
    var pageNum: Int = 1
    var totalScrollDistance: Int = 0

    /**
     * The pages of strategies, as list states. The first page is asked for when the list is shown
     * with nothing loaded (at first, or after [clearData]); a refresh under way holds Loading.
     */
    val uiListLiveData = object : MutableLiveData<UiState<List<StrategyBean>>?>() {
        override fun onActive() {
            if (value == null) refresh()
        }
    }

    fun clearData() {
        uiListLiveData.value = null
    }

    fun refresh() {
        pageNum = 1
        loadStrategies(true)
    }

    fun loadMore() {
        pageNum++
        loadStrategies(false)
    }

    private fun loadStrategies(isRefresh: Boolean) {
        if (isRefresh) uiListLiveData.value = UiState.Loading
        val body = JsonObject().apply {
            addProperty("accountId", UserSession.getAccountId())
            addProperty("stUserId", UserSession.getStUserId())
            addProperty("timeRange", dataTimeBean?.requestData)
            addProperty("rating", dataRatingBean?.requestData)
            addProperty("returnRate", dataReturnBean?.requestData)
            addProperty("riskBand", dataRiskBandBean?.requestData)
            addProperty("winRate", dataWinRateBean?.requestData)
            addProperty("tradingDays", dataTradingBean?.requestData)
            addProperty("overallSort", overallSort)
            addProperty("pageNum", pageNum)
            addProperty("pageSize", PAGE_SIZE)
        }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().filterSignals(body)
        }, onSuccess = {
            if (!it.isSuccess()) {
                ToastUtils.showToast(it.message())
                if (!isRefresh) pageNum--
                uiListLiveData.value = UiState.Error(it.message())
                return@requestNetWithLoadingDefaults
            }
            val page = it.data().orEmpty()
            uiListLiveData.value = when {
                isRefresh && page.isEmpty() -> UiState.Empty
                isRefresh -> UiState.RefreshSuccess(page)
                page.size < PAGE_SIZE -> UiState.NoMore(page)
                else -> UiState.More(page)
            }
        }, onError = {
            if (!isRefresh) pageNum--
            uiListLiveData.value = UiState.Error(it.message)
        }, showLoading = false)
    }

    /** The account type; the answer goes out on the event flow. */
    fun queryMT4AccountTypeApi() {
        val body = JsonObject().apply { addProperty("token", UserSession.getToken()) }
            .toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getMt4AccountApplyType(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                sendEvent(it.data())
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** A sort chosen from the sort list, by its index. */
    fun sensorsTrack(sortIndex: Int) {
        SensorsTracker.track("CommunityPage_Sort_Click", JSONObject().apply {
            put("sort_index", sortIndex)
            put("sort_type", overallSort)
        })
    }

    /** A strategy opened from the list. */
    fun sensorsTrack(strategyId: String, position: Int, buttonName: String) {
        SensorsTracker.track("CommunityPage_Strategy_Click", JSONObject().apply {
            put("strategy_id", strategyId)
            put("position", position)
            put("button_name", buttonName)
        })
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
