/*
 * Robolectric tests drive trading view models and screens against ServerStandIn, which is given a
 * canned JSON reply per request path through answer. Each test starts the work, blocks in
 * awaitRequest until a condition on the model or view holds, then checks the captured request body
 * and the state the reply produced. setUp starts ServerStandIn and sets the account number before
 * every test, which is where the 880011 in the symbol detail body comes from. Tests that fill
 * ShareMarketManager's shared order or product lists empty them again in finally blocks, and two
 * tests tear down the activities they build the same way.
 */
package cn.com.torrovo

import cn.com.torrovo.trade.model.CloseHistoryViewModel
import cn.com.torrovo.trade.model.KLineInfoViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.viewmodel.ClosePositionViewModel
import cn.com.torrovo.trade.viewmodel.TakeProfitStopLossViewModel
import cn.com.torrovo.trade.activity.TradeSettingActivity
import cn.com.torrovo.trade.view.TradeTitleView
import cn.com.torrovo.common.view.ScrollTextView
import cn.com.torrovo.widget.SwitchButton
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import cn.com.torrovo.trade.activity.CloseByOrderActivity
import cn.com.torrovo.trade.activity.SearchProductActivity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.UserSession
import unnamed.ShareMarketManager
import cn.com.torrovo.data.init.ShareProductData

