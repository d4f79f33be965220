/*
 * Robolectric tests that drive the market list, the k-line chart and its popups, sheets and view
 * models end to end. Each test queues server answers with ServerStandIn.answer and pushes socket
 * messages through WsManager.dispatchMessage, where type "1000" makes the app reload products and
 * type "0" carries quotes. Because the app's work hops through background threads, tests pump the
 * main looper with waitUntil or waitFor until the UI shows the result, then assert. setUp starts
 * ServerStandIn and seeds UserSession before any screen is built. tearDown destroys tracked
 * screens and empties the ShareMarketManager lists, which outlive a single test.
 */
package cn.com.torrovo

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.profile.activity.pricealert.activity.CreatePriceAlertActivity
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlterListActivity
import cn.com.torrovo.trade.fragment.market.MarketItemFragment
import cn.com.torrovo.trade.fragment.search.SSSearchFragment
import android.widget.EditText
import java.time.Duration
import cn.com.torrovo.common.view.kchart.toolbar.ColorPickerView
import cn.com.torrovo.common.view.kchart.toolbar.DrawingToolData
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import cn.com.torrovo.page.setting.viewmodel.KLineChartNewViewModel
import com.torrovo.common.drawTools.DrawView
import org.robolectric.RuntimeEnvironment
import android.view.View
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.init.ShareProductGroupsData
import cn.com.torrovo.trade.activity.IndicatorDetailActivity
import cn.com.torrovo.trade.activity.SettingIndicatorActivity
import cn.com.torrovo.trade.model.ChartLandscapeModel
import cn.com.torrovo.trade.fragment.kchart.KLineChartNewFragmentMain
import cn.com.torrovo.common.view.popup.bean.MainBean
import cn.com.torrovo.trade.kchart.pop.PortraitIndicatorSettingPopup
import unnamed.IndicatorAdapter
import unnamed.MainDrawType
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.trade.fragment.kchart.KLineCopyFragment
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivity
import org.junit.Assert.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ShareMarketManager
import unnamed.AccountSessionManager
import unnamed.UserSession
import unnamed.WsManager

/** Market, quote and chart jobs (the watchlist's is in ShellJobsTest), answered by the server's stand-in and fed by the quote socket's handler. */
@RunWith(RobolectricTestRunner::class)
class MarketJobsTest {
    /**
     * Activity controllers that tearDown must destroy; openChart(screens) and the popup test add
     * to it, so screens they create do not leak into the next test.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun setUp() {
        // Started before the session is seeded and before any screen is built, so the first
        // request a screen sends already finds a server to answer it.
        ServerStandIn.start()
        // The account number and token are seeded so code that reads UserSession finds a logged-in
        // session.
        UserSession.setAccountNo("880011")
        UserSession.setToken("tk")
        AccountSessionManager.getInstance().clear() // its timer went with the last test's looper
        // Emptied before each test so a screen sees only the products that test answers; the
        // second test relies on the list being empty when its fragment is shown.
        ShareMarketManager.getProductGroups().clear()
        ShareMarketManager.getProductList().clear()
    }

    /** The quote store and the refresh timer are shared by every test in this process. */
    @After
    fun tearDown() {
        // Skips controllers whose activity is already destroyed, such as a screen the test
        // finished itself, so each activity is torn down at most once.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        AccountSessionManager.getInstance().clear()
        ShareMarketManager.getProductGroups().clear()
        ShareMarketManager.getProductList().clear()
        // The order and temp lists are cleared here but not in setUp, so a test cannot inherit
        // positions left by an earlier one.
        ShareMarketManager.getOrderList().clear()
        ShareMarketManager.getTempList().clear()
    }

