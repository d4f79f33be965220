/*
 * Loads the account's pending orders from one of two trade services, chosen by
 * UserSession.isNewTradeMode, and keeps them in two lists. allOrders holds everything loaded or
 * pushed, and orderList holds the part that is shown. Every change to allOrders, whether a load, a
 * socket push or a removal, is applied to orderList in the same call, with hide-others deciding
 * what passes. Cancel and modify requests report through the LiveData fields, and the copy-trading
 * paths also post "change_of_pending_order" on EventBus. Neither kind of request changes the
 * lists; those follow from later pushes or a reload.
 */
package cn.com.torrovo.trade.model

import androidx.lifecycle.MutableLiveData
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
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.LogUtils
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

/**
 * 描述: 持仓页挂单列表viewModel
 *
 * Holds every pending order of the account; with "hide others" on, [orderList] shows only the
 * orders of [productName]. [orderList] is the adapter's list, so it is refilled, never replaced.
 */
class PendingOrderViewModel : BaseViewModel() {

    /**
     * The source for hideOtherSymbol. It keeps hidden orders, so turning hide-others off shows
     * them again without a request.
     */
    private val allOrders = CopyOnWriteArrayList<ShareOrderData>()
    val orderList = CopyOnWriteArrayList<ShareOrderData>()
    /**
     * Set only through setProductName, which turns null into an empty string.
     */
    var productName = ""
        private set
    /**
     * Used in this class only to name the order in the modify log tag.
     */
    var orderData: ShareOrderData? = null
        private set
    /**
     * Setting this does not refilter on its own; call hideOtherSymbol afterwards.
     */
    var isHideOthers = false
    /**
     * Only the two list requests set this flag, and each of their success and error callbacks
     * clears it.
     */
    var isDataLoading = false

    // 挂单列表已刷新（值为刷新时间）
    val pendingOrderListLiveData = MutableLiveData<Long>()
    // 取消挂单：token 错误时为错误信息，成功时为 "200"
    val pendingOrderCancelLiveData = MutableLiveData<String>()
    /**
     * Each of these carries the server message of a cancel that succeeded or failed.
     */
    val pendingOrderCancelSuccessLiveData = MutableLiveData<String>()
    val pendingOrderCancelFailLiveData = MutableLiveData<String>()
    // 修改挂单成功
    val updatePendingOrderSuccessLiveData = MutableLiveData<String?>()
    // 修改挂单错误弹框
    val hintDataDialogLiveData = MutableLiveData<String>()
    // 修改挂单token错误
    val tokenErrorLiveData = MutableLiveData<String?>()

    fun setProductName(name: String?) {
        productName = name.orEmpty()
    }

    fun setOrderData(order: ShareOrderData?) {
        orderData = order
    }

    /**
     * Refills [orderList] from the loaded orders: all of them, or only [productName]'s while
     * hide-others is on.
     */
    fun hideOtherSymbol() {
        // For example, with allOrders holding A (symbol "ABC") and B (symbol "XYZ") and
        // productName "XYZ", hide-others on gives orderList [B] and hide-others off gives [A, B].
        val shown = if (isHideOthers) allOrders.filter { it.symbol == productName } else allOrders
        orderList.clear()
        orderList.addAll(shown)
    }

    /**
     * A pending order pushed by the socket (2003) goes to the top. Returns true when it was added
     * to the shown list, that is when it is new and passes the hide-others filter.
     */
    fun addPendingOrder(order: ShareOrderData): Boolean {
        // A duplicate id leaves both lists unchanged and returns false.
        if (allOrders.any { it.orderId == order.orderId }) return false
        // The order is kept in allOrders even when it is filtered out, so it appears once
        // hide-others is turned off.
        allOrders.add(0, order)
        if (isHideOthers && order.symbol != productName) return false
        orderList.add(0, order)
        return true
    }

    /**
     * A pending order changed on the server (2005): the pushed copy replaces the held one. Returns
     * true when the order is in the shown list.
     */
    fun checkPendingOrder(order: ShareOrderData): Boolean {
        val allIndex = allOrders.indexOfFirst { it.orderId == order.orderId }
        // The order is updated in allOrders whether or not it is shown. An id found in neither
        // list is not added.
        if (allIndex >= 0) allOrders[allIndex] = order
        val index = orderList.indexOfFirst { it.orderId == order.orderId }
        if (index < 0) return false
        orderList[index] = order
        return true
    }