/** Trading jobs, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class TradeJobsTest {

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setAccountNo("880011")
    }

    @Test
    fun symbolInfoTabLoadsTheProductDetail() {
        // swapBuy is compared with the string "-2.5", so the reply's fields are expected to come
        // back as strings rather than numbers.
        ServerStandIn.answer("api/trade/symbol/getDetail", """{"code":"200","data":{"gtc":"1","swapBuy":"-2.5"}}""")
        val model = KLineInfoViewModel()
        model.tradeProductDetailApi("EURUSD")
        val request = ServerStandIn.awaitRequest("symbol/getDetail") { model.productInfoLiveData.value != null }
        assertEquals("-2.5", model.productInfoLiveData.value?.swapBuy)
        // The body is compared as exact text, so the field order (account first, then symbol) and
        // the absence of spaces are both part of the expectation.
        assertEquals("""{"account":"880011","symbol":"EURUSD"}""", request.body.readUtf8())
    }

    @Test
    fun partialCloseHistoryOfAPosition() {
        // This reply puts the record under obj rather than data and has no code, yet the test
        // expects closedHistoryLiveData to hold a ClosedHistoryBean read from it.
        ServerStandIn.answer("api/trade/position/closeHistory", """{"obj":{"closedVolume":"0.5","symbol":"XAUUSD"}}""")
        val model = CloseHistoryViewModel().apply { positionId = "p9"; openTime = "t0" }
        var failed = false
        model.tradeListCloseHistory { failed = true }
        val request = ServerStandIn.awaitRequest("position/closeHistory") { model.closedHistoryLiveData.value != null }
        assertEquals("0.5", (model.closedHistoryLiveData.value as cn.com.torrovo.data.trade.ClosedHistoryBean).closedVolume)
        // The Kotlin literal stands for backslash-quoted text in the raw body, so positionId p9 is
        // expected inside JSON that is itself sent as an escaped string.
        assertTrue(request.body.readUtf8().contains("\\\"positionId\\\":\\\"p9\\\""))
        assertEquals(false, failed)
    }

    @Test
    fun partialCloseHistoryReportsAFailedRequest() {
        // No reply is registered for closeHistory, and positionId and openTime stay unset; the
        // wait ends once the callback passed to tradeListCloseHistory has set failed.
        val model = CloseHistoryViewModel()
        var failed = false
        model.tradeListCloseHistory { failed = true }
        ServerStandIn.awaitRequest("position/closeHistory") { failed }
        assertTrue(failed)
    }

    @Test
    fun closePositionVolumeFollowsMinimumStepAndMaximum() {
        val model = ClosePositionViewModel().apply {
            data = ShareOrderData().apply { volume = "1.00"; profit = 50.0 }
            minVolume = "0.01"; stepVolume = "0.05"; maxVolume = "1.00"
        }
        // With minVolume 0.01, stepVolume 0.05 and maxVolume 1.00: 0.001 is raised to 0.01; 0.31
        // is rounded up to 0.35, the next multiple of 0.05 counted from zero, even though 0.31 is
        // 0.01 plus six steps; 0.3 already lies on a step and only gains a second decimal.
        assertEquals("0.01", model.calculateVolume("0.001"))
        assertEquals("0.35", model.calculateVolume("0.31"))
        assertEquals("0.30", model.calculateVolume("0.3"))
        assertEquals("0.40", model.volumeAdd("0.35"))
        assertEquals("1.00", model.volumeAdd("1.00"))
        assertEquals("0.98", model.volumeAdd("0.98")) // a step would pass the maximum
        // volumeSub returns its input unchanged when a step would go below the minimum, so 0.03
        // stays 0.03 rather than becoming 0.01.
        assertEquals("0.01", model.volumeSub("0.01"))
        assertEquals("0.03", model.volumeSub("0.03")) // a step would go below the minimum
        // The profit scales with the share of the position's volume being closed: 50.0 × 0.5 /
        // 1.00 = 25.00, shown with two decimals and a leading plus sign.
        assertEquals("+25.00", model.getProfit(model.data!!, "0.5"))
        // Once the position holds only 0.005, calculateVolume caps 0.5 at that volume and keeps
        // three decimals, even though 0.005 is below minVolume 0.01.
        model.data!!.volume = "0.005"
        assertEquals("0.005", model.calculateVolume("0.5"))
    }

    /** Floating profit is volume × contract size × direction × (close − open): a sell of 0.10 gold at 2320.00 gains 95.00 at an ask of 2310.50. */
    @Test
    fun floatingProfitOfASellGainsAsTheAskFalls() {
        UserSession.setCurrency("USD")
        val gold = ShareProductData().apply {
            symbol = "XAUUSD"; contractSize = "100"; bid = 2310.30f; ask = 2310.50f; marginCurrency = "USD"; profitCurrency = "USD"
        }
        // For this sell the ask, not the bid, is the close price; the bid 2310.30 would give 0.10
        // × 100 × (2320.00 − 2310.30) = 97.00, so the assertion also fixes which side is used. The
        // profit currency and the session currency are both USD, so no conversion is involved.
        assertEquals(95.0f, ShareMarketManager.calcProfit(gold, "2320.00", "0.10", "1"), 0.001f)
    }

    @Test
    fun priceAlertsDeleteTheSelectedAlertsAndEmptySymbols() {
        ServerStandIn.answer("product/getPriceWarn", """{"code":"200","data":[{"groupName":"FX","count":"2","list":[
            {"symbol":"EURUSD","list":[{"id":"1"},{"id":"2"}]},{"symbol":"GBPUSD","list":[{"id":"3"}]}]}]}""")
        ServerStandIn.answer("product/deletePriceWarn", """{"code":"200"}""")
        UserSession.setAccountId("880011")
        val model = PriceAlertsManageViewModel()
        model.getPriceWarn()
        ServerStandIn.awaitRequest("getPriceWarn") { model.priceAlertListLiveData.value != null }
        val group = model.priceAlertListLiveData.value!!.single()
        // This selects alert 2 under EURUSD and alert 3, the only alert under GBPUSD, so EURUSD
        // keeps one alert and GBPUSD is left with none.
        group.list!![0].list!![1].isSelect = true
        group.list!![1].list!![0].isSelect = true

        model.deletePriceWarn(0)
        // The test treats isEditLiveData turning false as the sign that the deletion reply was
        // handled; the ids are expected in list order, 2 then 3.
        val request = ServerStandIn.awaitRequest("deletePriceWarn") { model.isEditLiveData.value == false }
        assertTrue(request.body.readUtf8().contains("\"ids\":[\"2\",\"3\"]"))
        // Before the deletion the group's count was 2 with three alerts, so the count tracks
        // symbols that still hold alerts, not the alerts themselves.
        val left = model.priceAlertListLiveData.value!!.single().list!!
        assertEquals(listOf("EURUSD"), left.map { it.symbol })
        assertEquals(listOf("1"), left.single().list!!.map { it.id })
        assertEquals("1", model.priceAlertListLiveData.value!!.single().count) // the emptied GBPUSD no longer counts
    }

    /** Trade settings open from the Trade tab's title; the close confirmation switch is saved only when the server accepts. */
    @Test
    fun tradeSettingsFromTheTradeTabSaveTheCloseConfirmationOnlyWhenTheServerAccepts() {
        UserSession.setToken("tk")
        // A stored state of "0" is expected to show the switch checked, and unchecking it saves
        // "1", so the switch and the state are inverse.
        UserSession.setFastCloseState("0")
        ServerStandIn.answer("setting/saveUserSetItem", """{"code":"200"}""")
        val screens = mutableListOf<ActivityController<*>>()
        try {
            val trade = openTradeTab(screens)
            find(trade.requireView(), TradeTitleView::class.java)!!.findViewById<View>(R.id.f).performClick()
            // Robolectric records the started intent instead of launching the activity, so the
            // settings screen is built from that intent by hand.
            val intent = shadowOf(trade.requireActivity()).nextStartedActivity
            assertEquals(TradeSettingActivity::class.java.name, intent?.component?.className)
            val settings = Robolectric.buildActivity(TradeSettingActivity::class.java, intent).setup().also { screens.add(it) }.get()
            val fastClose = settings.findViewById<SwitchButton>(R.id.sbFastClose)
            assertTrue(fastClose.isChecked)
            fastClose.performClick()
            val request = ServerStandIn.awaitRequest("saveUserSetItem") { !fastClose.isChecked && UserSession.getFastCloseState() == "1" }
            // The value is expected as the JSON number 1, while UserSession keeps the string "1".
            assertTrue(request.body.readUtf8().let { it.contains("\"code\":\"us0003\"") && it.contains("\"value\":1") })
            assertEquals("1", UserSession.getFastCloseState())

            // The second answer for the same path is expected to take over; with code 500,
            // switching back must leave the saved state at "1".
            ServerStandIn.answer("setting/saveUserSetItem", """{"code":"500","msg":"no"}""")
            fastClose.performClick()
            ServerStandIn.awaitRequest("saveUserSetItem")
            assertEquals("1", UserSession.getFastCloseState())
        } finally {
            screens.forEach { it.pause().stop().destroy() }
        }
    }

    /** The account guide's scrolling text, handed the same list again, still shows its first text and leaves the list as it was. */
    @Test
    fun scrollingTextHandedTheSameListAgainKeepsItsTexts() {
        val screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
        try {
            val scroll = ScrollTextView(screen.get())
            val texts = arrayListOf("A", "B")
            // The same ArrayList object is passed both times rather than an equal copy, which is
            // why texts itself is checked afterwards.
            scroll.setList(texts)
            scroll.setList(texts)
            scroll.startScrolling()
            assertEquals("A", scroll.getTextView().text.toString())
            assertEquals(listOf("A", "B"), texts)
        } finally {
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun takeProfitStopLossUpdateSendsZeroForAnEmptyLevelAndReportsAnExpiredToken() {
        ServerStandIn.answer("api/trade/position/update", """{"code":"200","msg":"done"}""")
        // Only tpParam is set; the unset stop loss is expected in the body as "0", and orderId 77
        // is sent as positionId.
        val model = TakeProfitStopLossViewModel().apply {
            orderBean = ShareOrderData().apply { orderId = "77" }
            tpParam = "1.2345"
        }
        model.tradeOrdersUpdate()
        val request = ServerStandIn.awaitRequest("position/update") { model.dealSuccessLiveData.value != null }
        val body = request.body.readUtf8()
        assertTrue(body.contains("\"positionId\":\"77\"") && body.contains("\"sl\":\"0\"") && body.contains("\"tp\":\"1.2345\""))

        // A reply with code 400503 is expected to put its msg into tokenErrorLiveData.
        ServerStandIn.answer("api/trade/position/update", """{"code":"400503","msg":"token expired"}""")
        model.tradeOrdersUpdate()
        ServerStandIn.awaitRequest("position/update") { model.tokenErrorLiveData.value != null }
        assertEquals("token expired", model.tokenErrorLiveData.value)
    }

    /** On the start's phone screen: the order's details fill the default (small) screen, leaving the list none. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-hdpi")
    fun closeByOffsetsTheOppositePositionPickedInTheList() {
        ServerStandIn.answer("api/trade/position/hedgeClose", """{"code":"200","msg":"Closed"}""")
        UserSession.setAccountType("1")
        // m1 (EURUSD, type 0) is the position being closed. h1 and h2 are EURUSD with type 1, and
        // x1 has type 1 but is XAUUSD, so only h1 and h2 are expected in the list; picking row 1
        // pairs m1 with h2.
        ShareMarketManager.getOrderList().addAll(listOf(Triple("m1", "EURUSD", "0"), Triple("h1", "EURUSD", "1"), Triple("x1", "XAUUSD", "1"),
            Triple("h2", "EURUSD", "1")).map { (id, product, type) -> ShareOrderData().apply { orderId = id; symbol = product; orderType = type } })
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), CloseByOrderActivity::class.java).putExtra("param_order_number", "m1")
            val activity = Robolectric.buildActivity(CloseByOrderActivity::class.java, intent).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            assertEquals(listOf("#h1", "#h2"), (0..1).map { row(list, it).findViewById<TextView>(R.id.tvOrderId).text.toString() })
            click(row(list, 1))
            click(activity.findViewById(R.id.tvCloseBy))
            val request = ServerStandIn.awaitRequest("position/hedgeClose") { activity.isFinishing }
            val body = request.body.readUtf8()
            assertTrue(body, body.contains("\"positionId\":\"m1\"") && body.contains("\"hedgePositionId\":\"h2\""))
            assertEquals("Closed", ShadowToast.getTextOfLatestToast())
        } finally {
            ShareMarketManager.getOrderList().clear()
        }
    }

    @Test
    fun symbolSearchShowsTheHotSymbolsThenWhatMatchesTheTypedText() {
        ServerStandIn.answer("hotProd/list", """{"code":"200","data":[{"Def":["XAUUSD"]}]}""")
        UserSession.setToken("tk")
        ShareMarketManager.getProductList().addAll(listOf("EURUSD", "GBPUSD", "XAUUSD").map { ShareProductData().apply { symbol = it; enable = "2" } })
        try {
            val activity = Robolectric.buildActivity(SearchProductActivity::class.java).setup().get()
            val hot = activity.findViewById<RecyclerView>(R.id.hotRecycler)
            val request = ServerStandIn.awaitRequest("hotProd/list") { hot.adapter?.itemCount == 1 }
            assertTrue(request.body.readUtf8().contains("\"token\":\"tk\""))
            assertTrue(textShown(row(hot, 0), "XAUUSD"))

            // The lowercase "gbp" is expected to match only GBPUSD, so the matching ignores case,
            // while EURUSD and XAUUSD drop out.
            activity.findViewById<EditText>(R.id.searchInput).setText("gbp")
            val found = activity.findViewById<RecyclerView>(R.id.searchResultRecycler)
            assertEquals(1, found.adapter?.itemCount)
            assertTrue(textShown(row(found, 0), "GBPUSD"))
        } finally {
            ShareMarketManager.getProductList().clear()
        }
    }
}