    /** A market category lists its tradable symbols, redraws them on a socket tick, and a tap opens the chart. */
    @Test
    fun marketCategoryListsTradableSymbolsWithLiveQuotesAndOpensTheChart() {
        // Two symbols are answered, EURUSD with enable "1" and USDTRY with enable "0"; the
        // assertions below expect a single row, EURUSD, so the enable "0" symbol is not listed.
        answerProducts("""[{"groupName":"Forex","symbolList":[
            {"symbol":"EURUSD","digits":5,"enable":"1"},{"symbol":"USDTRY","digits":3,"enable":"0"}]}]""")
        // the server tells of changed products over the socket; the app reloads them
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        // Waits for the reload request the "1000" message triggers, and blocks until the product
        // groups have been stored, before the fragment is built.
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductGroups().isNotEmpty() }
        // Hosted on a bare activity with an empty symbol, so the fragment depends only on the
        // shared product store.
        val activity = host(MarketItemFragment.newInstance(0))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 1 }
        // waitUntil returns quietly when it times out, so this assertion is what makes a missing
        // row fail the test.
        assertEquals(1, list.adapter?.itemCount)

        // a product reload may land after a tick; the socket keeps ticking until the row shows it
        val row = waitFor {
            // Each pass sends a fresh quote, so a product reload that replaces the row after an
            // earlier tick still ends with a row showing this price.
            tick("EURUSD", bid = 1.10012f, ask = 1.10025f)
            // Robolectric does not lay out views by itself; without measure and layout the
            // RecyclerView creates no view holders, and findViewHolderForAdapterPosition returns
            // null.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            // 1.10012f turns into the text "1.10012", which has the 5 digits the product declares;
            // the row counts as updated only once it shows exactly that text.
            list.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { it.findViewById<TextView>(R.id.tvBid).text == "1.10012" }
        }
        assertEquals("EURUSD", row.findViewById<TextView>(R.id.tvSymbol).text.toString())
        assertEquals("1.10012", row.findViewById<TextView>(R.id.tvBid).text.toString())

        row.performClick()
        // The click may post its work, so the looper runs for a second before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val chart = shadowOf(activity).nextStartedActivity
        assertEquals(KLineActivity::class.java.name, chart.component?.className)
        // The chart learns its symbol from the param_product_name extra.
        assertEquals("EURUSD", chart.getStringExtra("param_product_name"))
    }

    /** A market category shown before the products have loaded lists them once they arrive. */
    @Test
    fun marketCategoryShownBeforeTheProductsListsThemOnceTheyArrive() {
        // The fragment exists before any product is answered, so this test covers the path where
        // the list fills in after the socket-driven reload.
        val activity = host(MarketItemFragment.newInstance(0))
        answerProducts("""[{"groupName":"Forex","symbolList":[{"symbol":"EURUSD","digits":5,"enable":"1"}]}]""")
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(1, list.adapter?.itemCount)
    }

    /** The chart's alert icon lists the symbol's alerts, whose add icon opens the form; adding sends the symbol and the value. */
    @Test
    fun chartsAlertIconAddsAnAlertOnItsSymbol() {
        // The account id is seeded so the alert requests carry an account.
        UserSession.setAccountId("a-5")
        marketWithEurUsd()
        // An empty alert list is answered, so the alert screen opens with no rows.
        ServerStandIn.answer("product/getPriceWarn", """{"code":"200","data":[]}""")
        ServerStandIn.answer("product/addOrUpdatePriceWarn", """{"code":"200"}""")
        // The permission check is answered as granted, so the add icon can go on to the create
        // form.
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        click(openChart(screens).findViewById(R.id.ivPriceAlert))
        // mIvIcon is the add icon on the alert list; opened(...) returns the screen that the tap
        // started.
        click(opened(PriceAlterListActivity::class.java).findViewById(R.id.mIvIcon))
        val form = opened(CreatePriceAlertActivity::class.java)
        // The value is typed with trailing zeros, and the request must carry "1.20000" exactly as
        // typed.
        form.findViewById<TextView>(R.id.etValue).text = "1.20000"
        click(form.findViewById(R.id.tvSubmit))
        // Returns once the request arrives and the form is finishing, so the body read here is the
        // one the submit sent.
        val body = ServerStandIn.awaitRequest("addOrUpdatePriceWarn") { form.isFinishing }.body.readUtf8()
        // The body is passed as the message, so a failure shows what was actually sent.
        assertTrue(body, body.contains("\"symbol\":\"EURUSD\"") && body.contains("\"value\":\"1.20000\""))
    }

    /** From the chart, a settings row opens the indicator's detail; switching MA off there takes it off the chart's indicator row. */
    @Test
    fun indicatorSwitchedOffInTheSettingsLeavesTheChartsIndicatorRow() {
        UserSession.setAccountId("a-5")
        val chart = openChart(screens, "EURUSD")
        // Waits for the main chart fragment until its indicator row has data, because the row
        // fills after the chart loads.
        val page = waitFor { chart.supportFragmentManager.fragments.filterIsInstance<KLineChartNewFragmentMain>().firstOrNull()?.takeIf { it.mainIndicatorAdapter.data.isNotEmpty() } }
        assertTrue("MA" in page.mainIndicatorAdapter.data.map { (it as MainBean).name })
        page.requireView().findViewById<View>(R.id.ivIndicatorSetting).performClick()
        // The settings screen is started for a result; the intent kept here lets receiveResult
        // send the answer back to the chart.
        val opened = shadowOf(chart).nextStartedActivityForResult
        // Robolectric does not start the next activity, so the settings screen is built by hand
        // from the captured intent.
        val screen = Robolectric.buildActivity(SettingIndicatorActivity::class.java, opened.intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Laid out 4000 high so that row 0 and the rows after it get view holders.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("MA", first.findViewById<TextView>(R.id.tvName).text.toString())
        // A tap on the row itself opens the detail screen, while the switch inside it toggles the
        // indicator.
        first.findViewById<View>(R.id.llRow).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(IndicatorDetailActivity::class.java.name, detail.component?.className)
        assertEquals("MA", detail.getStringExtra("param_indicator_type"))

        // Turns MA off; the change takes effect on the chart only once the result is delivered
        // below.
        first.findViewById<View>(R.id.switchEnable).performClick()
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
        // Sends RESULT_OK back to the chart for the original request, which is what makes the
        // chart rebuild its indicator row.
        shadowOf(chart).receiveResult(opened.intent, android.app.Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // MA is gone and the other five indicators keep their order: EMA, BOLL, SAR, BBI, MIKE.
        assertEquals(listOf("EMA", "BOLL", "SAR", "BBI", "MIKE"), page.mainIndicatorAdapter.data.map { (it as MainBean).name })
    }

    /** The portrait indicator popup tells its listener the main-chart indicator tapped. */
    @Test
    fun portraitIndicatorPopupTellsItsListenerTheTappedMainIndicator() {
        // The host activity's controller is added to screens so tearDown destroys it.
        val popup = PortraitIndicatorSettingPopup(Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get())
        var chosen: Pair<Int, String>? = null
        popup.setOnIndicatorSelect { type, name -> chosen = type to name }
        popup.show()
        val list = popup.findViewById<RecyclerView>(R.id.c)
        (list.adapter as IndicatorAdapter).setList(listOf(MainBean(MainDrawType.EMA, "EMA")))
        row(list, 0).performClick()
        // For that single row the listener gets the type 0 and the name "EMA".
        assertEquals(0 to "EMA", chosen)
    }

    /** Moving take profit / stop loss on the landscape chart updates the position; a refusal is reported. */
    @Test
    fun landscapeChartUpdatesTakeProfitAndStopLossAndReportsARefusal() {
        // The account type is set before the request, so the model builds the update for that
        // account type.
        UserSession.setAccountType("1")
        ServerStandIn.answer("api/trade/position/update", """{"code":"200","msg":"done"}""")
        val model = ChartLandscapeModel()
        val position = ShareOrderData().apply { orderId = "71" }
        // The arguments are take profit 1.25 and stop loss 1.15, sent for position "71".
        model.setTakeProfitOrStopLoss(1.25, 1.15, position)
        // notifyLiveData changes only when the response is handled, so it tells when the request
        // has finished.
        val update = ServerStandIn.awaitRequest("position/update") { model.notifyLiveData.value != null }
        val body = update.body.readUtf8()
        // The position id goes out as a string, while tp and sl go out as JSON numbers.
        assertTrue(body, body.contains("\"positionId\":\"71\"") && body.contains("\"tp\":1.25") && body.contains("\"sl\":1.15"))
        assertEquals(true, model.notifyLiveData.value)

        // Replaces the earlier answer, so the repeated call below gets a refusal with code 500.
        ServerStandIn.answer("api/trade/position/update", """{"code":"500","msg":"market closed"}""")
        model.setTakeProfitOrStopLoss(1.25, 1.15, position)
        ServerStandIn.awaitRequest("position/update") { model.tlSpResultFiledLiveData.value != null }
        // A refusal sets notifyLiveData to false, and tlSpResultFiledLiveData gets Unit as its
        // signal.
        assertEquals(false, model.notifyLiveData.value)
        assertEquals(Unit, model.tlSpResultFiledLiveData.value)
    }

    /** A buy's take profit dragged on the chart is taken only at the stop level (30 points) above the bid or more, its stop loss as far below. */
    @Test
    fun chartTakesABuysTakeProfitAndStopLossOnlyBeyondTheStopLevel() {
        val model = KLineChartNewViewModel().apply {
            // With 5 digits, a stop level of "30" means 30 × 0.00001 = 0.00030 in price.
            data = ShareProductData().apply { symbol = "EURUSD"; digits = 5; bid = 1.10000f; ask = 1.10012f; stopLevel = "30" }
            // orderType "0" is the buy side in this test.
            shareOrderData = ShareOrderData().apply { orderId = "71"; symbol = "EURUSD"; orderType = "0" }
        }
        // Take profit has to be at least bid + 0.00030 = 1.10030, so 1.10020 is refused and
        // 1.10040 is taken; measured from the ask (1.10042) instead, 1.10040 would fail.
        assertEquals(listOf(false, true), listOf("1.10020", "1.10040").map { model.isTpSlPriceValidate(it, true) })
        // Stop loss has to be at most bid − 0.00030 = 1.09970, so 1.09980 is refused and 1.09960
        // is taken.
        assertEquals(listOf(false, true), listOf("1.09980", "1.09960").map { model.isTpSlPriceValidate(it, false) })
    }

    /**
     * The chart's draw button turns to the landscape chart, whose side list picks the trend line; two taps
     * draw it, the style toolbar shows for it, and a colour picked there restyles the drawing.
     */
    @Test
    fun landscapeChartDrawsATrendLineAndRestylesIt() {
        marketWithEurUsd()
        // Three candles, spaced 900 apart, give the chart enough points for the drawing to map to
        // times.
        ServerStandIn.answer("api/kline/query", JSONObject().put("code", "200").put("data", JSONObject().put("symbol", "EURUSD")
            .put("period", "15").put("klines", JSONArray().put(candle(1700000000, 1.1f, 1.101f, 1.099f, 1.1f, 1.0995))
                .put(candle(1700000900, 1.1f, 1.103f, 1.1f, 1.102f, 1.1)).put(candle(1700001800, 1.102f, 1.105f, 1.101f, 1.103f, 1.102)))).toString())
        // This local list shadows the field, so tearDown never sees these controllers; the finally
        // block below destroys them.
        val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
        try {
            val chart = openChart(screens)
            // Waits until the portrait chart has loaded all three candles before the draw button
            // is tapped.
            ServerStandIn.awaitRequest("kline/query") { chart.findViewById<com.github.zaldavex.kchartlib.helper.chart.KChartView>(R.id.kChartView).adapter?.count == 3 }
            chart.findViewById<View>(R.id.ivDraw).performClick()
            // The draw button only asks for landscape; Robolectric does not rotate, so the test
            // applies the change itself.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chart.requestedOrientation)
            // The qualifier makes resources resolve as landscape, so the recreated views use the
            // landscape layouts.
            RuntimeEnvironment.setQualifiers("+land")
            // openChart added the chart's controller as the only entry, so the cast to
            // KLineActivity holds.
            @Suppress("UNCHECKED_CAST")
            (screens.single() as org.robolectric.android.controller.ActivityController<KLineActivity>).configurationChange(
                Configuration(chart.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
            // The landscape chart is a fragment in flLandKLineContainer, and it needs its own
            // candles before it can be drawn on.
            val land = waitFor { chart.supportFragmentManager.findFragmentById(R.id.flLandKLineContainer)?.view }
            waitFor { land.findViewById<com.github.zaldavex.kchartlib.helper.chart.KChartView>(R.id.kChartView).adapter?.takeIf { it.count == 3 } }
            val tools = land.findViewById<RecyclerView>(R.id.h)
            // Laid out so that the side list's first row, the trend line tool, gets a view holder.
            tools.measure(0, 0); tools.layout(0, 0, 200, 1000)
            tools.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // the trend line
            val draw = land.findViewById<DrawView>(R.id.drawView)
            // The first tap fixes the line's first point and the second tap its end.
            tap(draw, 200f, 300f)
            tap(draw, 350f, 200f)
            // The drawing is read from the activity-scoped view model, which holds one drawing
            // after the two taps.
            val drawing = waitFor { ViewModelProvider(chart)[KLineChartNewViewModel::class.java].drawDataManager.draws?.singleOrNull() }
            // The end point, stored as a time and an offset, maps back to within 1 pixel of the
            // tapped x of 350.
            assertEquals(350f, draw.timeToPosition(drawing.points[1].timeText, drawing.points[1].timeOffset), 1f) // where it was drawn
            // The style toolbar appears only after the drawing is selected.
            val toolbar = waitFor { land.findViewById<View>(R.id.dragLayout).takeIf { it.isShown } }
            val items = toolbar.findViewById<RecyclerView>(R.id.recyclerView)
            items.measure(0, 0); items.layout(0, 0, 1000, 200)
            items.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the colour item, after the drag handle
            // Gives the colour picker time to open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // The picker sits outside the fragment's view, so it is searched for from the window's
            // decor view.
            val cells = chart.window.decorView.findViewById<ColorPickerView>(R.id.rvGrid).findViewById<RecyclerView>(R.id.recyclerView)
            cells.measure(0, 0); cells.layout(0, 0, 600, 600)
            cells.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The drawing's record takes the colour of the third cell, as listed by
            // DrawingToolData.getColorCells().
            assertEquals(DrawingToolData.getColorCells()[2].color, drawing.record?.color)
        } finally {
            screens.forEach { it.pause().stop().destroy() }
        }
    }

    private fun tap(view: View, x: Float, y: Float) {
        // Both events share one down time, the up follows 50 ms later at the same point, and the
        // pair reads as a single tap.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Lets handlers posted by the tap run before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** A symbol with leaders gets the chart's Copy tab, titled, beside Chart; it lists the leaders by name and a tap opens the strategy. */
    @Test
    fun chartCopyTabListsLeadersOfTheSymbolByNameAndOpensAStrategy() {
        // One leader is answered, whose name the row must show and whose id the strategy screen
        // must get.
        ServerStandIn.answer("trade/top-trader/list", """{"code":"200","data":[{"signalId":"s-9","signalName":"Gold Runner"}]}""")
        // The chart of a symbol missing from the product list finishes at once, and a finishing screen shows no loading.
        answerProducts("""[{"groupName":"Metals","symbolList":[{"symbol":"XAUUSD","baseSymbol":"XAUUSD","digits":2,"enable":"2"}]}]""")
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        // The chart is opened only after XAUUSD is stored; otherwise it would finish at once.
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductGroups().isNotEmpty() }
        val chart = openChart(screens, "XAUUSD")
        val tabs = chart.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        // Waits for the five tabs, which appear after the leader request, and returns that request
        // so its body can be checked.
        val request = ServerStandIn.awaitRequest("top-trader/list") { tabs.tabCount == 5 }
        assertTrue(request.body.readUtf8().contains("\"productName\":\"XAUUSD\""))
        // The titles, in order, are chart, copy, analysis, orders and info, read from the string
        // resources of the device locale.
        assertEquals(listOf(R.string.chart, R.string.copy, R.string.analysis, R.string.orders, R.string.info).map { chart.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        // Waits until the copy fragment has received the one leader.
        val copy = waitFor { chart.supportFragmentManager.fragments.filterIsInstance<KLineCopyFragment>().firstOrNull()?.takeIf { it.adapter.data.size == 1 } }
        val list = copy.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Gold Runner", row.findViewById<TextView>(R.id.tvName).text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val strategy = shadowOf(chart).nextStartedActivity
        assertEquals(StStrategyDetailsActivity::class.java.name, strategy.component?.className)
        // The strategy screen is told which signal to show through the strategy_id extra.
        assertEquals("s-9", strategy.getStringExtra("strategy_id"))
    }

    /** Picking another symbol in the chart's symbol sheet opens its chart. */
    @Test
    fun pickingASymbolInTheChartsSymbolSheetOpensItsChart() {
        answerProducts("""[{"groupName":"Forex","symbolList":[{"symbol":"EURUSD","baseSymbol":"EURUSD","digits":5,"enable":"2"},
            {"symbol":"GBPUSD","baseSymbol":"GBPUSD","digits":5,"enable":"2"}]}]""")
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductGroups().isNotEmpty() }
        val chart = openChart(screens, "EURUSD")
        // Lets the chart finish loading before the symbol sheet is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        chart.findViewById<View>(R.id.tvSymbol).performClick()
        // The sheet is shown above the activity's content, so it is searched for from the decor
        // view.
        val sheet = chart.window.decorView
        (waitFor { layOut(sheet); find(sheet, chart.getString(R.string.forex)) }.parent as View).performClick() // the category's tab
        // GBPUSD shows only after the category tab is selected and its list is laid out.
        waitFor { layOut(sheet); find(sheet, "GBPUSD") }
        clickText(sheet, "GBPUSD")
        // The new chart may start after posted work, so the test waits for the intent instead of
        // reading it at once.
        val next = waitFor { shadowOf(chart).nextStartedActivity }
        assertEquals(KLineActivity::class.java.name, next.component?.className)
        assertEquals("GBPUSD", next.getStringExtra("param_product_name"))
    }

    /** Text that matches no symbol in the chart's symbol sheet shows that there are none, not the loading wheel. */
    @Test
    fun chartsSymbolSheetSaysNoSymbolsForTextThatMatchesNone() {
        marketWithEurUsd()
        val chart = openChart(screens, "EURUSD")
        click(chart.findViewById(R.id.tvSymbol))
        val sheet = chart.window.decorView
        // The search field appears only after the search bar is tapped.
        waitFor { layOut(sheet).findViewById<View>(R.id.searchBar) }.performClick()
        waitFor { layOut(sheet).findViewById<EditText>(R.id.etSearch) }.setText("ZZZ")
        // Waits for the empty-result text to appear.
        waitFor { layOut(sheet); find(sheet, chart.getString(R.string.no_symbols)) }
        val search = chart.supportFragmentManager.fragments.filterIsInstance<SSSearchFragment>().single()
        // The loading view is hidden once the search has found nothing.
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.loadingView).visibility)
    }

    private fun product(symbol: String, enable: String = "1") = ShareProductData().apply { this.symbol = symbol; this.enable = enable }

    /** Adds [fragment] to a bare activity whose shared k-line view model shows [symbol]. */
    private fun host(fragment: Fragment, symbol: String = ""): FragmentActivity {
        // This activity is not added to screens, so it is built and left outside tearDown's
        // cleanup.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // ViewModelProvider(activity) keys the model to the activity, so a fragment that asks its
        // activity's provider for KLineViewModel gets this instance, with the symbol set before
        // the fragment is created.
        ViewModelProvider(activity)[KLineViewModel::class.java].symbol = symbol
        // commitNow adds the fragment at once, so its view exists when the method returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    /** Runs the main looper until [done] holds (work hops through background threads). */
    private fun waitUntil(done: () -> Boolean) {
        // The deadline is wall-clock time, 10 seconds, because the work runs on real background
        // threads.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each pass runs 50 ms of the main looper's scheduled work and then sleeps 20 ms of
            // real time so that background threads can progress; if done already holds, neither
            // happens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The product list as the server sends it (its data is JSON text). */
    private fun answerProducts(groups: String) {
        // The server sends data as JSON text, not as an object, so the payload is built and then
        // turned into a string.
        val data = JSONObject().put("currentTime", "1").put("productList", JSONArray(groups)).toString()
        ServerStandIn.answer("trade/product/list/v2/zip", JSONObject().put("code", "200").put("data", data).toString())
    }

    /** A quote as the socket sends it (message type 0). */
    private var time = 0

    private fun tick(symbol: String, bid: Float, ask: Float) {
        // Prices go out as strings made from the floats, so 1.10012f is sent as "1.10012".
        val market = JSONArray().put(JSONObject().put("s", symbol).put("b", bid.toString()).put("a", ask.toString()))
        // st rises with each call (1, 2, 3, …) so each tick looks new; JUnit makes a new instance
        // for every test, so the count starts again at 1.
        val data = JSONObject().put("st", (++time).toString()).put("market", market.toString())
        // Both market and data are nested as JSON text, so the handler has to parse three layers.
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "0").put("data", data.toString()).toString())
    }
}
