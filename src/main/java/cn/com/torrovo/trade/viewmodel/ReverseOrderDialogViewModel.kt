package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.trade.ReverseOpenPositionData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * Closes the main order and opens the same volume in the other direction, in one request.
 */
class ReverseOrderDialogViewModel : BaseViewModel() {

    // 主订单
    var mainOrderId: String? = null
    var mainOrderData: ShareOrderData? = null

    // true 时，主单从持仓列表消失会弹出“原订单已平仓”提醒
    var isReceiptNotification = true

    val tradePositionReverseOpenPositionLiveData = EventLiveData<ApiResponse<ReverseOpenPositionData?>?>()
    val dismissDialogLiveData = EventLiveData<Boolean>()

    /**
     * Copy-trading accounts reverse through the strategy service by their portfolio; the others
     * through the trade service by their account. A failed request closes the dialog.
     */
    @Suppress("UNCHECKED_CAST")
    fun tradePositionReverseOpenPosition() {
        val order = mainOrderData ?: return
        val param = JsonObject()
        val isSt = UserSession.isStAccount()
        if (isSt) {
            param.addProperty("portfolioId", UserSession.getPortfolioId())
            param.addProperty("positionId", order.stOrder.orEmpty())
        } else {
            param.addProperty("referenceId", UserSession.getAccountId() + System.currentTimeMillis())
            param.addProperty("account", UserSession.getAccountId())
            param.addProperty("positionId", order.orderId)
        }
        val body: RequestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(
            {
                if (isSt) ApiClient.strategyTradeApi().reverseOpenPosition(body)
                // The trade service declares a non-null payload; both replies are read alike.
                else ApiClient.tradeApi().reverseOpenPosition(body) as ApiResponse<ReverseOpenPositionData?>
            },
            { response: ApiResponse<ReverseOpenPositionData?> ->
                tradePositionReverseOpenPositionLiveData.postValue(response)
            },
            {
                dismissDialogLiveData.postValue(true)
            },
            showLoading = true
        )
    }
}
