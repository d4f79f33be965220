package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.trade.BatchCloseBean
import cn.com.torrovo.trade.bean.CloseConfigSymbolBean
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.CloseConfigState
import unnamed.CloseSelection
import unnamed.EventLiveData
import unnamed.OrderTypes
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * Step two of the close configuration: the open orders that pass the filters of step one, and the
 * batch close of the ones picked.
 */
class ModifiedCloseConfigurationEndViewModel : BaseViewModel() {

    /**
     * The open orders of the symbols picked in step one whose direction (bit 1 buy, bit 2 sell of
     * directionMask) and result (bit 1 profit, bit 2 loss of resultMask) were ticked. All
     * start picked for closing.
     */
    val filterSymbols: List<CloseConfigSymbolBean> by lazy {
        val symbols = CloseConfigState.selectedOrders().map { it.symbol }.toSet()
        val orders = ShareMarketManager.getOrderList().filter { order ->
            order.symbol in symbols && passesDirection(order) && passesResult(order)
        }
        CloseSelection.clear()
        CloseSelection.selectedOrders().addAll(orders)
        orders.map { CloseConfigSymbolBean(isSelected = true, shareOrderData = it) }
    }

    val batchCloseLiveData = EventLiveData<ApiResponse<BatchCloseBean?>>()

    private fun passesDirection(order: ShareOrderData): Boolean {
        val isBuy = OrderTypes.isBuyOrder(order.orderType)
        return (isBuy && CloseConfigState.directionMask and 1 == 1) ||
            (!isBuy && CloseConfigState.directionMask and 2 == 2)
    }

    private fun passesResult(order: ShareOrderData): Boolean {
        val profit = order.totalProfit?.toDoubleOrNull() ?: order.profit
        return (profit >= 0 && CloseConfigState.resultMask and 1 == 1) ||
            (profit < 0 && CloseConfigState.resultMask and 2 == 2)
    }

    fun tradeCloseConfirmSensorsTrack(buttonName: String, isShowNotAgain: Boolean, isConfirmed: Int) {
        val properties = JSONObject()
        properties.put("button_name", buttonName)
        properties.put("is_confirmed", isConfirmed)
        properties.put("switch_status", if (isShowNotAgain) "Open" else "Close")
        SensorsTracker.track("TradeClose_Confirm", properties)
    }

    /**
     * Closes every picked order in one request: copy-trading accounts by portfolio and stOrder,
     * the others by account and order id. A failed reply is shown and the screen stays.
     */
    @Suppress("UNCHECKED_CAST")
    fun tradeOrdersBatchCloseV2() {
        val orders = CloseSelection.selectedOrders().toList()
        if (orders.isEmpty()) return
        val isSt = UserSession.isStAccount()
        val param = JsonObject()
        val ids = JsonArray()
        if (isSt) {
            param.addProperty("portfolioId", UserSession.getPortfolioId())
            orders.forEach { ids.add(it.stOrder.orEmpty()) }
        } else {
            param.addProperty("referenceId", UserSession.getAccountId() + System.currentTimeMillis())
            param.addProperty("account", UserSession.getAccountId())
            orders.forEach { ids.add(it.orderId) }
        }
        param.add("positionIds", ids)
        val body: RequestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(
            {
                if (isSt) ApiClient.strategyTradeApi().batchClosePositions(body)
                // The trade service declares a non-null payload; both replies are read alike.
                else ApiClient.tradeApi().batchClosePositions(body) as ApiResponse<BatchCloseBean?>
            },
            { response: ApiResponse<BatchCloseBean?> ->
                if (response.isSuccess()) {
                    batchCloseLiveData.postValue(response)
                } else {
                    ToastUtils.showToast(response.message())
                }
            },
            showLoading = true
        )
    }
}
