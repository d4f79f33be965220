/*
 * Pages through a strategy's copiers and removes a single copier. Init reads the strategy id and
 * offerNo from saved state and loads page 1 straight away. A refresh resets pageNum, a load-more
 * advances it, and a failed request rolls it back. Each result goes to uiListLiveData: Empty or
 * Success for the first page, NoMore or More for later pages. The total count is published only
 * for a non-empty first page. Removal reads mManagerBean, which callers set before calling it, and
 * lowers the shown count.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StCopiersListBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UiState
import unnamed.intOrDefault
import unnamed.requestNetWithLoadingDefaults
import unnamed.showToast
import unnamed.stringOrDefault
import unnamed.subtractNumber
import unnamed.textOrDefault

class StStrategyDetailsCopiersViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel() {

    var mManagerBean: StCopiersListBean? = null

    var strategyId: String? = null
    var offerNo = 1
    var pageNum = 1
    val pageSize = 20

    val _countLiveData = MutableLiveData<String>()
    val countLiveData: LiveData<String> = _countLiveData
    val uiListLiveData = MutableLiveData<UiState<List<StCopiersListBean?>>>()

    private val _removeSuccessLiveData = MutableLiveData<Boolean>()
    val removeSuccessLiveData: LiveData<Boolean> = _removeSuccessLiveData

    init {
        strategyId = savedStateHandle["strategy_id"]
        // When the key is absent, offerNo falls back to 1.
        offerNo  = savedStateHandle.get<Int>("offerNo").intOrDefault(1)
        strategyFollowerListOfferApi(true)
    }

    fun strategyFollowerListOfferApi(isRefresh: Boolean) {
        // pageNum changes before the request so the body carries the page being asked for; after
        // page 2 has loaded, a load-more sends 3.
        pageNum = if (isRefresh) 1 else pageNum + 1
        val params = HashMap<String, Any?>()
        params["strategyId"] = strategyId
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["offerNo"] = offerNo
        val body = GsonUtil.toJson(params)
            .toRequestBody("application/json".toMediaTypeOrNull())

        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().listFollowerOffers(body)
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    // A non-success response shows its message and is handled like onError.
                    response.message().showToast()
                    // This undoes the advance so the next load-more asks for the same page again;
                    // on a failed refresh, maxOf keeps 1 - 1 = 0 at 1.
                    pageNum = maxOf(pageNum - 1, 1)
                    uiListLiveData.value = UiState.Error()
                    return@requestNetWithLoadingDefaults
                }
                val content = response.data()?.content
                if (pageNum == 1) {
                    // An empty first page leaves _countLiveData untouched, so any count shown
                    // earlier stays on screen.
                    if (content.isNullOrEmpty()) {
                        uiListLiveData.value = UiState.Empty
                    } else {
                        uiListLiveData.value = UiState.Success(content)
                        _countLiveData.value = response.data()?.totalNum.stringOrDefault("0")
                    }
                } else {
                    if (content.isNullOrEmpty()) {
                        // NoMore carries the null or empty content as received.
                        uiListLiveData.value = UiState.NoMore(content)
                    } else {
                        uiListLiveData.value = UiState.More(content)
                    }
                }
            },
            onError = {
                pageNum = maxOf(pageNum - 1, 1)
                uiListLiveData.value = UiState.Error()
            }
        )
    }

    fun strategyFollowerRemoveApi() {
        val params = HashMap<String, Any?>()
        // When mManagerBean is null, the id sent is whatever textOrDefault falls back to.
        params["followerPortfolioId"] = mManagerBean?.portfolioId.textOrDefault()
        val body = GsonUtil.toJson(params)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().removeStrategyFollower(body)
            },
            showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    // On failure neither the success flag nor the count changes.
                    response.message().showToast()
                    return@requestNetWithLoadingDefaults
                }
                _removeSuccessLiveData.value = true
                // Decrease the copier count by one, never going below "0"
                _countLiveData.value = _countLiveData.value?.subtractNumber("1")?.coerceAtLeast("0").stringOrDefault("0")
            })
    }

}
