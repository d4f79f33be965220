/*
 * Sends new take-profit and stop-loss values for an open position to one of two APIs and reports
 * the outcome through one-shot LiveData events. Callers set orderBean, slParam and tpParam before
 * calling either method. stTradePositionUpdate identifies the position by stOrder and posts to the
 * strategy trade API. tradeOrdersUpdate identifies it by orderId, posts to the trade API, logs
 * every outcome under one event id, and sends server codes to different LiveData.
 */
package cn.com.torrovo.trade.viewmodel

import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.ThemeHelper
import unnamed.EventLiveData
import unnamed.LogUtils
import unnamed.OrderTypes
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

class TakeProfitStopLossViewModel : BaseViewModel() {
    /**
     * This value is computed on first read and then kept, so orderBean must be set before isBuy is
     * read, and later changes to orderBean do not update it.
     */
    val isBuy: Boolean by lazy { OrderTypes.isBuyOrder(orderBean?.orderType) }
    var digits = 0
    var minProfit = "0.0"
    var orderBean:ShareOrderData?=null
    var productData: ShareProductData?=null
    var slParam = ""
    var tpParam = ""

    val stDealSuccessLiveData = EventLiveData<String>()
    val tokenErrorLiveData = EventLiveData<String>()
    val hintDataLiveData = EventLiveData<String>()
    val dealSuccessLiveData = EventLiveData<String>()

    /**
     * slParam and tpParam are sent unchanged, even when empty, and positionId becomes an empty
     * string when orderBean or stOrder is null. On success, a "change_of_open_order" EventBus post
     * lets other subscribers react to the change.
     */
    fun stTradePositionUpdate() {
        val param = JsonObject()
        param.addProperty("portfolioId", UserSession.getPortfolioId())
        param.addProperty("positionId", orderBean?.stOrder.orEmpty())
        param.addProperty("stopLoss", slParam)
        param.addProperty("takeProfit", tpParam)
        val body: RequestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(
            { ApiClient.strategyTradeApi().updatePosition(body) },
            { response ->
                if(!response.isSuccess()){
                    ToastUtils.showToast(response.message())
                }else {
                    stDealSuccessLiveData.postValue(getString(R.string.modification_succeeded))
                    EventBus.getDefault().post("change_of_open_order")
                }
            },
            showLoading = true
        )
    }

    fun tradeOrdersUpdate() {
        // Without an orderId, the method returns silently and posts no event.
        if (orderBean == null || orderBean?.orderId == null) {
            return
        }
        val param = JsonObject()
        param.addProperty("referenceId", UserSession.getAccountId() + System.currentTimeMillis())
        param.addProperty("account", UserSession.getAccountId())
        param.addProperty("positionId", orderBean?.orderId)
        // An empty value is sent as "0". For example, tpParam "" sends tp "0", while "1.2345" is
        // sent unchanged.
        param.addProperty("sl", if (TextUtils.isEmpty(slParam)) "0" else slParam)
        param.addProperty("tp", if (TextUtils.isEmpty(tpParam)) "0" else tpParam)
        param.addProperty("source", 101)
        // The same eventId goes into the API call and into every log line, and modifyTime marks
        // the start time shared by logStart and each later log call.
        val eventId = ThemeHelper.getEventId()
        val modifyTime=System.currentTimeMillis()
        LogUtils.logStart("eventid:" + eventId + " modify order:#" + orderBean?.orderId+"  take profit:" + (if (TextUtils.isEmpty(tpParam)) "0" else tpParam) + "  stop loss:" + (if (TextUtils.isEmpty(slParam)) "0" else slParam),
            "modify",modifyTime)
        val body: RequestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(
            { ApiClient.tradeApi().updatePosition(eventId, body) },
            { response ->
                if ("400503" == response.code()) {
                    LogUtils.logError("eventid:"+eventId+" modify order:#" + orderBean?.orderId,response.code(),"modify",modifyTime)
                    tokenErrorLiveData.postValue(response.message())
                } else if ("400001" == response.code()) {
                    LogUtils.logError("eventid:"+eventId+" modify order:#" + orderBean?.orderId,response.code(),"modify",modifyTime)
                    hintDataLiveData.postValue(response.message())
                } else {
                    if (!response.isSuccess()) {
                        LogUtils.logError("eventid:"+eventId+" modify order:#" + orderBean?.orderId,response.code(),"modify",modifyTime)
                        showFailedMessage(response.message())
                    } else {
                        LogUtils.logSuccess("eventid:"+eventId+" modify order:#" + orderBean?.orderId,"modify",modifyTime)
                        dealSuccessLiveData.postValue(response.message())
                    }
                }
            },{
                // This path only logs with code "-1" and posts no LiveData, so observers receive
                // no event.
                LogUtils.logError("eventid:"+eventId+" modify order:#" + orderBean?.orderId,"-1","modify",modifyTime)
            },
            showLoading = true
        )
    }
}
