/*
 * Closes a selected position against an opposite one. The caller sets mainOrderData,
 * closeByOrderList and closeByOrderId, then calls tradePositionMutualOffsetClosePosition, which
 * clears isReceiptNotification, sends the St or non-St request by account type, and tracks the
 * tap. On success the LiveData receives a message to show. A rejection or a failed request sets
 * isReceiptNotification back to true.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.util.GsonUtil

import com.google.gson.JsonObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

/**
 * 平仓对冲viewmodel
 */
class CloseByOrderViewModel : BaseViewModel() {

    //选中的订单数据
    var mainOrderData: ShareOrderData? = null

    //选中的订单id
    var mainOrderId: String? = null

    //对冲的订单数据
    var closeByOrderList: List<ShareOrderData>? = null

    //对冲订单Id
    var closeByOrderId = ""

    //通知广播是否已经接收
    var isReceiptNotification = true


    // 平仓对冲
    val tradePositionMutualOffsetClosePositionLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    /**
     * Cleared before the request. Only a rejection or failure restores it, so after a success it
     * stays false.
     */
    fun tradePositionMutualOffsetClosePosition() {
        isReceiptNotification = false
        if (UserSession.isStAccount()) {
            stTradePositionMutualOffsetClosePosition()
        } else {
            tradeOrdersHedgeCloseV2()
        }
        //sensor
        val data = JSONObject()
        // Tracked on every call for both account types, with no check on the request's result.
        data.put("symbol_name", mainOrderData?.symbol.ifNull())
        SensorsTracker.track("CloseByPage_CloseBtn_Click", data)
    }

    fun stTradePositionMutualOffsetClosePosition() {
        // The hedge order is found by orderId in closeByOrderList but sent by its stOrder value,
        // while the main order is sent by its stOrder.
        val map = hashMapOf(
            "originalOrderId" to mainOrderData?.stOrder.ifNull(),
            "offsetOrderId" to (closeByOrderList?.firstOrNull{it.orderId == closeByOrderId})?.stOrder.ifNull(),
        )
        val requestBody =
            GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi().mutualOffsetClosePosition(requestBody)
        }, {
            // 成功
            if (it.isSuccess) {
                // The St path publishes a fixed localized string. The non-St path publishes the
                // server message instead.
                tradePositionMutualOffsetClosePositionLiveData.value =
                    getString(R.string.position_closed)
            } else {
                isReceiptNotification = true
                ToastUtils.showToast(it.message())
            }
        }, {
            // 失败
            isReceiptNotification = true
        })
    }

    fun tradeOrdersHedgeCloseV2() {
        requestNetWithLoadingDefaults({
            // The lookup runs inside the request lambda, so it uses closeByOrderId as it is when
            // the request is built. With no match, hedgePositionId and lastTime are null.
            val matchOrder: ShareOrderData? = closeByOrderList?.firstOrNull{it.orderId == closeByOrderId}
            val json = JsonObject()
            json.addProperty(
                "referenceId", UserSession.getAccountNo() + System.currentTimeMillis()
            )
            json.addProperty("account", UserSession.getAccountNo())
            json.addProperty("positionId", mainOrderData?.orderId)
            json.addProperty("hedgePositionId", matchOrder?.orderId)
            // Sent as the string "0", not a number.
            json.addProperty("checkDelay","0")
            // A null lasttime is added as JSON null by Gson's addProperty.
            json.addProperty("lastTime", matchOrder?.lasttime)
            json.addProperty("source", 101)
            val requestBody: RequestBody =
                json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.tradeApi().hedgeClosePosition(requestBody)
        }, {
            // 成功
            if (it.isSuccess) {
                tradePositionMutualOffsetClosePositionLiveData.value = it.message()
            } else {
                isReceiptNotification = true
                showFailedMessage(it.message())
            }
        }, {
            isReceiptNotification = true
        })
    }
}
