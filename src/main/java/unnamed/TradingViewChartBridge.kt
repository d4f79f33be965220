/*
 * Connects a native landscape chart screen to a web chart page running in a BridgeWebView, with
 * traffic in both directions. Calls from the page arrive through handlers registered at
 * construction. They are routed to the activity, to stored drawing data, or to a profit
 * calculation over the held orders. Calls to the page push symbols, indicators, order lines,
 * quotes and notices as JSON through callHandler. Drawings are stored per symbol name under
 * "<userId>_<nameEn>_", or "default_<nameEn>_" when logged out. The shared orders and
 * selectedOrder are read by both the profit handler and buildOrderLines, and release clears them
 * after saving the page's localStorage drawings.
 */
package unnamed

import android.content.Context
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.DragAction
import cn.com.torrovo.common.view.popup.bean.IndicatorBean
import cn.com.torrovo.common.view.popup.bean.LineItem
import cn.com.torrovo.common.view.popup.bean.ProfitLossBean
import cn.com.torrovo.common.view.popup.bean.TradingViewQuoteData
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.HKLineChartNetBean
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivity
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivityMain
import cn.com.torrovo.trade.kchart.tradingview.LoadingPopup
import cn.com.torrovo.util.GsonUtil
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.lxj.xpopup.core.BasePopupView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.json.JSONTokener
import com.lxj.xpopup.XPopup

/**
 * With a null webView no handler is registered and every push below does nothing.
 */