    /**
     * A pending order was filled or cancelled (2002, 2004). Returns true when it left the shown
     * list.
     */
    fun removePendingOrder(orderId: String): Boolean {
        allOrders.removeAll { it.orderId == orderId }
        // Returns true only when the shown list lost an order. A hidden order is still dropped
        // from allOrders, but the call returns false.
        return orderList.removeAll { it.orderId == orderId }
    }

    /**
     * A null list counts as empty, so both lists end up empty. The filter then runs on the new
     * data.
     */
    private fun onListLoaded(orders: List<ShareOrderData>?) {
        allOrders.clear()
        allOrders.addAll(orders ?: emptyList())
        hideOtherSymbol()
    }

    /**
     * 获取挂单列表
     */
    fun getPendingOrderList() {
        // The mode is read on each call, so a mode change takes effect on the next load.
        if (UserSession.isNewTradeMode()) {
            stTradeListOrderV2()
        } else {
            tradeOrderPendingList()
        }
    }

    /**
     * 取消挂单
     */
    fun pendingOrderCancel(position: Int) {
        // position indexes orderList, the shown list. A position out of range sends nothing.
        if (UserSession.isNewTradeMode()) {
            stTradePositionCancel(position)
        } else {
            tradeOrdersCancel(position)
        }
    }

    /**
     * 修改挂单
     */
    fun tradeModifyOrder(jsonObject: JsonObject) {
        // On the new-mode path the caller's JsonObject is sent as it is. The other path first adds
        // a source field to that same object.
        if (UserSession.isNewTradeMode()) {
            tradeOrderUpdate(jsonObject)
        } else {
            tradeOrdersUpdate(jsonObject)
        }
    }

    private fun stTradeListOrderV2() {
        // Overlapping list requests are dropped while one is in flight; every outcome clears the
        // flag and posts the refresh signal.
        if (isDataLoading) return
        isDataLoading = true
        val eventId = ThemeHelper.getEventId()
        val logTime = System.currentTimeMillis()
        // The event id ties together the start, end and error log lines of this request.
        LogUtils.logStart("eventid:$eventId", "pending order", logTime)
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().listOrders("LIMIT", UserSession.getPortfolioId(), eventId)
            },
            onSuccess = { response: PositionOrdersBean? ->
                isDataLoading = false
                if ("200" != response?.code) {
                    // A null response counts as a failure: the code is logged as "-1" and the
                    // toast shows msg through ifNull.
                    LogUtils.logError("eventid:$eventId", response?.code ?: "-1", "pending order", logTime)
                    ToastUtils.showToast(response?.msg.ifNull())
                } else {
                    // Only a code of "200" reaches here. Null data or a null position list empties
                    // both lists.
                    onListLoaded(response.data?.positionList)
                    LogUtils.logEnd("eventid:$eventId order:${orderList.joinToString(",") { "#${it.stOrder}" }}", "pending order", logTime)
                }
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            },
            onError = {
                LogUtils.logError("eventid:$eventId", "-1", "pending order", logTime)
                isDataLoading = false
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            },
            showLoading = false
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun tradeOrderPendingList() {
        if (isDataLoading) return
        isDataLoading = true
        val eventId = ThemeHelper.getEventId()
        val logTime = System.currentTimeMillis()
        LogUtils.logStart("eventid:$eventId", "check pending order", logTime)
        val jsonObject = JsonObject()
        // The body carries the account number and the token; the user id and event id are passed
        // as separate arguments.
        jsonObject.addProperty("account", UserSession.getAccountNo())
        jsonObject.addProperty("token", UserSession.getToken())
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.tradeApi().getOrderList(UserSession.getUserId(), eventId, requestBody)
            },
            onSuccess = { response: ApiResponse<*> ->
                isDataLoading = false
                if (!response.isSuccess) {
                    LogUtils.logError("eventid:$eventId", response.code(), "check pending order", logTime)
                    // 205001 ends the request without a toast.
                    if ("205001" != response.code()) ToastUtils.showToast(response.message().ifNull())
                } else {
                    // The reply's data is cast to the order list without checking its element
                    // type.
                    onListLoaded(response.data() as List<ShareOrderData>?)
                    LogUtils.logEnd("eventid:$eventId order:${orderList.joinToString(",") { "#${it.orderId}" }}", "check pending order", logTime)
                }
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            },
            onError = {
                LogUtils.logger.logFailure("-1", "check pending order", logTime)
                isDataLoading = false
                pendingOrderListLiveData.setValue(System.currentTimeMillis())
            },
            showLoading = false
        )
    }

