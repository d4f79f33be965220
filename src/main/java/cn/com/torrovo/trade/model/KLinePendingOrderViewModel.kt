/*
 * Loads, cancels and modifies the pending (limit) orders of one product, sending each action to
 * one of two trade backends depending on UserSession.isNewTradeMode(). The three public methods at
 * the end choose the backend, the private methods build and send the requests, and results reach
 * the screen only through the LiveData fields and EventBus posts. orderList is the shared state:
 * each list load replaces it with the orders whose symbol equals productName, and both cancel
 * paths find their order by index in it. So productName must be set before loading, and a cancel
 * position must index the list as last loaded.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.PositionOrdersBean
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.trade.StTradeOrderUpdateBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtils
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.ifNull
import unnamed.lazyMutable
import unnamed.requestNetWithLoadingDefaults

/**
 *描述: K线挂单列表viewModel
 */
class KLinePendingOrderViewModel : BaseViewModel(){

    /**
     * Cleared and refilled only after a successful list response; cancel requests read an order
     * from it by position.
     */
    var orderList = CopyOnWriteArrayList<ShareOrderData>()
    /**
     * Filter key compared with each order's symbol during list loads; set it before calling
     * getPendingOrderList.
     */
    var productName = ""
    var orderData: ShareOrderData? = null
    /**
     * Shared by both list loaders, so a second load of either kind is dropped while one is in
     * flight; reset in both onSuccess and onError.
     */
    var isDataLoading = false
    /**
     * 获取当前页面 对应产品的 挂单列表
     */
    val pendingOrderListLiveData = MutableLiveData<Any>()
    /**
     * Gets "200" after a successful new-mode cancel, and the server message when an old-mode
     * cancel returns code 400503.
     */
    val pendingOrderCancelLiveData = MutableLiveData<String>()
    /**
     * 取消挂单成功
     */
    val pendingOrderCancelSuccessLiveData = MutableLiveData<String>()
    /**
     * 取消挂单失败
     */
    val pendingOrderCancelFailLiveData = MutableLiveData<String>()
    /**
     * 修改挂单成功
     */
    val updatePendingOrderSuccessLiveData  by lazyMutable { MutableLiveData<String>() }
    /**
     * 修改挂单成错误弹框
     */
    val hintDataDialogLiveData  by lazyMutable { MutableLiveData<String>() }
    /**
     * 修改挂单token错误
     */
    val tokenErrorLiveData by lazyMutable { MutableLiveData<String>() }

