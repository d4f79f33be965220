package cn.com.torrovo

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivity
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivityMain
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.zaldavex.kchartlib.helper.chart.KChartView
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ShareMarketManager
import unnamed.UserSession
import unnamed.WsManager
import unnamed.putSpValue

/** The k-line chart's crosshair: a long-pressed candle's prices in the info box (simple and full abstract); the landscape chart's bridge. */
@RunWith(RobolectricTestRunner::class)
class ChartCrosshairJobsTest {
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setAccountNo("880011")
        UserSession.setToken("tk")
        clearMarket()
    }

    // No AccountSessionManager.clear() here or in setUp: with the user signed in it starts a reload of the products that runs
    // beside the test's own (or into the next test); ServerStandIn.start() clears it before the sign-in.
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        clearMarket()
    }

    /** The default abstract: a long press on the chart shows the pressed (last) candle's time and prices in the simple box. */
    @Test
    fun longPressShowsTheCandlePricesInTheSimpleBox() {
        val box = longPressLastCandle()
        val info = box.findViewById<View>(R.id.layoutCrossInfo)
        assertEquals(View.VISIBLE, info.visibility)
        assertTrue(box.rootView.findViewById<View>(R.id.vsCrossInfo) is ViewStub)
        assertEquals("1.10200", text(info, R.id.tvOpen))
        assertEquals("1.10500", text(info, R.id.tvHigh))
        assertEquals("1.10100", text(info, R.id.tvLow))
        assertEquals("1.10300", text(info, R.id.tvClose))
        assertEquals("0.00100", text(info, R.id.tvChange))
        assertEquals("0.10%", text(info, R.id.tvChangePercent))
        assertEquals("0.37%", text(info, R.id.tvAmplitude))
    }

    /** The full abstract shows the detailed box instead; a candle without a previous close shows no change. */
    @Test
    fun fullAbstractShowsTheDetailedBoxAndNoChangeWithoutAPreviousClose() {
        // stored as the chart settings screen stores it
        putSpValue("chart_setting_kline_abstract", 22)
        val box = longPressLastCandle(lastPrevClose = null)
        val info = box.findViewById<View>(R.id.layoutCrossInfo)
        assertEquals(View.VISIBLE, info.visibility)
        assertEquals(Gravity.START, (info.layoutParams as FrameLayout.LayoutParams).gravity) // pressed right of the middle: box on the other side
        assertTrue(box.rootView.findViewById<View>(R.id.vsCrossInfoSimple) is ViewStub)
        assertEquals("1.10200", text(info, R.id.tvOpen))
        assertEquals("1.10300", text(info, R.id.tvClose))
        assertEquals("--", text(info, R.id.tvChange))
        assertEquals("--", text(info, R.id.tvChangePercent))
        assertEquals("0.37%", text(info, R.id.tvAmplitude))
    }

    /** The chart's day, week and month change: the live bid against the server's closes; a missing close shows "--". */
    @Test
    fun priceChangeRowComparesTheBidWithTheServersCloses() {
        ServerStandIn.answer("api/kline/tradePriceChange", """{"code":"200","data":{"yesterdayClose":"1.0","weekClose":"1.25"}}""")
        val products = JSONArray("""[{"groupName":"Forex","symbolList":[{"symbol":"EURUSD","digits":5,"enable":"2"}]}]""")
        ServerStandIn.answer("trade/product/list/v2/zip", JSONObject().put("code", "200")
            .put("data", JSONObject().put("currentTime", "1").put("productList", products).toString()).toString())
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductList().isNotEmpty() }
        val market = JSONArray().put(JSONObject().put("s", "EURUSD").put("b", "1.1").put("a", "1.1002"))
        var time = 1
        fun tick() = JSONObject().put("messageType", "0")
            .put("data", JSONObject().put("st", (time++).toString()).put("market", market.toString()).toString()).toString()
        WsManager.dispatchMessage(null, tick())

        val chart = openChart(screens)
        // a product reload may land after the first tick; the socket keeps ticking
        val day = waitFor { chart.findViewById<TextView>(R.id.tvDayChange)?.takeIf { it.text == "+10.00%" } ?: null.also { WsManager.dispatchMessage(null, tick()) } }
        assertEquals("+10.00%", day.text.toString())
        assertEquals("-12.00%", chart.findViewById<TextView>(R.id.tvWeekChange).text.toString())
        assertEquals("--", chart.findViewById<TextView>(R.id.tvMonthChange).text.toString())
    }

    /** The landscape TradingView chart: its page gets the bridge, and the bridge answers the page's call for the saved drawings. */
    @Test
    fun landscapeChartPageGetsTheBridgeWhichAnswersItsCall() {
        SpManager.setTradingViewDrawingData("default_EURUSD_", "drawings-1")
        val web = landscapeChart().findViewById<BridgeWebView>(R.id.webView)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("window.WebViewJavascriptBridge={"))
        pageCalls(web, """{"handlerName":"loadChart","data":"","callbackId":"cb_1"}""")
        val reply = shadowOf(web).lastEvaluatedJavascript
        assertTrue(reply, reply.contains("cb_1") && reply.contains("drawings-1"))
    }

    /** The page's chart-type button opens the drawer of chart types; the picked one is saved and sent to the page. */
    @Test
    fun landscapeChartTypeDrawerSetsThePickedType() {
        SpManager.setTradingViewChartType(1)
        val chart = landscapeChart()
        val web = chart.findViewById<BridgeWebView>(R.id.webView)
        pageCalls(web, """{"handlerName":"openChartTypeSetting","data":""}""")
        clickText(chart.window.decorView, chart.getString(R.string.line))
        assertEquals(2, SpManager.getTradingViewChartType())
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("setChartType"))
    }

    private fun landscapeChart(): ChartCandleLandscapeActivity {
        val intent = ChartCandleLandscapeActivityMain.buildIntent(RuntimeEnvironment.getApplication(), "EURUSD", 0, 5)
        val chart = Robolectric.buildActivity(ChartCandleLandscapeActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val web = chart.findViewById<BridgeWebView>(R.id.webView)
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/chart.html")
        return chart
    }

    /** The chart page's script calls the app's bridge handler with [message]. */
    private fun pageCalls(web: BridgeWebView, message: String) {
        val native = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative")
        native.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(native, message)
        idle()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Opens EURUSD's chart with three candles from the server and long-presses at the chart's right edge;
     * returns the view the shown info box was inflated into.
     */
    private fun longPressLastCandle(lastPrevClose: Double? = 1.102): View {
        val products = JSONArray("""[{"groupName":"Forex","symbolList":[{"symbol":"EURUSD","digits":5,"enable":"2"}]}]""")
        ServerStandIn.answer("trade/product/list/v2/zip", JSONObject().put("code", "200")
            .put("data", JSONObject().put("currentTime", "1").put("productList", products).toString()).toString())
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductList().isNotEmpty() }

        val klines = JSONArray()
            .put(candle(1700000000, 1.1f, 1.101f, 1.099f, 1.1f, 1.0995))
            .put(candle(1700000900, 1.1f, 1.103f, 1.1f, 1.102f, 1.1))
            .put(candle(1700001800, 1.102f, 1.105f, 1.101f, 1.103f, lastPrevClose))
        ServerStandIn.answer("api/kline/query", JSONObject().put("code", "200")
            .put("data", JSONObject().put("symbol", "EURUSD").put("period", "15").put("klines", klines)).toString())

        val chart = openChart(screens)
        val kChart = waitFor { chart.findViewById<KChartView>(R.id.kChartView) }
        ServerStandIn.awaitRequest("kline/query") { idle(); kChart.adapter?.count == 3 }
        kChart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        kChart.layout(0, 0, 1000, 800)
        kChart.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1000, 800, android.graphics.Bitmap.Config.ARGB_8888)))

        val time = SystemClock.uptimeMillis()
        kChart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 990f, 300f, 0))
        idle()
        return waitFor { chart.findViewById<View>(R.id.layoutCrossInfo)?.takeIf { it.isShown }?.parent as? View }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
