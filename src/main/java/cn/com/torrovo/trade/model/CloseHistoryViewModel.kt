/*
 * Fetches the close history of one position and publishes it to closedHistoryLiveData. Callers set
 * positionId, openTime and portfolioId first, then call tradeListCloseHistory.
 * UserSession.isStAccount() picks the endpoint for the request, and it is checked again to choose
 * how the response is cast. The third lambda handed to launchRequest runs the caller's onField
 * callback.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.trade.ClosedHistoryBean
import cn.com.torrovo.data.trade.TradeClosedHistoryBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ObservableData
import unnamed.UserSession
import unnamed.launchRequest

class CloseHistoryViewModel : BaseViewModel() {

    val closedHistoryLiveData by lazy { ObservableData<ClosedHistoryBean?>() }
    /**
     * Lazy, so the currency type is read from UserSession once, on first access, and not refreshed
     * after that.
     */
    val currencyType by lazy { UserSession.getCurrencyType() }

    var positionId: String = ""
    var openTime: String = ""
    var portfolioId: String = ""

    fun tradeListCloseHistory(onField: () -> Unit) {
        launchRequest(
            {
                if (UserSession.isStAccount()) {
                    // An empty portfolioId falls back to the session's portfolio id. openTime is
                    // not sent on this branch.
                    ApiClient.strategyTradeApi().getClosedHistory(positionId, portfolioId.ifEmpty { UserSession.getPortfolioId() })
                } else {
                    val params = mapOf(
                        "positionId" to positionId,
                        "openTime" to openTime,
                        "login" to UserSession.getAccountNo(),
                        "serverId" to UserSession.getServerId()
                    )
                    // The params map is serialized to a JSON string and nested as a string value,
                    // giving {"data":"{\"positionId\":...}"} rather than a plain object.
                    val body = JsonObject().apply { addProperty("data", Gson().toJson(params)) }
                        .toString()
                        .toRequestBody("application/json".toMediaTypeOrNull())
                    ApiClient.tradeApi().tradeCloseHistory(body)
                }
            },
            {
                // A null result posts nothing, so observers keep their previous value.
                it?.let {
                    if (UserSession.isStAccount()) {
                        // This cast relies on the same account-type check as the request branch,
                        // so both checks must stay in step.
                        closedHistoryLiveData.post((it as ApiResponse<ClosedHistoryBean>).data)
                    } else {
                        closedHistoryLiveData.post((it as TradeClosedHistoryBean).obj)
                    }
                }
            },
            { onField.invoke() }
        )
    }
}