    private fun stTradePositionCancel(position: Int) {
        // Copy-trading orders are cancelled by stOrder, not by orderId.
        val order = orderList.getOrNull(position) ?: return
        val jsonObject = JsonObject()
        jsonObject.addProperty("portfolioId", UserSession.getPortfolioId())
        jsonObject.addProperty("orderId", order.stOrder.orEmpty())
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().cancelPosition(requestBody) },
            onSuccess = { response: ApiResponse<*> ->
                if (!response.isSuccess) {
                    // A failed reply stops here, so the event below is posted only on success.
                    pendingOrderCancelFailLiveData.setValue(response.message())
                    return@requestNetWithLoadingDefaults
                }
                pendingOrderCancelSuccessLiveData.setValue(response.message())
                EventBus.getDefault().post("change_of_pending_order")
            },
            showLoading = true
        )
    }

    private fun tradeOrdersCancel(position: Int) {
        val order = orderList.getOrNull(position) ?: return
        val objData = HashMap<String, Any>()
        // referenceId is the account number followed by the current time in milliseconds: account
        // "1001" at time 123 gives "1001123".
        objData["referenceId"] = UserSession.getAccountNo() + System.currentTimeMillis()
        objData["account"] = UserSession.getAccountNo()
        objData["orderId"] = order.orderId.orEmpty()
        objData["source"] = 101
        requestNetWithLoadingDefaults(
            request = {
                val requestBody = GsonUtil.toJson(objData).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().cancelOrder(UserSession.getUserId(), requestBody)
            },
            onSuccess = { response: ApiResponse<*> ->
                when {
                    "400503" == response.code() -> pendingOrderCancelLiveData.setValue(response.message())
                    // The "400503" branch is checked first, so that code goes to
                    // pendingOrderCancelLiveData and never to the fail LiveData. No EventBus event
                    // is posted on this path.
                    !response.isSuccess -> pendingOrderCancelFailLiveData.setValue(response.message())
                    else -> pendingOrderCancelSuccessLiveData.setValue(response.message())
                }
            },
            showLoading = true
        )
    }

    private fun tradeOrderUpdate(jsonObject: JsonObject) {
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().updateOrder(requestBody)!! },
            onSuccess = { response: StTradeOrderUpdateBean ->
                if ("200" != response.code) {
                    // Any code other than "200" shows msg and stops, so the event is posted only
                    // after a success.
                    ToastUtils.showToast(response.msg)
                    return@requestNetWithLoadingDefaults
                }
                updatePendingOrderSuccessLiveData.setValue(response.info)
                EventBus.getDefault().post("change_of_pending_order")
            },
            showLoading = true
        )
    }

    private fun tradeOrdersUpdate(jsonObject: JsonObject) {
        //添加source参数，表明当前请求来源
        jsonObject.addProperty("source", 101)
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val logTime = System.currentTimeMillis()
        val eventId = ThemeHelper.getEventId()
        // The tag names the order by orderData's id when setOrderData was called, and otherwise by
        // the request's "order" element.
        val tag = "modify order:#" + (orderData?.orderId ?: jsonObject.get("order")) + " eventid=" + eventId
        requestNetWithLoadingDefaults(
            request = { ApiClient.tradeApi().updateOrder(requestBody, eventId) },
            onSuccess = { response: ApiResponse<*> ->
                when {
                    "400503" == response.code() -> {
                        LogUtils.logError(tag, response.code(), "modify", logTime)
                        tokenErrorLiveData.setValue(response.message())
                    }
                    "400001" == response.code() -> {
                        LogUtils.logError(tag, response.code(), "modify", logTime)
                        hintDataDialogLiveData.setValue(response.message())
                    }
                    // Checked after the two special codes, so those codes never reach
                    // showFailedMessage.
                    !response.isSuccess -> {
                        LogUtils.logError(tag, response.code(), "modify", logTime)
                        showFailedMessage(response.message())
                    }
                    else -> {
                        // A success logs the end and passes on the server message. A network error
                        // only logs, and no LiveData is set for the screen.
                        LogUtils.logEnd(tag, "modify", logTime)
                        updatePendingOrderSuccessLiveData.setValue(response.message())
                    }
                }
            },
            onError = {
                LogUtils.logError(tag, "-1", "modify", logTime)
            },
            showLoading = true
        )
    }
}
