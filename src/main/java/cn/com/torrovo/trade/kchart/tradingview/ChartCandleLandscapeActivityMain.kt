/*
 * Shows a full-screen landscape candlestick chart drawn by a local HTML page in a WebView. A
 * bridge object exposed to the page as "vfx_android" carries quotes, the symbol's open orders and
 * the selected order between the page and native code. onRestoreData reads the intent extras and
 * registers for EventBus tags and quote updates. initView builds the chart URL from session and
 * settings data and loads it. onAfterInit wires clicks and view-model observers. Settings, the
 * selected order id and chart session data live in TradingViewDataHolder, and the back paths hand
 * the chosen interval, settings and symbol back as the activity result.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.annotation.SuppressLint
import unnamed.formatDecimal
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.DragAction
import cn.com.torrovo.common.view.popup.bean.TradingViewQuoteData
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.dialog.StartSymbolSearchDialog
import cn.com.torrovo.trade.model.ChartLandscapeModel
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ActivityChartCandleLandscapeBinding
import unnamed.AmountFormatter
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.DateFormatter
import unnamed.DensityUtil
import unnamed.DomainConfigStore
import unnamed.LocaleManager
import unnamed.MsgEventListener
import unnamed.NumberFormatUtils
import unnamed.OrderAdapter
import unnamed.QuoteUpdateListener
import unnamed.QuoteUpdateManager
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.StringUtils
import unnamed.ThemeHelper
import unnamed.TradingViewChartBridge
import unnamed.TradingViewDataHolder
import unnamed.UserSession
import unnamed.VauWebViewClient
import unnamed.ViewClickUtils

/**
 * Generic over binding and view model so a subclass supplies the concrete types; buildIntent
 * targets ChartCandleLandscapeActivity rather than this class.
 */
