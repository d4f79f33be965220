/*
 * Loads a product's detail for a symbol into productInfoLiveData. The request goes to the strategy
 * trade endpoint for strategy accounts and to apiTradeSymbolGetDetailApi otherwise. Failed results
 * are shown as a toast instead of being posted.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.trade.bean.kchart.ProductInfoBean
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ObservableData
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.launchRequest

class KLineInfoViewModel : BaseViewModel() {
    val productInfoLiveData by lazy { ObservableData<ProductInfoBean>() }

    /**
     * Suspend function that posts {"account":<session account number>,"symbol":prodName} as a JSON
     * body. For prodName "EURUSD", symbol is "EURUSD".
     */
    suspend fun apiTradeSymbolGetDetailApi(prodName:String): ApiResponse<ProductInfoBean> {
        val param = JsonObject()
        param.addProperty("account", UserSession.getAccountNo())
        param.addProperty("symbol", prodName)
        val requestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())

        return ApiClient.tradeApi().getSymbolDetail(requestBody)
    }

    fun tradeProductDetailApi(symbol: String) {
        launchRequest(
            {
                if (UserSession.isStAccount()) {
                    ApiClient.strategyTradeApi().getProductDetail(symbol,UserSession.getAccountId())
                } else {
                    apiTradeSymbolGetDetailApi(symbol)
                }
            },
            {
                // Both branches must return a type offering isSuccess(), data() and message(). On
                // failure nothing is posted, so observers keep the last product shown.
                if (it.isSuccess()) {
                    productInfoLiveData.post(it.data())
                } else {
                    ToastHelper.show(it.message())
                }
            }
        )
    }

}
