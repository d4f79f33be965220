/*
 * Shows a full-screen landscape candle chart for one product by loading a bundled TradingView page
 * into a WebView and feeding it live data. initState reads the product name, digits and period
 * from the intent and makes sure shared chart settings exist. setupViews then configures the
 * WebView, creates the TradingViewSettingCallback bridge the page calls as "vfx_android", and
 * loads the page with account and display values in its query string. Quotes, the order list, the
 * selected order and drag-to-set take profit or stop loss requests pass through that bridge, and
 * changes go to TradingViewViewModel. On destroy the period and settings are posted back over
 * EventBus, saved and cleared.
 */
package cn.com.selnorix.trade.kchart.tradingview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.bean.DragAction
import cn.com.selnorix.common.view.popup.bean.TradingViewQuoteData
import cn.com.selnorix.common.view.popup.bean.TradingViewSettingData
import cn.com.selnorix.data.init.ShareOrderData
import cn.com.selnorix.data.init.ShareProductData
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.trade.activity.ProductDetailsActivity
import cn.com.selnorix.trade.bean.HKLineChartNetBean
import cn.com.selnorix.trade.bean.KLineEvent
import cn.com.selnorix.util.GsonUtil
import kotlin.math.abs
import kotlin.math.pow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AnalyticsTracker2
import unnamed.AppUtils
import unnamed.CountryInfo
import unnamed.DisplayUtils
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.KLineSettingHolder
import unnamed.LocaleHelper
import unnamed.LoadingView
import unnamed.MapUtils
import unnamed.OrderSelectPopup
import unnamed.PopupBuilder
import unnamed.PopupSide
import unnamed.PreferenceHelper
import unnamed.ProductDataManager
import unnamed.ScreenUtils
import unnamed.TradingViewSettingCallback
import unnamed.TradingViewViewModel
import unnamed.UserSession
import unnamed.VauWebViewClient
import unnamed.ActivityChartLandscapeBinding
import unnamed.floatOrZero
import unnamed.formatNumber
import unnamed.formatTime
import unnamed.intOrZero
import unnamed.orDefault
import unnamed.setDebouncedClick
import unnamed.toDoubleSafe
import unnamed.toText

/**
 * Implements LoadingView through showLoading and onPageReady, which open and close the load dialog
 * around the page load, and receives string messages from EventBus in onMsgEvent.
 */
class ChartCandleLandscapeActivity : BaseActivity(), EventSubscriber, LoadingView {

    private val binding by lazy { ActivityChartLandscapeBinding.inflate(layoutInflater) }

    /**
     * Holds the product name, price digits and period position taken from the intent; the bridge
     * reads the same instance.
     */
    private val chartBean by lazy { HKLineChartNetBean() }

    private val orderPopup: OrderSelectPopup by lazy { OrderSelectPopup(this) }

    /**
     * Found by matching symbol against the intent's product name and refreshed on
     * "data_success_goods"; while null, updateQuote draws nothing and orders filter against a null
     * symbol.
     */
    private var product: ShareProductData? = null

    /**
     * Period code sent to the page; set in setupViews from periodPosition and turned back into an
     * index in onDestroy.
     */
    var interval: String = ""

    /**
     * Created in setupViews and owns the order list, so it is null before that and every use goes
     * through a safe call.
     */
    private var chartBridge: TradingViewSettingCallback? = null
    private val viewModel by viewModels<TradingViewViewModel>()

    /**
     * The bridge is read when this lazy popup is first built, so the first show must come after
     * setupViews assigns chartBridge or the popup keeps null.
     */
    private val settingPopup: TradingViewSettingPopup by lazy {
        PopupBuilder.Builder(this)
            .setCancelOutside(true)
            .setPosition(PopupSide.Right)
            .build(TradingViewSettingPopup(this, chartBridge)) as TradingViewSettingPopup
    }