open class ChartCandleLandscapeActivityMain<VB : ActivityChartCandleLandscapeBinding, VM : ChartLandscapeModel> :
    BaseMvvmActivity<VB, VM>(),
    QuoteUpdateListener, MsgEventListener {
    /**
     * Lazy, so the bridge is captured on first access; touching this before initView assigns
     * tradingViewBridge would build the dialog with a null bridge.
     */
    val settingDialog by lazy {
        DrawerTradingViewSettingDialog.Builder(this@ChartCandleLandscapeActivityMain)
            .setBridge(tradingViewBridge)
            .setViewMode(true)
            .setDismissOnTouchOutside(false)
            .getDialog()
    }
    val chartTypeDialog by lazy {
        TradingViewChartTypeSettingDialog.Builder(this@ChartCandleLandscapeActivityMain)
            .setViewMode(true)
            .setBridge(tradingViewBridge)
            .build()
    }
    /**
     * CopyOnWriteArrayList(collection) copies the bridge's orders as they are at first access;
     * later clear/add calls on the bridge list do not reach this copy by themselves.
     */
    val orderAdapter by lazy {
        OrderAdapter(
            this@ChartCandleLandscapeActivityMain,
            CopyOnWriteArrayList(tradingViewBridge?.orders ?: emptyList()),
            TradingViewDataHolder.selectedOrderId
        )
    }
    /**
     * The list of orders for the current symbol, capped at 268dp tall; item clicks are wired in
     * onAfterInit.
     */
    val orderListDialog by lazy {
        BottomListDialog.Builder(this@ChartCandleLandscapeActivityMain)
            .setViewMode(true)
            .setTitle(getString(R.string.select_order))
            .setAdapter(orderAdapter)
            .setMaxHeight(DensityUtil.dp2px(268))
            .build()
    }
    private val redColor by lazy {
        R.color.ce35728
    }

    /**
     * Last symbol picked in the search dialog, returned as "select_symbol"; stays empty if the
     * user never switched.
     */
    private var selectedSymbol = ""
    /**
     * Interval code such as "15" or "4H"; set in initView and by updateInterval, and turned back
     * into a period position when the screen is left.
     */
    private var interval = ""
    private var isFollowClicked = false
    /**
     * Delayed reveal of the WebView; onPageFinished cancels it once the page has shown itself.
     */
    private var refreshJob: Job? = null
    /**
     * Null until initView creates it, so every use goes through ?. and silently does nothing
     * before then.
     */
    private var tradingViewBridge: TradingViewChartBridge? = null
    private var symbolSearchDialog: StartSymbolSearchDialog? = null

    /**
     * Runs first. It registers this activity with EventBus and with the quote manager, and
     * onDestroy undoes both registrations.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        EventBus.getDefault().register(this)
        QuoteUpdateManager.getInstance().apply {
            // Removing before adding keeps a second run of this method from registering the same
            // listener twice.
            removeListener(this@ChartCandleLandscapeActivityMain)
            addListener(this@ChartCandleLandscapeActivityMain)
        }
        val productName = intent?.getStringExtra("param_product_name")
        // Missing extras fall back to 2 digits and period position 1; buildIntent always sets
        // both.
        val digits = intent?.getIntExtra("chart_digits", 2) ?: 2
        val periodPosition =
            intent.getIntExtra("chart_period_position", 1)
        // Null when the name is not in the shared symbol list; the view model receives that null
        // as is.
        val symbol = ShareMarketManager.getSymbolList()
            .firstOrNull { it.symbol == productName }
        viewModel.initParams(productName.orEmpty(), digits, periodPosition, symbol)
        // Settings are loaded only when none are held; onDestroy saves and nulls them, so each new
        // screen reloads from storage.
        if (TradingViewDataHolder.settingData == null) {
            TradingViewDataHolder.settingData = TradingViewSettingData.load()
        }
    }

    override fun applyTheme() {
        super.applyTheme()

        // requestWindowFeature has to run before content is set, so this depends on applyTheme
        // being called before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            // Hides the status bar and lets the layout extend under it without shifting when bars
            // change.
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN)

            // From API 28 the chart may draw into the cutout area along the short edges, which in
            // landscape are the sides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val layoutParams = attributes
                layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Writing attributes back is what makes the window apply the changed cutout mode.
                attributes = layoutParams
            }

            // 保持屏幕常亮
            setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    /**
     * Pushes the stored quote to the bridge as if it came from the socket, then redraws the
     * header; if the bridge is not yet built, only the header update takes effect.
     */
    override fun onPreInit() {
        viewModel.symbolData?.let { symbolData ->
            tradingViewBridge?.pushWebsocketUpdate(
                TradingViewQuoteData(
                    symbolData.originalAsk,
                    symbolData.originalBid,
                    symbolData.diff,
                    symbolData.lasttime,
                    symbolData.symbol
                )
            )
            tradingViewBridge?.notifyVisibilityChange()
            updateQuoteUi()
        }
    }

    override fun initView() {
        viewModel.reportCandleStickChartPageView("tradingview landscape")
        // The guide icon reports the account kind, then leaves with showNewGuide true so the
        // caller can show its guide.
        ViewClickUtils.clickNoRepeat(binding.ivGuide) {
            val accountType = if (!UserSession.isLoggedIn()) {
                "-"
            } else if (UserSession.isStAccount()) {
                "Copy_trading"
            } else if (UserSession.isDemo()) {
                "Demo"
            } else {
                "Live"
            }
            SensorsTracker.track(
                "trade_kline_user_guide_button_click",
                mapOf("Type_of_account" to accountType, "Mode" to "Pro-horizontal")
            )
            onBackPressedDismiss(true)
        }
        // Makes the chart visible after 500ms even if the page is still loading; onPageFinished
        // cancels this job.
        refreshJob = lifecycleScope.launch {
            awaitSymbolLoad()
        }
        binding.quoteLayout.apply {
            // An open price of exactly 0 is shown as "--" instead of a formatted zero.
            tvOpen.text = if (viewModel.symbolData?.openPrice == 0.0f) "--" else NumberFormatUtils.format(
                viewModel.symbolData?.openPrice,
                StringUtils.ifNull(viewModel.symbolData?.digits),
                false
            )
            tvSymbol.text = AmountFormatter.formatSymbolName(viewModel.dataBean.nameEn)
        }
        binding.webView.run {
            requestFocus()

            //获得焦点
            isFocusable = true
            //设置触控模式
            isFocusableInTouchMode = true
            settings.run {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
                textZoom = 100
                //支持javascript
                javaScriptEnabled = true
                // 设置可以访问文件
                allowFileAccessFromFileURLs = true
                // 启用local storage 和 databases
                domStorageEnabled = true
                databaseEnabled = true
                // The asset page may not load http resources while it is served as a file URL.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            webChromeClient = object : WebChromeClient() {}
            // The bridge must exist before addJavascriptInterface and loadUrl, so the page can
            // call it from its first script.
            tradingViewBridge = TradingViewChartBridge(
                this@ChartCandleLandscapeActivityMain,
                viewModel.dataBean,
                binding.webView,
                viewModel.symbolData
            )
            // The page reaches the bridge under this global name, so renaming it here cuts the
            // page off from native code.
            addJavascriptInterface(tradingViewBridge, "vfx_android")
            webViewClient = object : VauWebViewClient(binding.webView) {

                // Stores the saved chart session JSON in sessionStorage under the symbol name as
                // the page starts, before its scripts read it.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // 页面开始加载
                    val chartSettings = GsonUtil.getGson()
                        .toJsonTree(TradingViewDataHolder.chartSessionData).toString()

                    if (view != null) {
                        val loadUrl =
                            "javascript:sessionStorage.setItem('${viewModel.dataBean.nameEn}','${chartSettings}')"

                        // The analytics hook call is paired with each loadUrl in this file.
                        JSHookAop.loadUrl(view, loadUrl)

                        view.loadUrl(loadUrl)
                    }
                    super.onPageStarted(view, url, favicon)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Delegates to the string overload; a null request gives the text "null",
                    // which falls through to the default handling.
                    return shouldOverrideUrlLoading(view, request?.url.toString())
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // 拦截tradingview的链接
                    if (url?.contains("tradingview") == true) {
                        return true
                    }
                    // 如果是其他链接则正常加载
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The page is ready, so the timed reveal is no longer needed and the WebView
                    // is shown now.
                    refreshJob?.cancel()
                    ViewClickUtils.updateVisibility(
                        binding.webView,
                        View.VISIBLE
                    )
                }
            }
            // Stored for the back result; the local val further down holds the same value for the
            // URL.
            interval =
                periodToInterval(viewModel.dataBean.periodPosition)
            val symbolSettingData = TradingViewDataHolder.settingData

            val symbol = viewModel.dataBean.nameEn
            val baseSymbol = viewModel.dataBean.baseNameEn
            val type = SpManager.getTradingViewChartType()
            val currency = UserSession.getCurrency()
            val locale = LocaleManager.getLanguageCode()
            val interval = periodToInterval(viewModel.dataBean.periodPosition)
            // A Double, so 5 digits gives 100000.0 and the query carries "priceScale=100000.0".
            val priceScale = 10.0.pow(viewModel.dataBean.digits)
            val theme = if (ThemeHelper.isLightTheme()) "Light" else "Dark"
            val token = UserSession.getToken()
            val xToken = UserSession.getXToken()
            // Empty when logged out, otherwise the session's server id.
            val serverId = getUserToken()
            val login = UserSession.getAccountId()
            // Spaces are removed and an empty result becomes "Android"; a null model stays null
            // and appears as "null" in the query.
            val mobileType = ThemeHelper.getModel()?.replace(" ", "")
                ?.ifEmpty { "Android" }
            // Copy-trading accounts report "mts", platform "5" reports "mt5" and all others "mt4".
            val userType =
                if (UserSession.isStAccount()) "mts" else if (UserSession.getPlatform() == "5") "mt5" else "mt4"
            val utc = AppConfig.timeZoneOffset
            // A trailing "/" is removed so the page can append its own paths.
            val tradeUrl = DomainConfigStore.getTradeUrl().trimEnd('/')
            // "0" when there are no settings or no bid line; otherwise the bid line's stored
            // status.
            val priceBidStatus = if (symbolSettingData != null) {
                if (symbolSettingData.line?.bid == null) "0" else symbolSettingData.line?.bid?.status
            } else "0"
            val priceAskStatus = if (symbolSettingData != null) {
                if (symbolSettingData.line?.ask == null) "0" else symbolSettingData.line?.ask?.status
            } else "0"

            // The whole query is encoded as one string, so "symbol=X&" becomes "symbol%3DX%26" and
            // the page has to decode it as a block before splitting on "&".
            val param = URLEncoder.encode(
                "symbol=${symbol}&baseSymbol=${baseSymbol}&chartType=${type}&timezone=Asia/Shanghai&product=um&mode=prod&currency=${currency}&locale=${locale}&interval=${interval}&priceScale=$priceScale&theme=${theme}&token=${token}&xtoken=${xToken}&serverId=$serverId&login=$login&mobileType=${mobileType}&userType=${userType}&utc=${utc}&tradeUrl=${tradeUrl}&priceBidStatus=$priceBidStatus&priceAskStatus=${priceAskStatus}",
                StandardCharsets.UTF_8.name()
            )
            // The page is loaded from the app's assets, with the encoded query after "?".
            val url = "file:///android_asset/tradingView/index.html?${param}"
            JSHookAop.loadUrl(this, url)
            loadUrl(url)
        }
        updateQuoteUi()
        // Sets a minimum width from the current text plus 10dp so the diff and time fields do not
        // shrink while quotes tick.
        adjustTextViewWidth(binding.quoteLayout.tvDiff, 10)
        adjustTextViewWidth(binding.quoteLayout.tvTime, 6)
    }

    /**
     * Fills the bridge's order list once at startup without notifying the page; later reloads come
     * from the "data_success_order" tag.
     */
    override fun initData2() {
        super.initData2()
        initOrderData()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.ivBack.setOnClickListener(this)
        binding.ivSetting.setOnClickListener(this)
        // true asks listeners to reload open orders through EventBus; false only tells the chart
        // to redraw.
        viewModel.notifyLiveData.observe(this) {
            if (it) {
                EventBus.getDefault().post("change_of_open_order")
            } else {
                tradingViewBridge?.notifyVisibilityChange()
            }
        }
        // Any SL/TP failure tells the page to cancel the pending drag change.
        viewModel.tlSpResultFiledLiveData.observe(this) {
            tradingViewBridge?.notifySltpChangeCancel()
        }

        // The position is turned into an order id, falling back to "0" when out of range;
        // selectCurrentOrder then resolves it back to an order.
        orderAdapter.setOnItemClickListener {
            TradingViewDataHolder.selectedOrderId =
                StringUtils.ifNull(
                    tradingViewBridge?.orders?.getOrNull(it)?.orderId,
                    "0"
                )
            selectCurrentOrder()
            tradingViewBridge?.notifyVisibilityChange()
            orderListDialog.dismiss()
        }

        // Logged-out users are sent to login; only logged-in users can switch symbols.
        ViewClickUtils.clickNoRepeat(binding.quoteLayout.tvSymbol) {
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
            } else {
                showSymbolSearchDialog()
            }
        }
    }

    override fun enableBackHandler() = true

    /**
     * The system back press leaves the same way as the back icon, with showNewGuide false.
     */
    override fun onBackPressedHandled() {
        onBackPressedDismiss(false)
    }

    /**
     * Releases the bridge for the current symbol and marks the landscape screen as closed in the
     * shared holder.
     */
    override fun onDestroy() {
        super.onDestroy()
        tradingViewBridge?.release(viewModel.dataBean.nameEn)
        QuoteUpdateManager.getInstance().removeListener(this)
        TradingViewDataHolder.landscapeClosed = true
        // Saves the settings, then clears them so the next screen reloads them in onRestoreData.
        TradingViewDataHolder.settingData?.save()
        TradingViewDataHolder.settingData = null
        EventBus.getDefault().unregister(this)
    }

    override fun onRestart() {
        super.onRestart()
        tradingViewBridge?.onRestart()
    }

    /**
     * Delivered on the main thread, so the view and bridge calls below can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        when (tag) {
            "data_success_goods" -> {
                // Goods data arrived, so symbol data for the shown name is looked up again.
                viewModel.updateSymbolData(viewModel.dataBean.nameEn)
            }

            "ws_success_connect" -> {
                tradingViewBridge?.onSocketConnected()
            }

            "data_success_order" -> {
                // Orders changed: the list is rebuilt, the page is notified, and the bridge hears
                // of the change.
                initOrderData(true)
                tradingViewBridge?.onOrderDataChanged()
            }

            "app_on_resume" -> {
                // On resume, the screen closes if no symbol was ever resolved, since there is
                // nothing to chart.
                if (viewModel.symbolData?.symbol.isNullOrEmpty()) finish()
            }
        }
    }

    /**
     * Rebuilds the bridge's order list from the shared order data, keeping only orders for the
     * current symbol.
     */
    private fun initOrderData(notify: Boolean = false) {
        tradingViewBridge?.orders?.clear()
        // Logged out returns with the list already cleared.
        if (!UserSession.isLoggedIn()) return
        val data = if (UserSession.isStAccount()) {
            ShareMarketManager.getOrderList()
        } else ShareMarketManager.getOrderList()
        data.filter {
            it.symbol == viewModel.symbolData?.symbol
        }.forEach {
            // For copy-trading accounts each order is added as a copy, so the bridge's list holds
            // separate objects from the shared list.
            tradingViewBridge?.orders
                ?.add(if (UserSession.isStAccount()) copyOrder(it) else it)
        }
        // Re-resolves the selected order against the new list; notify also asks the page to
        // redraw.
        selectCurrentOrder()
        if (notify) {
            tradingViewBridge?.notifyVisibilityChange()
        }
    }

    /**
     * The session server id, or an empty string when logged out; fills serverId in the chart URL.
     */
    fun getUserToken(): String {
        return if (!UserSession.isLoggedIn()) {
            ""
        } else UserSession.getServerId()
    }

    /**
     * Maps interval codes to analytics labels; an unknown code is reported as "1D", and "Tick" is
     * never logged.
     */
    fun trackTimeIntervalClick(interval: String) {
        val timeIntervalEnum = when (interval) {
            "0" -> "Tick"
            "1" -> "1m"
            "5" -> "5m"
            "15" -> "15m"
            "30" -> "30m"
            "60" -> "1h"
            "4H" -> "4h"
            "1D" -> "1D"
            "1W" -> "1W"
            "1M" -> "1M"
            else -> "1D"
        }
        if (timeIntervalEnum == "Tick") return
        AnalyticsTracker.logEvent(
            "CandlestickchartPage_TimeBtn_Click",
            JSONObject().apply {
                put("time_interval", timeIntervalEnum)
                put("screen_orientation", "Landscape")
            })
    }

    /**
     * Sets minWidth to the text's measured pixel width plus the given dp. For example, a text 80px
     * wide with 10dp at density 3 gives 110px.
     */
    fun adjustTextViewWidth(textView: TextView, spaceWidth: Int) {
        val text = textView.text.toString()
        val textSize = textView.textSize // 获取字体大小
        val paint = Paint()
        paint.textSize = textSize
        val newWidth = paint.measureText(text).toInt() + DensityUtil.dp2px(spaceWidth)
        textView.minWidth = newWidth
    }

    /**
     * Switches the chart to another symbol. The name, base name and digits are copied into
     * dataBean only if the view model then holds symbol data, so later uses and the back result
     * see the new symbol.
     */
    fun updateSymbol(symbol: String) {
        viewModel.updateSymbolData(symbol)
        if (viewModel.symbolData != null) {
            viewModel.dataBean.nameEn = viewModel.symbolData!!.symbol
            viewModel.dataBean.baseNameEn = viewModel.symbolData!!.baseSymbol
            viewModel.dataBean.digits = viewModel.symbolData!!.digits
            binding.quoteLayout.tvSymbol.text = AmountFormatter.formatSymbolName(viewModel.dataBean.nameEn)
            binding.quoteLayout.tvOpen.text =
                if (viewModel.symbolData?.openPrice == 0.0f) "--" else NumberFormatUtils.format(
                    viewModel.symbolData?.openPrice,
                    StringUtils.ifNull(viewModel.symbolData?.digits),
                    false
                )
            // The page gets the new symbol and price scale; for example, 3 digits gives 1000.0.
            tradingViewBridge?.switchSymbol(
                viewModel.symbolData!!.symbol,
                viewModel.symbolData!!.baseSymbol,
                10.0.pow(viewModel.symbolData!!.digits)
            )
            updateQuoteUi()
            adjustTextViewWidth(binding.quoteLayout.tvDiff, 10)
            adjustTextViewWidth(binding.quoteLayout.tvTime, 6)
            // Orders are reloaded for the new symbol and the page is notified.
            initOrderData(true)
        }
    }

    /**
     * Redraws the quote header from the view model's symbol data; with no data, nothing changes.
     */
    @SuppressLint("SetTextI18n")
    private fun updateQuoteUi() {
        viewModel.symbolData?.let { data ->
            //卖价的显示
            val bid = when {
                // A bid shown as "-" becomes "--"; an empty display string falls back to
                // formatting the raw bid.
                data.bidUI == "-" -> "--"
                else -> {
                    data.bidUI.ifEmpty {
                        NumberFormatUtils.format(data.bid, data.digits, true, "--")
                    }
                }
            }
            binding.quoteLayout.tvBid.text = bid
            //当前品种涨跌
            val isRise = data.rose > 0
            val percentString =
                " (${if (isRise) "+" else ""}${data.rose.formatDecimal(2)}%)"

            val isUp = data.diff > 0
            val amount = "${if (isUp) "+" else ""}${data.diff.formatDecimal(data.digits)}$percentString"
            binding.quoteLayout.tvDiff.text = amount
            binding.quoteLayout.tvDiff.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (data.diff < 0) R.color.cf44040 else R.color.c00c79c
                )
            )

            // The last quote time is followed by the app offset, so an offset of 8 gives "MM/dd
            // HH:mm:ss GMT+8".
            ViewClickUtils.updateText(
                binding.quoteLayout.tvTime,
                Formatter(Locale.ENGLISH).format(
                    "%s GMT+%d",
                    DateFormatter.format(data.lasttime, "MM/dd HH:mm:ss"),
                    AppConfig.timeZoneOffset
                ).toString()
            )

            //最高价
            ViewClickUtils.updateText(
                binding.quoteLayout.tvHigh, if (data.highPrice == 0.0f) {
                    "--"
                } else {
                    NumberFormatUtils.format(
                        data.highPrice,
                        data.digits,
                        false
                    )
                }
            )

            //收盘价
            ViewClickUtils.updateText(
                binding.quoteLayout.tvClose, if (NumberFormatUtils.compare(
                        "0", data.closePrice
                    ) == 0
                ) {
                    "--"
                } else {
                    NumberFormatUtils.format(
                        data.closePrice.ifEmpty { "--" }, data.digits, false
                    )
                }
            )

            //最低价
            ViewClickUtils.updateText(
                binding.quoteLayout.tvLow, if (0.0f == data.lowPrice) {
                    "--"
                } else {
                    NumberFormatUtils.format(
                        data.lowPrice,
                        data.digits,
                        false
                    )
                }
            )
        }
    }

    /**
     * A new dialog is built on each call. Picking a symbol records it and switches the chart, and
     * tapping follow only sets the flag returned on exit.
     */
    private fun showSymbolSearchDialog() {
        if (isDestroyed || isFinishing) return
        symbolSearchDialog = StartSymbolSearchDialog.Builder(this)
            .setDismissOnBackPressed(false).setViewMode(true).setDismissOnTouchOutside(false)
            .setMoveUpToKeyboard(true)
            .setOnSelectItem {
                selectedSymbol = it.symbol
                updateSymbol(it.symbol)
            }.setOnFollowClick { _, _ ->
                isFollowClicked = true
            }.build()
        symbolSearchDialog?.show()
    }

    fun showChartTypeDialog() {
        if (isDestroyed || isFinishing) return
        chartTypeDialog.show()
    }

    /**
     * -1 keeps whatever tab the dialog last had; any other index is applied before showing.
     */
    fun showSettingTab(stillOpenTabIndex: Int) {
        if (stillOpenTabIndex != -1) {
            settingDialog.stillOpenTabIndex = stillOpenTabIndex
        }
        settingDialog.show()
    }

    fun refreshChart() {
        tradingViewBridge?.refreshChart()
    }

    /**
     * Only records the interval for the back result; the chart itself is not reloaded here.
     */
    fun updateInterval(interval: String) {
        this.interval = interval
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressedDismiss(false)
            }

            R.id.ivSetting -> {
                // The settings icon always opens tab 0 and tells the bridge about the click.
                showSettingTab(0)
                tradingViewBridge?.onSettingClick()

                SensorsTracker.track(
                    "trade_kline_settings_button_click", mapOf(
                        "Account_type" to KLineActivity.getAccountType(),
                        "Mode" to "Pro-horizontal"
                    )
                )
            }
        }
        // Tracking runs after the handling above, for every click routed here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // 延迟500ms后显示图表，页面加载完成时会取消
    suspend fun awaitSymbolLoad() {
        delay(500L)
        withContext(Dispatchers.Main) {
            ViewClickUtils.updateVisibility(
                binding.webView,
                View.VISIBLE
            )
        }
    }

    /**
     * Every path out through here returns RESULT_OK with the current interval as a period
     * position, the settings, the chosen symbol and the follow flag.
     */
    fun onBackPressedDismiss(showNewGuide: Boolean) {
        val intent = Intent().apply {
            putExtra("show_new_guide", showNewGuide)
            // For example, "4H" is returned as 6.
            putExtra("interval_position", intervalToPeriodPosition(interval))
            putExtra("setting_data", TradingViewDataHolder.settingData)
            putExtra("select_symbol", selectedSymbol)
            putExtra("is_follow_click", isFollowClicked)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * While the keyboard is up, a touch outside the input hides it; the event is always passed on
     * to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardUtil.apply {
            if (isShowing(this@ChartCandleLandscapeActivityMain)) {
                hideKeyboardOnTouchOutside(this@ChartCandleLandscapeActivityMain, binding.root, ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Period position 2 gives "5", and any position outside 0..9 gives "30".
     */
    private fun periodToInterval(period: Int): String {
        return when (period) {
            0 -> "0"    // 分时
            1 -> "1"    // 1分
            2 -> "5"    // 5分
            3 -> "15"   // 15分
            4 -> "30"   // 30分 (默认)
            5 -> "60"   // 1小时
            6 -> "4H"   // 4小时
            7 -> "1D"   // 日线
            8 -> "1W"   // 周线
            9 -> "1M"   // 月线
            else -> "30"
        }
    }

    /**
     * The inverse of periodToInterval: "4H" gives 6, and any unknown code gives 4, so position 12
     * comes back as 4.
     */
    private fun intervalToPeriodPosition(interval: String): Int {
        return when (interval) {
            "0" -> 0    // 分时
            "1" -> 1    // 1分
            "5" -> 2    // 5分
            "15" -> 3   // 15分
            "30" -> 4   // 30分
            "60" -> 5   // 1小时
            "4H" -> 6   // 4小时
            "1D" -> 7   // 日线
            "1W" -> 8   // 周线
            "1M" -> 9   // 月线
            else -> 4
        }
    }

    /**
     * Confirms removing the take profit or stop loss the user acted on; nothing happens if the
     * order id is not in the bridge's list.
     */
    fun handleSymbolClick(bean: DragAction) {
        val order = tradingViewBridge?.orders?.firstOrNull {
            it.orderId == bean.ordernumber
        }
        if (order != null) {
            val isTp = bean.type == "profit"
            CenterActionDialog.CenterActionDialogBuilder(this@ChartCandleLandscapeActivityMain)
                .setContent(getString(if (isTp) R.string.cancel_take_profit else R.string.cancel_stop_loss))
                .setStartText(getString(R.string.no)).setEndText(getString(R.string.yes_confirm))
                .setOnStartListener {
                    tradingViewBridge?.notifySltpChangeCancel()
                }
                .setOnEndListener {
                    // Removal sends 0.0 for the chosen side and keeps the other side's current
                    // value from the order.
                    if (isTp) {
                        viewModel.setTakeProfitOrStopLoss(0.0, NumberFormatUtils.toDoubleOrDefault(order.sl), order)
                    } else {
                        viewModel.setTakeProfitOrStopLoss(NumberFormatUtils.toDoubleOrDefault(order.tp), 0.0, order)
                    }
                }.build().show()
        }
    }

    /**
     * Confirms a take profit or stop loss dropped on the chart. Nothing is shown if the order is
     * unknown or the price is 0 or below.
     */
    fun showModifyOrderDialog(bean: DragAction) {
        val order = tradingViewBridge?.orders?.firstOrNull {
            it.orderId == bean.ordernumber
        }
        val price = NumberFormatUtils.toDoubleOrDefault(bean.price)
        if (order != null && price > 0) {
            // Order types "0", "2" and "4" count as buys; every other type counts as a sell.
            val type = when (order.orderType) {
                "0",
                "2",
                "4",
                    -> "Buy"

                else -> "Sell"
            }
            // sl is true when the dropped price counts as take profit. A buy with bid 1.1000 and a
            // drop at 1.1050 gives true; a price equal to the bid counts as take profit on both
            // sides.
            val sl = if (type == "Buy") {
                val bid =
                    StringUtils.ifNull(viewModel.symbolData?.originalBid)
                price >= bid
            } else {
                val bid =
                    StringUtils.ifNull(viewModel.symbolData?.originalBid)
                price <= bid
            }
            val priceString =
                NumberFormatUtils.format(price, viewModel.dataBean.digits, true)
            val dialog =
                CenterActionDialog.CenterActionDialogBuilder(this@ChartCandleLandscapeActivityMain)
                    .setTitle(getString(R.string.use_dragn_drop_loss))
                    .setContent(if (sl) {
                        getString(R.string.confirm_to_take_profit) + "\n" + getString(R.string.take_profit_price) + ":" + priceString
                    } else {
                        getString(R.string.confirm_to_stop_loss) + "\n" + getString(R.string.stop_loss_price) + ":" + priceString
                    })
                    .setStartText(getString(R.string.no)).setEndText(getString(R.string.yes_confirm))
                    .setOnStartListener {
                        // "No" cancels the pending change on the page and asks it to redraw.
                        tradingViewBridge?.notifySltpChangeCancel()
                        tradingViewBridge?.notifyVisibilityChange()
                    }
                    .setOnEndListener {
                        // Take profit takes the dropped price and keeps the order's SL; otherwise
                        // the dropped price becomes the SL and the TP is kept.
                        if (sl) {
                            viewModel.setTakeProfitOrStopLoss(
                                price,
                                NumberFormatUtils.toDoubleOrDefault(order.sl),
                                order
                            )
                        } else {
                            viewModel.setTakeProfitOrStopLoss(
                                NumberFormatUtils.toDoubleOrDefault(order.tp),
                                price,
                                order
                            )
                        }
                    }.build()
            dialog.show()
        }
    }

    /**
     * Sets the bridge's selected order. An empty list gives null, and a selected id of "0" picks
     * the first order and stores its id.
     */
    fun selectCurrentOrder() {
        val order = if (tradingViewBridge?.orders.isNullOrEmpty()) {
            null
        } else {
            val index = if (TradingViewDataHolder.selectedOrderId != "0") {
                // With ids [11, 12] and "12" selected, index 1 is used; an id no longer present
                // falls to index 0 but stays stored as the selected id.
                findSelectedOrderIndex()
            } else {
                TradingViewDataHolder.selectedOrderId =
                    StringUtils.ifNull(
                        tradingViewBridge?.orders?.getOrNull(0)?.orderId,
                        "0"
                    )
                0
            }
            tradingViewBridge?.orders?.getOrNull(index)
        }
        tradingViewBridge?.selectedOrder = order
    }

    /**
     * Returns out of the forEach at the first matching id; if no order matches, 0 is returned.
     */
    fun findSelectedOrderIndex(): Int {
        tradingViewBridge?.orders?.forEachIndexed { index, shareOrderData ->
            if (TradingViewDataHolder.selectedOrderId == shareOrderData.orderId) return index
        }
        return 0
    }

    /**
     * Copies only the fields listed; nullable open price, open time and order type are passed
     * through ifNull on the way.
     */
    fun copyOrder(order: ShareOrderData): ShareOrderData {
        val copy = ShareOrderData()
        copy.symbol = order.symbol
        copy.baseSymbol = order.baseSymbol
        copy.stOrder = order.stOrder
        copy.orderId = order.orderId
        copy.tp = order.tp
        copy.sl = order.sl
        copy.volume = order.volume
        copy.ask = order.ask
        copy.bid = order.bid
        copy.digits = order.digits
        copy.askType = order.askType
        copy.bidType = order.bidType
        copy.openPrice = StringUtils.ifNull(order.openPrice)
        copy.openTimeStr = StringUtils.ifNull(order.openTimeStr)
        copy.orderType = StringUtils.ifNull(order.orderType)
        return copy
    }

    companion object {
        /**
         * The extra keys must match those read in onRestoreData, which falls back to position 1
         * and 2 digits when they are missing.
         */
        fun buildIntent(
            context: Context,
            symbol: String,
            periodPosition: Int,
            digits: Int
        ): Intent {
            return Intent(context, ChartCandleLandscapeActivity::class.java).apply {
                putExtra("param_product_name", symbol)
                putExtra("chart_period_position", periodPosition)
                putExtra("chart_digits", digits)
            }
        }
    }
}
