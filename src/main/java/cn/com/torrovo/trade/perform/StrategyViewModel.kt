/*
 * Requests the strategy count for the current session user and republishes any response whose code
 * is "200" through strategyCount. stStrategyCount builds a JSON body that holds only stUserId and
 * passes the API call to requestNetWithLoadingDefaults. Because emit suspends, the emit is
 * launched in viewModelScope.
 */
package cn.com.torrovo.trade.perform

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StrategyCountBean
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class StrategyViewModel : BaseViewModel() {

    private val _strategyCount = MutableSharedFlow<StrategyCountBean>()
    val strategyCount = _strategyCount.asSharedFlow()

    fun stStrategyCount() {
        val paramsJson = JsonObject()
        paramsJson.addProperty("stUserId", UserSession.getUserId())
        val requestParams = paramsJson.toString()
        val requestBody: RequestBody = requestParams.toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().getStrategyCount(requestBody)!!
            },
            onSuccess = { response ->
                if ("200" == response.code) {
                    // Responses with any other code emit nothing. The flow has no replay, so a
                    // value emitted while no one is collecting is lost.
                    viewModelScope.launch { _strategyCount.emit(response) }
                }
            }
        )
    }
}
