/*
 * Places one market order per submit for the chart page's product. That product comes from
 * initKlineProductData and updateData refreshes it from ShareMarketManager; with no product, a
 * submit does nothing. Both request shapes end in handleOrderResponse. It reports the result to
 * analytics, shows a banner and, on success, schedules the delayed EventBus post in refreshJob. A
 * failed or errored request clears isRequestOneTapOrder. Nothing here sets it to true, and a
 * success leaves it as the page set it.
 */
package cn.com.torrovo.page.setting.viewmodel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.enums.EnumTradeType
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.createOrderResponse
import cn.com.torrovo.trade.viewmodel.fetchOrderResponse
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.NumberFormatUtils
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeHelper
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * K 线页的一键下单：以输入的手数按市价开仓（跟单账户走跟单交易接口），结果以横幅提示，
 * 成功后稍等再刷新持仓列表（收到开仓推送时由页面取消）。
 */
class KLineOneTapOrderViewModel : BaseViewModel() {

    /** K 线页的产品 */
    var productData: ShareProductData? = null

    /** 刚发出一键下单：下一次刷新持仓时把新持仓排到最前 */
    var isRequestOneTapOrder = false

    /** 下单成功后延迟刷新持仓列表的任务；开仓推送（2001、2003）或开仓失败推送（2106）到达时取消 */
    var refreshJob: Job? = null

    /**
     * Stores the given object as is; it is not copied.
     */
    fun initKlineProductData(shareProductData: ShareProductData?) {
        productData = shareProductData
    }

    /** 从产品列表中更新当前产品的行情 */
    fun updateData() {
        // With no product there is nothing to look up. A symbol missing from the list keeps the
        // current object.
        val symbol = productData?.symbol ?: return
        ShareMarketManager.getProductList().find { it.symbol == symbol }?.let {
            productData = it
        }
    }

    /**
     * Serialises the Gson object as a JSON body.
     */
    private fun jsonBody(json: JsonObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /** 买单按卖价（ask）、卖单按买价（bid），按产品的小数位 */
    private fun marketPrice(product: ShareProductData, tradeType: EnumTradeType): String =
        NumberFormatUtils.format(if (tradeType == EnumTradeType.BUY) product.ask else product.bid, product.digits)

    /**
     * 一键市价开仓。[volume] 为已校验的手数；[isFromGuide] 为 true 表示从一键下单引导弹窗发起（用于埋点）。
     */
    fun submitOneTapOrder(tradeType: EnumTradeType, volume: String, isFromGuide: Boolean) {
        val product = productData ?: return
        val isBuy = tradeType == EnumTradeType.BUY
        // Copy-trading body: direction as BUY or SELL text, no price, and empty take-profit and
        // stop-loss strings.
        if (UserSession.isStAccount()) {
            val json = JsonObject().apply {
                addProperty("portfolioId", UserSession.getPortfolioId())
                addProperty("symbol", product.symbol)
                addProperty("volume", volume)
                addProperty("tradeAction", if (isBuy) "BUY" else "SELL")
                addProperty("takeProfit", "")
                addProperty("stopLoss", "")
            }
            val body = jsonBody(json)
            requestNetWithLoadingDefaults(
                request = { createOrderResponse(ThemeHelper.getEventId(), body) },
                onSuccess = { handleOrderResponse(it, tradeType, volume, isFromGuide) },
                onError = { isRequestOneTapOrder = false }
            )
        } else {
            // Standard body: cmd "0" for a buy and "1" for a sell, the current market price, and
            // "0" for tp and sl.
            val json = JsonObject().apply {
                // The account number is joined to the current milliseconds; account "123" at 1000
                // ms gives "1231000".
                addProperty("referenceId", UserSession.getAccountNo() + System.currentTimeMillis())
                addProperty("account", UserSession.getAccountNo())
                addProperty("symbol", product.symbol)
                addProperty("cmd", if (isBuy) "0" else "1")
                addProperty("volume", volume)
                addProperty("price", marketPrice(product, tradeType))
                addProperty("tp", "0")
                addProperty("sl", "0")
            }
            val body = jsonBody(json)
            requestNetWithLoadingDefaults(
                request = { fetchOrderResponse(ThemeHelper.getEventId(), body) },
                onSuccess = { handleOrderResponse(it, tradeType, volume, isFromGuide) },
                onError = { isRequestOneTapOrder = false }
            )
        }
    }

    private fun handleOrderResponse(
        response: ApiResponse<*>,
        tradeType: EnumTradeType,
        volume: String,
        isFromGuide: Boolean
    ) {
        // Analytics are reported first, for both outcomes.
        reportOneTapOrderResult(tradeType, volume, isFromGuide, response.isSuccess())
        if (!response.isSuccess()) {
            isRequestOneTapOrder = false
            // A blank server message falls back to order_rejected.
            showFailedMessage(response.message().ifBlank { getString(R.string.order_rejected) })
            return
        }
        showSuccessMessage(getString(R.string.order_submitted_successfully))
        // 推送没到时，稍后自己刷新持仓列表
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            delay(1000L)
            // Subscribers receive this plain string event on the default EventBus.
            EventBus.getDefault().post("change_of_open_order")
        }
    }

    private fun reportOneTapOrderResult(
        tradeType: EnumTradeType,
        volume: String,
        isFromGuide: Boolean,
        isSuccess: Boolean
    ) {
        val jsonObject = JSONObject()
        // The product is read at report time and may have been replaced by updateData since the
        // submit; null gives an empty symbol.
        jsonObject.put("product_symbol", productData?.symbol.orEmpty())
        jsonObject.put("trade_direction", if (tradeType == EnumTradeType.BUY) "Buy" else "Sell")
        jsonObject.put("volume", volume)
        jsonObject.put("is_from_guide", isFromGuide)
        jsonObject.put("is_success", isSuccess)
        SensorsTracker.track("CandlestickchartPage_OneTapOrder_Result", jsonObject)
    }

    /**
     * Reports which trade-mode dropdown option was tapped.
     */
    fun reportCandleStickChartPageTradeModeDropDownClick(buttonName: String) {
        val jsonObject = JSONObject()
        jsonObject.put("button_name", buttonName)
        SensorsTracker.track("CandlestickchartPage_TradeModeDropDown_Click", jsonObject)
    }

    /**
     * Records the one-tap switch as On or Off under the settings popup event.
     */
    fun reportOneTapSwitch(isOpen: Boolean) {
        val jsonObject = JSONObject()
        jsonObject.put("field_name", "One-Tap Trading")
        jsonObject.put("button_name", if (isOpen) "On" else "Off")
        SensorsTracker.track("CandlestickchartPage_SettingPopup_Click", jsonObject)
    }
}