    //===================================stTrade=================================================//
    /**
     * 获取当前页面 对应产品的 挂单列表
     */
    private fun stTradeListOrderV2(){
        // Skip this call rather than run two loads that would each clear and refill orderList.
        if (isDataLoading) return
        isDataLoading = true
        // The same eventId is sent to the server and written to every log line, so one load can be
        // traced from start to end.
        val eventId = ThemeHelper.getEventId()
        val logTime = System.currentTimeMillis()
        LogUtils.logStart("eventid:$eventId", "pending order", logTime)

        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().listOrders("LIMIT", UserSession.getPortfolioId(), eventId)
            },
            onSuccess = { response: PositionOrdersBean? ->
                isDataLoading = false
                if ("200" != response?.code) {
                    // A null response or any code other than "200" counts as failure: log the code
                    // (or "-1"), toast the message, and leave orderList unchanged.
                    LogUtils.logError("eventid:$eventId", response?.code ?: "-1", "pending order", logTime)
                    ToastUtils.showToast(response?.msg.ifNull())
                    // The value is the current time, so each post differs and observers re-read
                    // orderList on every outcome, including failures.
                    pendingOrderListLiveData.setValue(System.currentTimeMillis())
                    return@requestNetWithLoadingDefaults
                }
                orderList.clear()
                val positions = response.data?.positionList ?: arrayListOf()
                val listPosition =
                    positions.filter { shareOrderData -> shareOrderData.symbol == productName }
                orderList.addAll(listPosition)
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
                var item = ""
                for (orderBean in orderList) {
                    // Joins the order ids for the end log, then drops the trailing comma; orders
                    // 11 and 12 give "#11,#12", and an empty list gives "".
                    item += "#${orderBean.stOrder}" + ","
                }
                item = if (item.length > 0) item.substring(0, item.length - 1) else item
                LogUtils.logEnd("eventid:$eventId order:$item", "pending order", logTime)
            },
            onError = {
                LogUtils.logError("eventid:$eventId", "-1", "pending order", logTime)
                isDataLoading = false
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            })
    }

    /**
     * 取消挂单api
     */
    private fun stTradePositionCancel(position: Int) {

        // The new backend identifies the order by portfolioId plus the order's stOrder value.
        val jsonObject = JsonObject()
        jsonObject.addProperty("portfolioId", UserSession.getPortfolioId())
        // For a position outside the list, getOrNull gives null and orderId becomes an empty
        // string; the request is still sent.
        val order = orderList.getOrNull(position)
        val orderId = order?.stOrder.orEmpty()
        jsonObject.addProperty("orderId", orderId)
        val mediaType = "application/json".toMediaTypeOrNull()
        val requestBody = jsonObject.toString().toRequestBody(mediaType)

        requestNetWithLoadingDefaults(request = {
            (ApiClient.strategyTradeApi().cancelPosition(requestBody))
        }, onSuccess = { response: ApiResponse<*> ->
            if (!response.isSuccess) {
                // On failure only a toast appears; on success pendingOrderCancelLiveData gets
                // "200" and "change_of_pending_order" is posted on EventBus for its subscribers.
                ToastUtils.showToast(response.message())
                return@requestNetWithLoadingDefaults
            }
            pendingOrderCancelLiveData.setValue("200")
            EventBus.getDefault().post("change_of_pending_order")
        }, showLoading = true)
    }

    /**
     * 获取挂单列表
     */
    private fun tradeOrderPendingList() {
        // Old-backend variant of the list load, guarded by the same isDataLoading flag.
        if (isDataLoading) return
        isDataLoading = true
        val eventId = ThemeHelper.getEventId()
        val logTime = System.currentTimeMillis()
        LogUtils.logStart("eventid:$eventId", "check pending order", logTime)
        // Account and token go in the JSON body, while userId and eventId are passed as separate
        // arguments to getOrderList.
        val jsonObject = JsonObject()
        jsonObject.addProperty("account", UserSession.getAccountNo())
        jsonObject.addProperty("token", UserSession.getToken())
        val mediaType = "application/json".toMediaTypeOrNull()
        val requestBody = (jsonObject.toString()).toRequestBody(mediaType)
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.tradeApi().getOrderList(UserSession.getUserId(), eventId, requestBody)
            },
            onSuccess = { response: ApiResponse<*> ->
                isDataLoading = false
                if ("205001" == response.code()) {
                    // Code 205001 is logged and refreshes observers with no toast, unlike other
                    // failures.
                    LogUtils.logError("eventid:$eventId", response.code(), "check pending order", logTime)
                    pendingOrderListLiveData.setValue(System.currentTimeMillis())
                    return@requestNetWithLoadingDefaults
                }

                if (!response.isSuccess) {
                    // Any other unsuccessful response shows its message as a toast and still posts
                    // a refresh.
                    LogUtils.logError("eventid:$eventId", response.code(), "check pending order", logTime)
                    ToastUtils.showToast(response.message().ifNull())
                    pendingOrderListLiveData.setValue(System.currentTimeMillis())
                    return@requestNetWithLoadingDefaults
                }
                orderList.clear()
                val tempList = (response.data() as List<ShareOrderData>?) ?: arrayListOf()
                val listPosition = tempList.filter { shareOrderData -> shareOrderData.symbol == productName }
                orderList.addAll(listPosition)
                pendingOrderListLiveData.setValue(System.currentTimeMillis())

                var item = ""
                for (shareOrderData in orderList) {
                    // The old backend's orders are logged by orderId, while the new-mode loader
                    // logs stOrder.
                    item += "#${shareOrderData.orderId}" + ","
                }
                item = if (item.length > 0) item.substring(0, item.length - 1) else item
                LogUtils.logEnd("eventid:$eventId order:$item", "check pending order", logTime)
            },
            onError = {
                LogUtils.logger.logFailure("-1", "check pending order", logTime)
                isDataLoading = false
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            })
    }

    /**
     * 修改挂单
     */
    private fun tradeOrderUpdate(jsonObject: JsonObject){
        // Sends the caller's JsonObject unchanged; only the old-mode update adds a source field.
        val mediaType = "application/json".toMediaTypeOrNull()
        val requestBody = jsonObject.toString().toRequestBody(mediaType)
        // The !! throws if updateOrder returns null.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().updateOrder(requestBody)!!
            },
            onSuccess = { response: StTradeOrderUpdateBean ->
                if ("200" != response.code) {
                    // A code other than "200" only shows a toast; on "200" the response info goes
                    // to updatePendingOrderSuccessLiveData and the EventBus event is posted.
                    ToastUtils.showToast(response.msg)
                    return@requestNetWithLoadingDefaults
                }
                updatePendingOrderSuccessLiveData.setValue(response.info)
                EventBus.getDefault().post("change_of_pending_order")
            },
            showLoading = true
        )
    }
    /**
     * 取消挂单
     */
    private fun tradeOrdersCancel(position: Int) {
        // Unlike the new-mode cancel, a position outside the list sends no request and posts
        // nothing.
        val orderData = orderList.getOrNull(position) ?: return
        val objData = HashMap<String, Any>()
        // Account number followed by the current milliseconds; account "1001" at 123456 ms gives
        // "1001123456".
        objData["referenceId"] = UserSession.getAccountNo() + System.currentTimeMillis()
        objData["account"] = UserSession.getAccountNo()
        objData["orderId"] = orderData.orderId.orEmpty()
        // Same source value that tradeOrdersUpdate adds to its body.
        objData["source"] = 101

        // The body is serialized inside the request lambda from objData, which is built once
        // before the call.
        requestNetWithLoadingDefaults(
            request = {
                val mediaType = "application/json".toMediaTypeOrNull()
                val requestBody = (GsonUtil.toJson(objData)).toRequestBody(mediaType)
                ApiClient.tradeApi().cancelOrder(UserSession.getUserId(), requestBody)
            },
            onSuccess = { response: ApiResponse<*> ->
                if ("400503" == response.code()) {
                    // Each outcome goes to its own LiveData: 400503 to pendingOrderCancelLiveData,
                    // other failures to the fail LiveData, and success to the success LiveData,
                    // each carrying the server message.
                    pendingOrderCancelLiveData.setValue(response.message())
                    return@requestNetWithLoadingDefaults
                }
                if (!response.isSuccess) {
                    pendingOrderCancelFailLiveData.setValue(response.message())
                    return@requestNetWithLoadingDefaults
                }
                pendingOrderCancelSuccessLiveData.setValue(response.message())
            },
            showLoading = true)
    }

    /**
     * Old-mode modify; adding "source" changes the caller's JsonObject itself, so the caller sees
     * the extra field afterwards.
     */
    private fun tradeOrdersUpdate(jsonObject: JsonObject) {
        //添加source参数，表明当前请求来源
        jsonObject.addProperty("source", 101)
        val mediaType = "application/json".toMediaTypeOrNull()
        val requestBody = jsonObject.toString().toRequestBody(mediaType)
        val logTime = System.currentTimeMillis()
        val eventId = ThemeHelper.getEventId()

        requestNetWithLoadingDefaults(
            request = {
                ApiClient.tradeApi().updateOrder(requestBody, eventId)
            },
            onSuccess = { response: ApiResponse<*> ->
                if ("400503" == response.code()) {
                    // jsonObject.get("order") is a JsonElement written in JSON form, or "null"
                    // when the key is absent. Code 400503 goes to tokenErrorLiveData.
                    LogUtils.logError("modify order:#" + jsonObject.get("order") + " eventid=" + eventId, response.code(), "modify", logTime)
                    tokenErrorLiveData.setValue(response.message())
                    return@requestNetWithLoadingDefaults
                }else if("400001" == response.code()) {
                    // Code 400001 goes to hintDataDialogLiveData, which carries the error text for
                    // a dialog.
                    LogUtils.logError("modify order:#" + jsonObject.get("order") + " eventid=" + eventId, response.code(), "modify", logTime)
                    hintDataDialogLiveData.setValue(response.message())
                    return@requestNetWithLoadingDefaults
                }

                if (!response.isSuccess) {
                    // Other failures go through showFailedMessage. A network error is only logged
                    // and posts nothing, so observers get no result.
                    LogUtils.logError("modify order:#" + jsonObject.get("order") + " eventid=" + eventId, response.code(), "modify", logTime)
                    showFailedMessage(response.message())
                    return@requestNetWithLoadingDefaults
                }
                LogUtils.logEnd("modify order:#" + jsonObject.get("order") + " eventid=" + eventId, "modify", logTime)
                updatePendingOrderSuccessLiveData.setValue(response.message())
            },
            onError = {
                LogUtils.logError("modify order:#" + jsonObject.get("order") + " eventid=" + eventId, "-1", "modify", logTime)
            },
            showLoading = true)
    }



    /**
     * 获取挂单列表
     */
    fun getPendingOrderList(){
        // The mode is read on every call, so each load uses whichever backend is current at that
        // moment.
        if(UserSession.isNewTradeMode()){
            stTradeListOrderV2()
        }else{
            tradeOrderPendingList()
        }
    }
    /**
     * 取消挂单
     */
    fun pendingOrderCancel(position: Int){
        // The position is used as an index into orderList by both cancel paths.
        if(UserSession.isNewTradeMode()){
            stTradePositionCancel(position)
        }else{
            tradeOrdersCancel(position)
        }
    }

    /**
     * 修改挂单
     */
    fun tradeModifyOrder(jsonObject: JsonObject){
        // The same JsonObject shape is passed to either backend; only the old-mode path adds the
        // source field.
        if(UserSession.isNewTradeMode()){
            tradeOrderUpdate(jsonObject)
        }else{
            tradeOrdersUpdate(jsonObject)
        }
    }
}
