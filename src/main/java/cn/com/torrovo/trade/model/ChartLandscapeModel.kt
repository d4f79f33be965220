/*
 * Keeps the state for a landscape candlestick chart screen: the current product, and the chart
 * bean that initParams fills with name, digits, period and base symbol. setTakeProfitOrStopLoss
 * picks one of two endpoints by account type to change a position's take-profit and stop-loss.
 * Outcomes go out through notifyLiveData (true on success, false otherwise).
 * tlSpResultFiledLiveData fires only on the non-St path when the update is rejected or the request
 * fails. updateSymbolData replaces the product by looking up a symbol in the shared market product
 * list.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.HKLineChartNetBean

import com.google.gson.JsonObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

/**
 * <pre>
 *     desc   : k线横屏ViewModel
 * </pre>
 */
class ChartLandscapeModel : BaseViewModel() {

    /**
     * 当前产品的数据
     */
    var symbolData: ShareProductData? = null
        /**
         * Only initParams and updateSymbolData change this from outside the property.
         */
        private set

    /**
     * 当前K线绘制需要的数据
     */
    val dataBean = HKLineChartNetBean()

    /**
     * Gets true after a successful TP/SL update and false after a rejection or request failure, on
     * both account paths.
     */
    var notifyLiveData = MutableLiveData<Boolean>()

    /**
     * Emits Unit with postValue when a non-St update is rejected or fails, never on success or on
     * the St path.
     */
    var tlSpResultFiledLiveData = MutableLiveData<Unit>()


    fun initParams(nameEn: String, digits: Int, periodPosition: Int, symbolData: ShareProductData?) {
        this.symbolData = symbolData
        dataBean.nameEn = nameEn
        dataBean.digits = digits
        dataBean.periodPosition = periodPosition
        // Ends up as an empty string when symbolData or its baseSymbol is null.
        dataBean.baseNameEn = symbolData?.baseSymbol ?: ""
    }

    /**
     * 上报k线横屏访问数据
     */
    fun reportCandleStickChartPageView(chartType: String) {
        val json = JSONObject()
        json.put("chart_type", chartType)
        SensorsTracker.track("CandlestickchartPage_View", json)
    }

    /**
     * 设置持仓的止盈止损
     * @param tpPrice 止盈价格
     * @param slPrice 止损价格
     * @param bean 持仓订单
     */
    fun setTakeProfitOrStopLoss(tpPrice: Double, slPrice: Double, bean: ShareOrderData?) {
        // St accounts skip the null check below, so a null bean still sends a request, with
        // positionId set to whatever ifNull yields.
        if (UserSession.isStAccount()) {
            stTradePositionUpdate(tpPrice, slPrice, bean)
        } else {
            // On the non-St path a null bean sends no request and emits nothing to either
            // LiveData.
            bean ?: return
            val json = JsonObject()
            // Account plus the current epoch millis. For example, account "1001" at 1700000000000
            // gives "10011700000000000".
            json.addProperty(
                "referenceId",
                UserSession.getAccountNo() + System.currentTimeMillis().toString()
            )
            json.addProperty("account", UserSession.getAccountNo())
            json.addProperty("positionId", bean.orderId)
            json.addProperty("tp", tpPrice)
            json.addProperty("sl", slPrice)
            // The same fixed source value 101 is sent by the hedge close request.
            json.addProperty("source", 101)
            val requestBody =
                json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            requestNetWithLoadingDefaults({
                ApiClient.tradeApi()
                    .updatePosition(ThemeHelper.getEventId(), requestBody)
            }, {
                // Only the non-St success callback calls hideLoading itself; the failure callback
                // does not.
                hideLoading()
                if (it.isSuccess) {
                    showSuccessMessage(it.message())
                    notifyLiveData.value = true
                } else {
                    showFailedMessage(it.message())
                    notifyLiveData.value = false
                    // A rejection emits on both LiveData here, as the failure callback below does.
                    tlSpResultFiledLiveData.postValue(Unit)
                }
            }, {
                // 失败
                notifyLiveData.value = false
                tlSpResultFiledLiveData.postValue(Unit)
            })
        }
    }

    /**
     * St账户修改持仓的止盈止损
     */
    private fun stTradePositionUpdate(tpPrice: Double, slPrice: Double, bean: ShareOrderData?) {
        val json = JsonObject()
        json.addProperty("portfolioId", UserSession.getPortfolioId())
        json.addProperty("positionId", bean?.stOrder.ifNull())
        json.addProperty("takeProfit", tpPrice)
        json.addProperty("stopLoss", slPrice)
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi()
                .updatePosition(requestBody)
        }, {
            // 成功
            if (it.isSuccess) {
                ToastUtils.showToast(it.message())
                notifyLiveData.value = true
            } else {
                ToastUtils.showToast(it.message())
                notifyLiveData.value = false
            }
        }, {
            // 失败
            notifyLiveData.value = false
        })
    }

    /**
     * 更新当前产品的数据
     */
    fun updateSymbolData(newSymbol: String) {
        // Becomes null when no product matches, and the first match wins if a symbol appears more
        // than once.
        symbolData =
            ShareMarketManager.getProductList().firstOrNull { it.symbol == newSymbol }
    }
}