class TradingViewChartBridge(
    private val context: Context,
    private val chartInfo: HKLineChartNetBean,
    private val webView: BridgeWebView?,
    val product: ShareProductData?,
) {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so the profit handler can search it while the
     * list is changed elsewhere without a ConcurrentModificationException.
     */
    val orders = CopyOnWriteArrayList<ShareOrderData>()
    /**
     * Only this order gets open, TP and SL lines in buildOrderLines; while it is null only the
     * settings lines are sent.
     */
    var selectedOrder: ShareOrderData? = null
    /**
     * Built on first access; release reads isShow, so calling release also creates the popup if it
     * was never shown.
     */
    val loadingPopup: BasePopupView by lazy { buildLoadingPopup() }

    /**
     * Null when the context is another type. Handlers cast it further to
     * ChartCandleLandscapeActivityMain or BaseMvvmBindingActivity and do nothing when that cast
     * fails.
     */
    var activity: ChartCandleLandscapeActivity? =
        context as? ChartCandleLandscapeActivity
        private set


    /**
     * Registers bridge handlers that translate WebView callbacks into landscape-screen actions.
     *
     * Each registered handler connects chart events from the WebView (drawings, storage lookups,
     * interval changes, order management, indicator selection, profit/loss queries) to corresponding
     * state updates, persistence operations, UI dialogs, or native calculations.
     */
    init {
        // 厂商发送_处理事件
        webView?.registerHandler(
            "sendEvent"
        ) { data, callback ->
            try {
                // Malformed or null data throws here; the catch below swallows it and the reply is
                // still sent.
                val jsonObject = JSONObject(data)
                // optString yields an empty string when "code" is absent, so no branch matches.
                when (jsonObject.optString("code")) {
                    "209" -> {         // 重新加载图表
                        (activity as? ChartCandleLandscapeActivityMain<*, *>)?.refreshChart()
                    }

                    "223" -> {
                        // Shown directly on the handler's thread, while the matching dismissal
                        // below is posted through a coroutine.
                        loadingPopup.show()
                        (activity as? BaseMvvmBindingActivity<*>)?.hideLoading()
                    }

                    "224" -> {
                        // MainScope runs on Dispatchers.Main, so the dismissal is queued to the
                        // main thread rather than done inline.
                        MainScope().launch {
                            loadingPopup.dismiss()
                            (activity as? BaseMvvmBindingActivity<*>)?.hideLoading()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every sendEvent gets this reply, whether the code matched, was unknown or failed to
            // parse.
            callback?.onCallBack("sendEvent")
        }

        webView?.registerHandler("saveChart") { data, callback ->
            saveChart(data, callback)
        }

        /**
         * 当前没有登陆 取默认的
         *
         * 登陆取用户本产品的 取不到取当前产品默认的
         */
        // 厂商发送_加载图表划线数据
        webView?.registerHandler(
            "loadChart"
        ) { data, callback ->      // 每进入一个新的产品都需要保存一下默认随产品的划线数据,每进入一个产品先去取当前产品的数据，去不到再去取默认的
            if (UserSession.isLoggedIn()) {
                // For example, user id 42 and nameEn XAUUSD give the key "42_XAUUSD_", the same
                // key saveChart writes for a logged-in user.
                val key =
                    "${UserSession.getUserId()}_${chartInfo.nameEn}_"
                val result = SpManager.getTradingViewDrawingData(key, "")
                if (result.isNotEmpty()) {
                    callback?.onCallBack(result)
                } else {
                    // The user has no drawings for this symbol yet, so the logged-out default is
                    // tried.
                    val defaultResult = SpManager.getTradingViewDrawingData(
                        "default_${chartInfo.nameEn}_"
                    )
                    callback?.onCallBack(
                        if (defaultResult.isNotEmpty()) {
                            // Copying the default into the user's key makes the next load find it
                            // directly; later saves then replace only the user's copy.
                            SpManager.setTradingViewDrawingData(
                                key,
                                defaultResult
                            )
                            defaultResult
                        } else {
                            ""
                        }
                    )
                }
            } else {
                // Logged out, only the default key is read, and whatever it holds is returned as
                // is.
                val result = SpManager.getTradingViewDrawingData(
                    "default_${chartInfo.nameEn}_"
                )
                callback?.onCallBack(result)
            }
        }

        // 厂商发送_修改k线间隔
        webView?.registerHandler(
            "changeInterval"
        ) { data, callback ->
            (activity as? ChartCandleLandscapeActivityMain<*, *>)?.updateInterval(
                data
            )
            (activity as? ChartCandleLandscapeActivityMain<*, *>)?.trackTimeIntervalClick(
                data
            )
        }

        // 厂商发送_打开图表类型配置
        webView?.registerHandler(
            "openChartTypeSetting"
        ) { data, callback -> (activity as? ChartCandleLandscapeActivityMain<*, *>)?.showChartTypeDialog() }

        // 厂商发送_用户拖动k线更新状态
        webView?.registerHandler(
            "updatePriceLineStatus"
        ) { data, callback ->
            val model = GsonUtil.getGson().fromJson(
                data,
                DragAction::class.java
            )
            // Any action other than "move" or "delete" is ignored.
            when (model.action) {
                "move" -> (activity as? ChartCandleLandscapeActivityMain<*, *>)?.showModifyOrderDialog(
                    model
                )

                "delete" -> (activity as? ChartCandleLandscapeActivityMain<*, *>)?.handleSymbolClick(
                    model
                )
            }
        }

        // 厂商发送_打开指标选择
        webView?.registerHandler(
            "openIndicatorSelection"
        ) { data, callback ->
            val model = GsonUtil.getGson().fromJson(
                data,
                IndicatorBean::class.java
            )
            (activity as? ChartCandleLandscapeActivityMain<*, *>)?.showSettingTab(
                if (model.type == "main") 0 else 1
            )
        }

        //厂商发送_修改盈亏
        webView?.registerHandler(
            "getProfitLoss"
        ) { data, callback ->
            val model = runCatching {
                // Malformed data gives a null model instead of an exception, which leaves orderId
                // null below.
                GsonUtil.getGson().fromJson(
                    data,
                    ProfitLossBean::class.java
                )
            }.getOrNull()
            // Orders are matched by comparing their orderId with the page's ordernumber.
            val orderId = model?.ordernumber
            // With no orders, or no order matching, no reply is sent to the page.
            if (orders.isNotEmpty()) {
                orders
                    .firstOrNull {
                        it.orderId == orderId
                    }?.apply {
                        // Calculation and reply run while holding the bridge's own monitor.
                        synchronized(this@TradingViewChartBridge) {
                            // A missing product becomes an empty ShareProductData, and a missing
                            // volume or price is passed as an empty string.
                            val pl = ShareMarketManager.calcConversionRate(
                                product ?: ShareProductData(),
                                this.openPrice,
                                this.volume ?: "",
                                this.orderType,
                                model?.price ?: ""
                            ).let {
                                // The calculated value is turned into text and formatted before it
                                // is sent as the reply.
                                NumberFormatUtils.formatAmount(it.toString())
                            }
                            callback?.onCallBack(pl)
                        }
                    }
            }
        }
    }

    private fun buildLoadingPopup(): BasePopupView {
        // The popup is kept after dismiss so it can be shown again, and can be closed with the back button.
        return XPopup.Builder(context)
            .isDestroyOnDismiss(false)
            .dismissOnBackPressed(true)
            .asCustom(LoadingPopup(context))
    }

    /**
     * 保存图表
     */
    fun saveChart(
        paramStr: String,
        callback: CallBackFunction? = null,
    ) {
        // Same key scheme as loadChart, so what is saved here is exactly what loadChart later
        // returns.
        val chartId =
            if (UserSession.isLoggedIn()) {
                UserSession.getUserId()
            } else {
                "default"
            }
        SpManager.setTradingViewDrawingData(
            "${chartId}_${chartInfo.nameEn}_",
            StringUtils.ifNull(paramStr)
        )
        // Only page-initiated saves carry a callback; syncChartFromStorage calls without one.
        callback?.onCallBack("saveChart")
    }

    /**
     * 从WebView的localStorage读取值并保存为图表数据
     */
    fun syncChartFromStorage(storageKey: String) {
        evaluateLocalStorage(storageKey) {
            // Saving from storage sends no reply to the web side. A missing entry keeps the stored drawings.
            if ("null" != it) saveChart(it)
        }
    }

    // 更新：订单
    fun storeOrders() {
        // Falls back to default settings when the holder has none, so order lines are always sent
        // with some visibility values.
        val settings =
            TradingViewDataHolder.settingData ?: TradingViewSettingData.defaultSettings()
        // The page receives {"value":[...line items]}.
        val jo = JsonObject().apply {
            add("value", GsonUtil.getGson().toJsonTree(buildOrderLines(settings)))
        }
        // Pushed without a callback, so no reply from the page is awaited.
        webView?.callHandler(
            "storeOrders",
            GsonUtil.getGson().toJson(jo),
            null
        )
    }

    /**
     * 生成选中订单的开仓、止盈、止损线，并追加设置中的线
     */
    fun buildOrderLines(settings: TradingViewSettingData) =
        settings.outputLines().let { items ->
            val lines = mutableListOf<LineItem>()
            // A local copy allows a smart cast and keeps the same order through the whole build
            // even if the property changes.
            val order = selectedOrder
            // An empty orders list suppresses the order lines even when selectedOrder is still
            // set.
            if (orders.isNotEmpty() && order != null) {
                // orderType "0", "2" or "4" maps to "Buy"; any other value, null included, maps to
                // "Sell".
                val tradeType =
                    if ("0" == order.orderType
                            || "2" == order.orderType
                            || "4" == order.orderType
                    ) "Buy" else "Sell"
                val openPriceFloat =
                    NumberFormatUtils.toDoubleOrDefault(order.openPrice)
                val volume = order.volume?.let { NumberFormatUtils.toDoubleOrDefault(it) }
                val volumeStr = StringUtils.ifNull(volume)
                val visibility =
                    StringUtils.ifNull(settings.line?.position?.status)
                // A non-empty profitUI is preferred; otherwise the raw profit is formatted.
                val profitStr =
                    order.profitUI.takeUnless {
                        it.isNullOrEmpty()
                    } ?: NumberFormatUtils.formatAmount(order.profit)
                // The open line is always added for a selected order, with the trade type as its
                // label.
                lines += LineItem(
                    StringUtils.ifNull(order.orderId),
                    openPriceFloat,
                    volumeStr,
                    tradeType,
                    "open",
                    tradeType,
                    visibility,
                    profitStr ?: ""
                )

                val takeProfitFloat =
                    order.tp?.let { NumberFormatUtils.toDoubleOrDefault(it) }
                val takeProfitPrice =
                    StringUtils.ifNull(takeProfitFloat)
                val takeProfitVisibility =
                    StringUtils.ifNull(settings.line?.tp?.status)
                // A take-profit equal to 0.0 adds no TP line.
                if (0.0 != takeProfitPrice) {
                    lines += LineItem(
                        StringUtils.ifNull(order.orderId),
                        takeProfitPrice,
                        volumeStr,
                        tradeType,
                        "profit",
                        "TP",
                        takeProfitVisibility
                    )
                }

                val stopLossFloat = order.sl?.let { NumberFormatUtils.toDoubleOrDefault(it) }
                // A stop-loss price of 0.0 skips the line.
                val stopLossPrice =
                    StringUtils.ifNull(stopLossFloat)
                val stopLossVisibility =
                    StringUtils.ifNull(settings.line?.sl?.status)
                if (0.0 != stopLossPrice) {
                    lines += LineItem(
                        StringUtils.ifNull(order.orderId),
                        stopLossPrice,
                        volumeStr,
                        tradeType,
                        "loss",
                        "SL",
                        stopLossVisibility
                    )
                }
            }
            // Settings lines are appended after the order lines, so the order lines come first in
            // the list.
            lines.addAll(items)
            lines
        }

    /**
     * 推送 WebSocket 行情数据到图表
     */
    fun pushWebsocketUpdate(quoteData: TradingViewQuoteData) {
        // The whole quote object is serialized with Gson and pushed without awaiting a reply.
        webView?.callHandler(
            "websocketUpdate",
            GsonUtil.getGson().toJson(quoteData),
            null
        )
    }

    /**
     * 通知图表当前可见性发生了变化
     */
    fun notifyVisibilityChange() {
        // Carries an empty payload; the call itself is the signal.
        webView?.callHandler(
            "visibilityChange",
            "",
            null
        )
    }


    /**
     * 通知WebSocket重新连接
     */
    fun notifyWebsocketReconnect() {
        webView?.callHandler(
            "websocketReconnect",
            "",
            null
        )
    }

    /**
     * 取消修改sltp
     */
    fun notifySltpChangeCancel() {
        webView?.callHandler(
            "SLTPChangeCancel",
            "",
            null
        )
    }

    /**
     * 更新图表类型
     */
    fun setChartType(
        type: Int
    ) {
        // Sent as {"value":type}.
        webView?.callHandler(
            "setChartType",
            GsonUtil.getGson().toJson(JsonObject().apply {
                addProperty("value", type)
            }),
            null
        )
    }

    /**
     * 确认修改sltp
     */
    fun notifySltpChangeConfirm() {
        webView?.callHandler(
            "SLTPChangeConfirm",
            "",
            null
        )
    }


    fun storeIndicators() {
        val settingData: TradingViewSettingData =
            TradingViewDataHolder.settingData ?: TradingViewSettingData.defaultSettings()
        val inputValues = settingData.outputIndicators()
        // The page receives {"value":[...], "mainCurrent":..., "subCurrent":...}, naming the
        // selected main and sub indicators.
        val indicatorPayload = JsonObject().apply {
            add("value", GsonUtil.getGson().toJsonTree(inputValues))
            addProperty("mainCurrent", settingData.mainChartName)
            addProperty("subCurrent", settingData.subChartName)
        }
        webView?.callHandler(
            "storeIndicators",
            GsonUtil.getGson().toJson(indicatorPayload),
            null
        )
        // Order lines are re-pushed after the indicators, so one call refreshes both; refreshChart
        // relies on this.
        storeOrders()
    }

    /**
     * 更新产品
     */
    fun setSymbol(
        value: String,
        baseSymbol: String,
        priceScale: Double,
    ) {
        // The symbol, base symbol and price scale travel together in one object.
        webView?.callHandler(
            "setSymbol",
            GsonUtil.getGson().toJson(JsonObject().apply {
                addProperty("value", value)
                addProperty("baseSymbol", baseSymbol)
                addProperty("priceScale", priceScale)
            }),
            null
        )
    }

    /**
     * 切换产品：更新图表产品后重新推送订单线
     */
    fun switchSymbol(
        value: String,
        baseSymbol: String,
        priceScale: Double,
    ) {
        setSymbol(value, baseSymbol, priceScale)
        // Order lines are pushed after the symbol change so they are sent for the new symbol.
        storeOrders()
    }

    /**
     * 设置变化后刷新图表：指标和订单线一起重新推送
     */
    fun refreshChart() {
        // storeIndicators also calls storeOrders, so indicators and order lines are refreshed
        // together.
        storeIndicators()
    }

    /**
     * The setting drawer opens over the chart, so an open indicator selection is closed first.
     */
    fun onSettingClick() {
        closeIndicatorSelection()
    }

    /**
     * 行情连接恢复
     */
    fun onSocketConnected() {
        notifyWebsocketReconnect()
    }

    /**
     * 订单变化：重新推送订单线
     */
    fun onOrderDataChanged() {
        storeOrders()
    }

    /**
     * 页面回到前台：图表重新取数据
     */
    fun onRestart() {
        notifyVisibilityChange()
    }

    /**
     * Keeps the drawings the page holds in its localStorage under the symbol, then lets go of the
     * orders, the loading popup and the screen.
     */
    fun release(symbol: String) {
        // Reads happen through evaluateJavascript, so the save runs later in its callback, after
        // the clearing below.
        syncChartFromStorage(symbol)
        // Dismissed only when showing.
        if (loadingPopup.isShow) loadingPopup.dismiss()
        orders.clear()
        selectedOrder = null
        // After this, every handler that reaches the screen does nothing.
        activity = null
    }

    /**
     * 关闭指标选择
     */
    fun closeIndicatorSelection() {
        webView?.callHandler("closeIndicatorSelection", "", null)
    }

    /**
     * evaluateJavascript hands back the result JSON-encoded, so a stored string arrives quoted
     * with its inner quotes escaped. The result is decoded as a JSON string, which removes the
     * outer quotes and the escapes. For example, "{\"a\":1}" becomes {"a":1}. A missing key yields the literal text
     * null, which is passed on unchanged, as is any result of three characters or fewer.
     */
    fun evaluateLocalStorage(
        storageKey: String,
        onResult: ((String) -> Unit)?,
    ) {
        // key 以 JS 字符串字面量传入，避免引号破坏脚本
        webView?.evaluateJavascript("window.localStorage.getItem(${JSONObject.quote(storageKey)})") { result ->
            val cleaned = result.let { value ->
                if ("null" != value && value.length > 3) {
                    (JSONTokener(value).nextValue() as? String) ?: value
                } else {
                    value
                }
            }
            // Android runs evaluateJavascript callbacks on the UI thread, so onResult does too.
            onResult?.invoke(cleaned)
        }
    }
}
