/*
 * Backs a position details screen: the caller sets the order or history data, and the screen
 * watches LiveData for the watchlist star and for close results. stTradePositionClose builds its
 * request from orderData and, on a successful response, pushes a millisecond timestamp. It then
 * records a close analytics event from the same orderData. updateCollectState flips
 * collectLiveData before any server work, then hands the matching product to WatchlistUpdater. The
 * two private watchlist calls send the symbols as JSON and, only on a successful response, post an
 * EventBus string so product lists can refresh.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.trade.OrderHistoryData
import cn.com.torrovo.data.trade.StTradeHistoryOrdersBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.NumberFormatUtils
import unnamed.OrderTypes
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.TradeSensorsHelper
import unnamed.UserSession
import unnamed.WatchlistUpdater
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults
import unnamed.safeString

class PositionDetailsViewModel : BaseViewModel() {
    /**
     * Read by stTradePositionClose and sensorsTrack, so it must be set before closing; its null
     * fields go through safeString or the comparison helpers rather than failing here.
     */
    var orderData: ShareOrderData? = null
    var isFromKLine = false
    var stHistoryData: StTradeHistoryOrdersBean.Data.PortfolioDealsData? = null
    var historyData: OrderHistoryData? = null
    var stStrategyFollow: StShareStrategyData? = null
    /**
     * Starts with no value. updateCollectState treats only false as "not collected", so it should
     * be seeded first. An unset value takes the removal path and becomes false.
     */
    var collectLiveData = MutableLiveData<Boolean>()
    var pendingDeleteSucceedLiveData = MutableLiveData<Any>()
    var tradeOrdersCloseLiveData = MutableLiveData<Any>()
    /**
     * Carries System.currentTimeMillis(), so each successful close emits a new value.
     */
    var stTradePositionCloseLiveData = MutableLiveData<Long>()

    /**
     * Resolved once on first access; later session changes are not seen through these two fields.
     */
    val currencyType by lazy { UserSession.getCurrencyType() }
    val isStLogin by lazy { UserSession.isStLogin() }

    /**
     * 更新自选产品列表
     */
    private fun prodUpd(symbols: String) {
        val map = HashMap<String, Any>()
        map["account"] = UserSession.getAccountNo()
        map["symbols"] = symbols
        map["serverId"] = UserSession.getServerId()
        // A failed response is silently ignored; only success posts the refresh event.
        requestNetWithLoadingDefaults(request = {
            val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.tradeApi().updateSelfProduct(body)
        }, onSuccess = {
            if (!it.isSuccess()) return@requestNetWithLoadingDefaults
            EventBus.getDefault().post("optional_product_list_update")
        })
    }

    private fun sensorsTrack() {
        val data = orderData
        // orderType may be null here and is passed to isBuyOrder as is.
        val isBuy = OrderTypes.isBuyOrder(data?.orderType)
        val jsonObject = JSONObject().apply {
            put("trade_type", TradeSensorsHelper.getTradeType())
            put("product_group", "")
            put("product_symbol", data?.symbol.safeString())
            put("trade_direction", if (isBuy) "Buy" else "Sell")
            put("button_name", "Close")
            put("order_id", data?.orderId.safeString())
            // 1 only when tp compares greater than "0", e.g. tp "1.25" gives 1, while "0" gives 0;
            // is_loss applies the same rule to sl.
            put("is_profit", if (NumberFormatUtils.compare(data?.tp, "0") == 1) 1 else 0)
            put("is_loss", if (NumberFormatUtils.compare(data?.sl, "0") == 1) 1 else 0)
            put("trade_mode", TradeSensorsHelper.getTradeMode(data?.orderType))
            put("account_currency", UserSession.getCurrencyType())
        }
        SensorsTracker.track("TradeClose_Submit", jsonObject)
    }

    /**
     * 收藏/取消收藏
     */
    private fun stAccountProductMyUpd(symbols: String) {
        val jsonObject = JsonObject().apply {
            addProperty("accountId", UserSession.getAccountId())
            addProperty("symbols", symbols)
        }
        // The body is built once, outside the request lambda.
        val mBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().updateMyBaseSymbols(mBody)
        }, onSuccess = {
            if (!it.isSuccess()) return@requestNetWithLoadingDefaults
            EventBus.getDefault().post("optional_product_list_update")
        })
    }

    /**
     * 持仓详情页面跟单的的平仓接口
     */
    fun stTradePositionClose(portfolioId: String) {
        val jsonObject = JsonObject().apply {
            addProperty("portfolioId", portfolioId)
            // The position is identified by the stOrder field, not orderId, and the full volume is
            // sent.
            addProperty("positionId", orderData?.stOrder.safeString())
            addProperty("volume", orderData?.volume.safeString())
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().closePosition(body)
        }, onSuccess = {
            if (!it.isSuccess()) {
                // A failed response shows its message and leaves stTradePositionCloseLiveData
                // unchanged.
                ToastUtils.showToast(it.message())
            } else {
                stTradePositionCloseLiveData.setValue(System.currentTimeMillis())
            }
        }, showLoading = true)
        // Called after the request call, outside onSuccess, so the close event is recorded whether
        // or not the close succeeds.
        sensorsTrack()
    }

    /**
     * 平仓点击事件
     */
    fun tradeCloseButtonClickSensorsTrack(buttonName: String) {
        val jsonObject = JSONObject().apply {
            put("button_name", buttonName)
        }
        SensorsTracker.track("TradeCloseButton_Click", jsonObject)
    }

    /**
     * 更新详情中的收藏状态设置
     */
    fun updateCollectState(symbol: String) {
        // 更改显示状态
        val target = collectLiveData.value == false
        collectLiveData.setValue(target)
        // 触发服务器请求更新
        val tempList = ShareMarketManager.getTempList()
        if (target) {
            // Looks up the full product list; if no symbol matches, no request is made, but the
            // star has already flipped.
            val address = ShareMarketManager.getProductList().firstOrNull { it.symbol == symbol }
            address?.let {
                // Type 1 is used on the collect path and 0 on the removal path.
                WatchlistUpdater.updateProductLists(
                    tyep = 1,
                    selectProductArray = arrayListOf(address)
                )
            }
        } else {
            // Removal takes matches from the temp list instead, and may pass an empty list when
            // nothing matches.
            val addressList = tempList.filter { it.symbol == symbol }
            WatchlistUpdater.updateProductLists(0, ArrayList(addressList))
        }
    }
}
