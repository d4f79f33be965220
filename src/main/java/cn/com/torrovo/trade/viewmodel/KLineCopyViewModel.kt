package cn.com.torrovo.trade.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.SearchStrategyBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UiState
import unnamed.UserSession
import unnamed.launchRequest

/**
 * The copy-trading strategies that trade one product, for the copy tab of the product page.
 */
class KLineCopyViewModel : BaseViewModel() {

    val uiListLiveData by lazy { MutableLiveData<UiState<Collection<SearchStrategyBean>?>>() }

    /**
     * Loads the top traders of [symbol]; an empty or missing list shows as Empty, a failed response
     * as Error.
     */
    fun getTopTraderData(symbol: String) {
        launchRequest({
            val params = JsonObject()
            params.addProperty("accountId", if (UserSession.isStAccount()) UserSession.getAccountId() else "")
            params.addProperty("limit", 0)
            params.addProperty("productName", symbol)
            val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.strategyTradeApi().topTraderList(body)
        }, {
            if (it.isSuccess()) {
                // The list arrives untyped, so it is read again as strategy rows.
                val list = GsonUtil.fromJson<List<SearchStrategyBean>>(
                    GsonUtil.toJson(it.data),
                    GsonUtil.listType(SearchStrategyBean::class.java)
                )
                uiListLiveData.value = if (list.isNullOrEmpty()) UiState.Empty else UiState.Success(list)
            } else {
                uiListLiveData.value = UiState.Error(it.message())
            }
        }, {
            uiListLiveData.value = UiState.Error(it.message)
        })
    }
}