    private val drawingPopup: TradingViewDrawingPopup by lazy {
        PopupBuilder.Builder(this)
            .setCancelOutside(true)
            .setPosition(PopupSide.Right)
            .build(TradingViewDrawingPopup(this, chartBridge)) as TradingViewDrawingPopup
    }

    override fun initState() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        EventBus.getDefault().register(this)
        EventBus2.instance.bindSubscriber(this)
        EventBus2.instance.subscribe(this)
        // With no extras the digits default to 2 and the period position to 1, which periodOf
        // turns into interval "1".
        chartBean.nameEn = intent?.getStringExtra("product_name_en")
        chartBean.digits = intent?.getIntExtra("chart_digits", 2) ?: 2
        chartBean.periodPosition = intent.getIntExtra("chart_period_position", 1);
        product = ProductDataManager.instance.shareProducts.firstOrNull { it.symbol == chartBean.nameEn }
        // onDestroy sets the settings back to null, so each new screen passes through this branch
        // again.
        if (KLineSettingHolder.tradingViewSetting == null) {
            KLineSettingHolder.tradingViewSetting = TradingViewSettingData.createDefault()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupViews() {
        super.setupViews()
        showLoading()
        binding.guideView.setDebouncedClick {
            // Account label for analytics: "-" when logged out, copy trading first, then the
            // account type decides between Demo and Live.
            val tdActStr = if (!UserSession.isLoggedIn()) "-" else if (UserSession.isCopyTrading()) "Copy_trading" else if (UserSession.accountType() == "3") "Demo" else "Live"
            val eventData = MapUtils.build(Pair("Type_of_account", tdActStr), Pair("Mode", "Pro-horizontal"))
            AnalyticsTracker2.instance.track("trade_kline_user_guide_button_click", eventData)
            // Hands showNewGuide=true back to the caller in the result before closing this screen.
            setResult(RESULT_OK, intent.putExtra("showNewGuide", true))
            finish()
        }
        viewModel.bindTo(this)
        // The chart container is forced to the full screen width.
        val width: Int = DisplayUtils.getScreenWidth()
        val params = binding.chartContainer.layoutParams
        params.width = width
        binding.chartContainer.layoutParams = params
        binding.productName.text = chartBean.nameEn
        binding.webView.settings.apply {
            //自适应屏幕
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
            textZoom = 100

            javaScriptEnabled = true
            allowFileAccessFromFileURLs = true
            domStorageEnabled = true
            databaseEnabled = true
            // Pages loaded over HTTPS may not pull in HTTP content.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        binding.webView.webChromeClient = ChartWebChromeClient()
        chartBridge = TradingViewSettingCallback(this, chartBean, binding.webView, product)
        // The page reaches the bridge under the name "vfx_android", so that name must match what
        // the bundled script calls.
        binding.webView.addJavascriptInterface(chartBridge!!, "vfx_android")
        binding.webView.webViewClient = object : VauWebViewClient(binding.webView) {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onPageReady()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // On each page start the chart session data is serialized to JSON and stored in
                // the page's sessionStorage under the product name as key.
                val json = GsonUtil.instance.toJsonTree(KLineSettingHolder.chartSessionData).toString()
                if (view != null) {
                    val str = "javascript:sessionStorage.setItem('" + chartBean.nameEn + "','" + json + "')"
                    view.loadUrl(str)
                }

                super.onPageStarted(view, url, favicon)
            }
        }
        // Kept in the field so onDestroy can report the period.
        interval = periodOf(chartBean.periodPosition)

        val symbol = chartBean.nameEn
        val currency = UserSession.currencyCode()
        val locale = LocaleHelper.localeTag()
        val interval = periodOf(chartBean.periodPosition)
        // The page's price scale is 10 to the power of digits: 2 digits gives 100.0, 5 digits
        // gives 100000.0.
        val tickSize = 10.0.pow(chartBean.digits.toDouble())
        val theme =
            if (PreferenceHelper.getInt("style_state", 0) == 0) "Light" else "Dark"
        val token = UserSession.token()
        val serverId = this.serverId
        val userName = UserSession.loginName()
        // Spaces are stripped from the device model, and a model that ends up empty is sent as
        // "Android".
        val mobileType = AppUtils.deviceModel()
            ?.replace(" ", "")
            ?.ifEmpty { "Android" }

        // Copy trading takes priority over the platform check when choosing userType.
        val userType = if (UserSession.isCopyTrading()) {
            "mts"
        } else if (UserSession.info.platform() == "5") {
            "mt5"
        } else {
            "mt4"
        }
        val url = "file:///android_asset/tradingView/index.html" +
            "?symbol=$symbol" +
            "&chartType=Candles" +
            "&timezone=Asia/Shanghai" +
            "&product=um" +
            "&currency=$currency" +
            "&locale=$locale" +
            "&interval=$interval" +
            "&priceScale=$tickSize" +
            "&theme=$theme" +
            "&token=$token" +
            "&serverId=$serverId" +
            "&login=$userName" +
            "&mobileType=$mobileType" +
            "&userType=$userType" +
            "&utc=${CountryInfo.utc}"

        // Query values are joined in as they are, and the page reads symbol, interval, theme and
        // the account fields from this URL.
        binding.webView.loadUrl(url)
    }

    /**
     * Empty when logged out, so the page receives an empty serverId.
     */
    val serverId: String
        get() = if (!UserSession.isLoggedIn()) "" else UserSession.serverId()

    override fun bindListeners() {
        super.bindListeners()
        binding.ivBack.setOnClickListener(this)
        binding.ivDrawing.setOnClickListener(this)
        binding.ivSetting.setOnClickListener(this)
        binding.tvOrders.setOnClickListener(this)

        // True posts "change_of_open_order" to EventBus; false only redraws the chart through the
        // bridge.
        viewModel.openOrdersLiveData().observe(
            this
        ) { openNewPendingOrder ->
            if (openNewPendingOrder) {
                EventBus.getDefault().post("change_of_open_order")
            } else {
                chartBridge?.reloadChart()
            }
        }
        // Puts the window alpha back to 1.0 whenever the order popup closes.
        orderPopup.setOnDismissListener {
            ScreenUtils.setWindowAlpha(
                this@ChartCandleLandscapeActivity, 1.0f
            )
        }
        // Stores the picked order's id as the selection ("0" when the position has no order), then
        // reapplies the selection and redraws.
        orderPopup.setOnItemClickListener { position: Int ->
            val order: ShareOrderData? = chartBridge?.orders?.getOrNull(position)
            KLineSettingHolder.selectedOrderId = order?.order.orDefault("0")
            refreshOrderSelection()
            chartBridge?.reloadChart()
        }
    }

    override fun showLoading() {
        showLoadDialog()
    }

    override fun onPageReady() {
        hideLoadDialog()
    }

    /**
     * Updates the price, percent change, absolute change and time header from the product, then
     * pushes ask, bid, change and time to the page.
     */
    override fun updateQuote() {
        val currentProduct = product
        if (currentProduct != null) {
            val rose: Float = currentProduct.rose
            val rose2 = currentProduct.originalBid - currentProduct.open
            binding.priceText.text = currentProduct.bid.toString()
            val prefix = if (rose > 0f) "+" else ""
            // A rose of exactly zero shows "(0.0%)"; a positive rose gets a "+" prefix, and a
            // negative one keeps its own sign from formatNumber.
            binding.roseText.text = if (abs(rose) == 0f) {
                "(0.0%)"
            } else {
                "($prefix" + formatNumber(rose, 2, false) + "%)"
            }
            // The percent color follows originalBid minus open, not the rose value that sets the
            // sign prefix.
            binding.roseText.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    if (rose2 < 0f) R.color.ce91545 else R.color.c13b16f
                )
            )
            // Change is bid minus open: bid 1.2050 and open 1.2000 give +0.0050 at four digits,
            // shown with the non-negative color.
            val change = currentProduct.bid - currentProduct.open
            val changePrefix = if (change > 0) "+" else ""
            binding.changeText.text = changePrefix + formatNumber(change, chartBean.digits, false)
            binding.changeText.setTextColor(
                ContextCompat.getColor(mContext, if (change < 0) R.color.ce91545 else R.color.c13b16f)
            )
            binding.timeText.text = formatTime(currentProduct.lasttime)

            chartBridge?.pushQuote(
                TradingViewQuoteData(
                    currentProduct.originalAsk,
                    currentProduct.originalBid,
                    change,
                    currentProduct.lasttime
                )
            )
        }
    }

    /**
     * Rebuilds the bridge's order list for this product: copy-trading orders are converted with
     * toShareOrder, others are added directly. When logged out the list stays empty and the
     * selection is not refreshed. Only calls from an order event redraw the chart.
     */
    private fun loadOrders(fromOrderEvent: Boolean = false) {
        chartBridge?.orders?.clear()
        if (UserSession.isLoggedIn()) {
            if (UserSession.isCopyTrading()) {
                val orders = ProductDataManager.instance.stOrders.filter { it.product == product?.symbol }
                for (order in orders) chartBridge?.orders?.add(toShareOrder(order))
            } else {
                val orders = ProductDataManager.instance.shareOrders.filter { it.symbol == product?.symbol }
                for (order in orders) {
                    chartBridge?.orders?.add(order)
                }
            }
            refreshOrderSelection()
            if (fromOrderEvent) chartBridge?.reloadChart()
        }
    }

    /**
     * With no orders the selection is cleared. A stored id of "0" means none is chosen, so the
     * first order is taken and its id stored; otherwise the stored id is looked up, falling back
     * to index 0.
     */
    private fun refreshOrderSelection() {
        val orders = chartBridge?.orders
        val selectedIndex: Int = if (orders.isNullOrEmpty()) {
            chartBridge?.setSelectedOrder(null)
            return
        } else if (KLineSettingHolder.selectedOrderId != "0") {
            findOrderIndex()
        } else {
            val order = chartBridge?.orders?.getOrNull(0)
            KLineSettingHolder.selectedOrderId = order?.order.orDefault("0")
            0
        }
        chartBridge?.setSelectedOrder(chartBridge?.orders?.getOrNull(selectedIndex))
    }

    /**
     * Returns the first order whose id equals the stored selection, or 0 if none match or the list
     * is empty, so a stale id selects the first order.
     */
    private fun findOrderIndex(): Int {
        val orders = chartBridge?.orders
        if (!orders.isNullOrEmpty()) {
            for (i in orders.indices) {
                if (KLineSettingHolder.selectedOrderId == orders[i].order) return i
            }
        }
        return 0
    }

    /**
     * Cancelling a take profit sends 0.0 for it and keeps the order's stop loss; cancelling a stop
     * loss does the reverse. Nothing opens if the order number is not in the list.
     */
    fun showCancelTpSlDialog(action: DragAction) {
        val order = chartBridge?.orders?.firstOrNull { it.order == action.ordernumber }
        if (order != null) {
            val isProfit = "profit" == action.type
            val builder = GenericDialog.Builder()
            val messageRes = if (isProfit) R.string.cancel_take_profit else R.string.cancel_stop_loss
            builder.setContent(getString(messageRes))
                .setStartText(getString(R.string.no))
                .setEndText(getString(R.string.yes_confirm))
                .setOnEndListener {
                    if (isProfit) {
                        viewModel.modifyTpSl(0.0, order.stopLoss.toDoubleSafe(), order)
                    } else {
                        viewModel.modifyTpSl(order.takeProfit.toDoubleSafe(), 0.0, order)
                    }
                }
                .show(mContext)
        }
    }

    /**
     * Asks to confirm a price dragged on the chart as a new take profit or stop loss; declining
     * redraws the chart, confirming sends the price while keeping the other level. A missing order
     * or a price not above zero shows nothing.
     */
    fun showDragTpSlDialog(action: DragAction) {
        val order = chartBridge?.orders?.firstOrNull { it.order == action.ordernumber }
        val price = action.price.toDoubleSafe()
        if (order != null && price > 0.0) {
            // cmd values "0", "2" and "4" count as Buy; every other value counts as Sell.
            val direction = if (order.cmd != "0" && order.cmd != "2" && order.cmd != "4") "Sell" else "Buy"
            // A buy order above the bid (or a sell order below it) becomes a take profit, otherwise a stop loss
            val isTakeProfit = if (direction == "Buy") {
                // Buy with bid 1.1000: a drag to 1.1050 is a take profit, a drag to 1.0950 a stop
                // loss. An equal price counts as a take profit for either side.
                price >= product?.originalBid.floatOrZero()
            } else {
                price <= product?.originalBid.floatOrZero()
            }
            val priceText = formatNumber(price, chartBean.digits, true)
            val builder = GenericDialog.Builder().setTitle(getString(R.string.use_dragn_drop_loss))
            val content = if (isTakeProfit) {
                getString(R.string.confirm_to_take_profit) + "\n" + getString(R.string.take_profit_price) + ":" + priceText
            } else {
                getString(R.string.confirm_to_stop_loss) + "\n" + getString(R.string.stop_loss_price) + ":" + priceText
            }
            builder.setContent(content)
                .setStartText(getString(R.string.no))
                .setEndText(getString(R.string.yes_confirm))
                .setOnEndListener {
                    if (isTakeProfit) {
                        viewModel.modifyTpSl(price, order.stopLoss.toDoubleSafe(), order)
                    } else {
                        viewModel.modifyTpSl(order.takeProfit.toDoubleSafe(), price, order)
                    }
                }
                .setOnStartListener {
                    chartBridge?.reloadChart()
                }
                .show(mContext)
        }
    }

    /**
     * Passing -1 opens the popup on whichever tab it last kept.
     */
    fun showSettingPopup(tabIndex: Int) {
        if (tabIndex != -1) {
            settingPopup.setStillOpenTabIndex(tabIndex)
        }
        settingPopup.show()
    }

    fun notifyPanelClosed() {
        chartBridge?.onPanelClosed()
    }

    /**
     * The settings button always opens tab 0 and reports an analytics event; drawing and settings
     * both tell the bridge a panel opened.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.ivDrawing -> {
                drawingPopup.show()
                chartBridge?.onPanelOpened()
            }
            R.id.ivSetting -> {
                settingPopup.setStillOpenTabIndex(0)
                settingPopup.show()
                chartBridge?.onPanelOpened()
                val eventData = MapUtils.build("Account_type" to ProductDetailsActivity.setAccountType(), "Mode" to "Pro-horizontal")
                AnalyticsTracker2.instance.track("trade_kline_settings_button_click", eventData)
            }
            R.id.tvOrders -> {
                // The order picker opens only when it is not already showing and there is at least
                // one order.
                if (!orderPopup.isShowing) {
                    val orders = chartBridge?.orders
                    if (orders.isNullOrEmpty()) {
                        return
                    }
                    orderPopup
                        .setOrders(
                            orders,
                            KLineSettingHolder.selectedOrderId,
                            getString(R.string.select_order)
                        )
                        .showAt(this@ChartCandleLandscapeActivity, binding.root)
                }
            }
        }
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        loadOrders()
        // The orders button is shown only with two or more orders; a null bridge or list counts as
        // zero.
        if ((chartBridge?.orders?.size).intOrZero() <= 1) {
            binding.tvOrders.visibility = View.GONE
        } else {
            binding.tvOrders.visibility = View.VISIBLE
        }
    }

    /**
     * Configures a full-screen, no-title window that reaches into the display cutout on API 28 and
     * later and keeps the screen on, then sets the bound layout as content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView = window.decorView
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = flags

        // Short-edges mode lets the chart draw into the notch area in landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bridge is released for this product first, then the current period index and
        // settings are posted over EventBus.
        chartBridge?.releaseChart(chartBean.nameEn)
        EventBus2.instance.bindSubscriber(this)
        val event = KLineEvent(
            periodToIndex(interval),
            "",
            "",
            KLineSettingHolder.tradingViewSetting
        )
        EventBus.getDefault().post(event)
        // Settings are flagged dirty and saved before the shared holder is cleared, so listeners
        // must read them from the posted event.
        KLineSettingHolder.settingsDirty = true
        val tv = KLineSettingHolder.tradingViewSetting
        tv?.save()
        KLineSettingHolder.tradingViewSetting = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Maps a period position to the page's interval code; index 4 and any unknown index give "30".
     */
    fun periodOf(index: Int): String = when (index) {
        0 -> "0"
        1 -> "1"      // 1M
        2 -> "5"      // 5M
        3 -> "15"     // 15M
        5 -> "60"     // 1H
        6 -> "4H"
        7 -> "1D"     // Daily
        8 -> "1W"     // Weekly
        9 -> "1M"     // Monthly
        else -> "30"  // 30M
    }

    /**
     * Reverse of periodOf, so periodToIndex(periodOf(i)) returns i for 0 to 9; unknown codes map
     * to 4.
     */
    fun periodToIndex(interval: String): Int = when (interval) {
        "0" -> 0
        "1" -> 1
        "5" -> 2
        "15" -> 3
        "30" -> 4
        "60" -> 5
        "4H" -> 6
        "1D" -> 7
        "1W" -> 8
        "1M" -> 9
        else -> 4
    }

    // ==================== EventBus 事件处理 ====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(message: String?) {
        // "app_on_pause" closes the screen, "data_success_goods" re-finds the product, and
        // "data_success_order" reloads orders and redraws the chart.
        when (message) {
            "app_on_pause" -> finish()

            "data_success_goods" -> {
                val products = ProductDataManager.instance.shareProducts
                product = products.firstOrNull { it.symbol == chartBean.nameEn }
            }

            "data_success_order" -> {
                loadOrders(true) // 更新 orders
            }
        }
    }

    /**
     * Turns an interval code into an analytics label: "1" becomes "1M" while the monthly code "1M"
     * becomes "MN", and unknown codes become "30M".
     */
    fun reportTimelineClick(period: String) {
        val pov = when (period) {
            "0" -> "0"
            "1" -> "1M"
            "5" -> "5M"
            "15" -> "15M"
            "30" -> "30M"
            "60" -> "1H"
            "4H" -> "4H"
            "1D" -> "1D"
            "1W" -> "1W"
            "1M" -> "MN"
            else -> "30M"
        }
        val eventData = MapUtils.build(
            "Account_type" to ProductDetailsActivity.setAccountType(),
            "Mode" to "Pro-horizontal",
            "Timeline" to pov
        )
        AnalyticsTracker2.instance.track("trade_kline_timeline_button_click", eventData)
    }

    /**
     * Copies a copy-trading order into the ShareOrderData shape the bridge uses: the displayed
     * order id becomes order, and open price, open time and direction are turned into text.
     */
    private fun toShareOrder(order: StShareOrderData): ShareOrderData = with(ShareOrderData()) {
        symbol = order.product
        this.order = order.orderIdDisplay
        orderId = order.orderId
        takeProfit = order.takeProfit
        stopLoss = order.stopLoss
        volume = order.volume
        ask = order.ask
        bid = order.bid
        digits = order.digits
        askType = order.askType
        bidType = order.bidType
        openPrice = toText(order.openPrice)
        openTimeMT4 = toText(order.openTimeMT4)
        cmd = toText(order.direction)
        this
    }


}
