/*
 * Backs a sheet that edits an open order's price or its take-profit and stop-loss. It keeps the
 * order and product being edited, passes UI events through flows and live data, and builds the
 * JSON request bodies. Set orderBean, and productBean for tradeOrdersUpdate, before calling the
 * builders, because both read them.
 */
package cn.com.torrovo.trade.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import unnamed.NumberFormatUtils
import unnamed.OrderTypes
import unnamed.ShareMarketManager
import unnamed.UserSession

class BottomModifyOrderViewModel : BaseViewModel() {

    var orderBean: ShareOrderData? = null
    var productBean: ShareProductData? = null

    var digits: Int = 0

    val updatePendingOrderSuccessLiveData by lazy {
        MutableLiveData<Any>()
    }

    val hintDataDialogLiveData by lazy {
        MutableLiveData<Any>()
    }

    //token异常
    val tokenErrorLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * None of these flows replays or buffers. emit suspends until every current collector has
     * taken the value, and a value sent while nothing collects is lost, so the view must start
     * collecting before it calls the notify methods.
     */
    private val _hideSoftInput =
        MutableSharedFlow<Boolean>()
    val hideSoftInput = _hideSoftInput.asSharedFlow()

    private val _atPriceFlow = MutableSharedFlow<String>()
    val atPriceFlow = _atPriceFlow.asSharedFlow()

    private val _limitPriceFlow = MutableSharedFlow<String>()
    val limitPriceFlow = _limitPriceFlow.asSharedFlow()

    fun hideSoftInput() {
        viewModelScope.launch {
            _hideSoftInput.emit(true)
        }
    }

    fun notifyAtPriceTextChange(value: String) {
        viewModelScope.launch {
            _atPriceFlow.emit(value)
        }
    }

    fun notifyLimitPriceTextChange(value: String) {
        viewModelScope.launch {
            _limitPriceFlow.emit(value)
        }
    }

    var minProfit: String = "0.0"

    /**
     * Lazy, so orderBean is read only on the first access. If orderBean is replaced later, the
     * result keeps the first order's side.
     */
    val isBuy by lazy { OrderTypes.isBuyOrder(orderBean?.orderType) }

    //可用余额
    val freeMargin: String
        get() {
            // Takes free margin from the ST account info when the session is an ST account, and
            // from the regular account info otherwise. It is formatted again on every read.
            return if (UserSession.isStAccount()) {
                NumberFormatUtils.formatAmount(
                    ShareMarketManager.getStAccountInfo().freeMargin
                )
            } else {
                NumberFormatUtils.formatAmount(
                    ShareMarketManager.getAccountInfo().freeMargin
                )
            }
        }

    /**
     * Builds the update body keyed by portfolio. stOrder is sent as the order id, or "" when there
     * is no order, and a null volume is written as JSON null.
     */
    fun tradeOrderUpdate(
        atPrice: String,
        takeProfitPrice: String,
        stopLossPrice: String
    ): JsonObject {
        val jsonObject = JsonObject().apply {
            addProperty("portfolioId", UserSession.getPortfolioId())
            addProperty("orderId", orderBean?.stOrder ?: "")
            addProperty("priceOrder", atPrice)
            addProperty("stopLoss", stopLossPrice)
            addProperty("takeProfit", takeProfitPrice)
            addProperty("volume", orderBean?.volume)
            // The side is worked out from the order type on each call, not taken from the cached
            // isBuy.
            addProperty("tradeAction", if (OrderTypes.isBuyOrder(orderBean?.orderType)) "BUY" else "SELL")
        }

        return jsonObject
    }

    //修改挂单价格和止盈止损
    fun tradeOrdersUpdate(
        atPrice: String,
        limitPrice: String,
        takeProfitPrice: String,
        stopLossPrice: String
    ): JsonObject {
        val jsonObject = JsonObject()
        // Without both beans the method returns an empty object rather than a partial request.
        if (orderBean != null && productBean != null) {
            jsonObject.apply {
                // The reference id is the account number with the current epoch millis appended.
                // Two calls in the same millisecond give the same id.
                val referenceId = System.currentTimeMillis().toString()
                val account = UserSession.getAccountNo()
                addProperty("referenceId", account + referenceId)
                addProperty("account", account)
                addProperty("orderId", orderBean?.orderId)
                // For stop-limit orders atPrice is the trigger and limitPrice is the order price.
                // For all other types atPrice is the order price and limitPrice is ignored.
                if (OrderTypes.isStopLimitOrder(orderBean?.orderType)) {
                    addProperty("triggerPrice", atPrice)
                    addProperty("orderPrice", limitPrice)
                } else {
                    addProperty("orderPrice", atPrice)
                }
                // An empty take-profit is sent as "0", and the stop-loss below is handled the same
                // way. A value made only of spaces is not empty and is sent as it is.
                addProperty(
                    "tp",
                    if (TextUtils.isEmpty(takeProfitPrice)) {
                        "0"
                    } else {
                        takeProfitPrice
                    }
                )
                addProperty(
                    "sl",
                    if (TextUtils.isEmpty(stopLossPrice)) {
                        "0"
                    } else {
                        stopLossPrice
                    }
                )
            }
        }
        return jsonObject
    }

}
