/*
 * Drives order and position screens under Robolectric. ServerStandIn answers each HTTP path, and
 * WsManager.dispatchMessage feeds socket messages straight into the app. Each test first registers
 * its canned answers. It then builds a screen, either a bare FragmentActivity hosting a fragment
 * or a real activity built from a recorded intent, acts through clicks, and reads the request that
 * awaitRequest hands back. UserSession, AccountSessionManager and the ShareMarketManager lists
 * outlive each test, so setUp seeds the session and tearDown destroys every controller in screens
 * and empties those lists.
 */
package cn.com.torrovo

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.trade.fragment.kchart.KLinePendingOrderFragment
import cn.com.torrovo.trade.model.KLineViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import unnamed.ShareMarketManager
import unnamed.AccountSessionManager
import unnamed.UserSession
import unnamed.WsManager
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.com.torrovo.trade.activity.TradesPositionDetailActivity
import cn.com.torrovo.trade.fragment.order.OpenTradesFragment
import cn.com.torrovo.ui.order.OrderThemeFragment
import java.time.Duration
import org.json.JSONObject
import cn.com.torrovo.trade.fragment.order.PendingOrderFragment
import cn.com.torrovo.trade.activity.ModifiedCloseConfigurationActivity
import cn.com.torrovo.trade.activity.ModifiedCloseConfigurationEndActivity
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.dialog.BottomReverseOrderDialog
import cn.com.torrovo.trade.dialog.BottomClosePositionDialogMain
import android.view.View
import android.widget.EditText
import org.json.JSONArray

/** Order and position jobs, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * Seeds the session before each test; the cancel test checks that account 880011 reaches the
     * request body.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setAccountNo("880011")
        UserSession.setToken("tk")
        AccountSessionManager.getInstance().clear() // its timer went with the last test's looper
    }

    /**
     * Each controller built here goes in this list: directly, through host, or by passing the list
     * to openTradeTab, so that tearDown can destroy it.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** The quote store and the refresh timer are shared by every test in this process. */
    @After
    fun tearDown() {
        // A screen left alive would go on observing shared data (and showing its loading dialog) in later tests.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Empties the account manager and the four market lists, since several tests put positions
        // and products straight into these shared singletons.
        AccountSessionManager.getInstance().clear()
        ShareMarketManager.getProductGroups().clear()
        ShareMarketManager.getProductList().clear()
        ShareMarketManager.getOrderList().clear()
        ShareMarketManager.getTempList().clear()
    }

    /** The k-line page's pending orders list this symbol's orders; cancel asks, then tells the server. */
    @Test
    fun klinePendingOrdersListTheSymbolAndCancelAfterConfirming() {
        // Two pending orders in different symbols; with the view model's symbol set to EURUSD,
        // only order 11 should reach the list.
        ServerStandIn.answer("api/trade/order/getList", """{"code":"200","data":[
            {"orderId":"11","symbol":"EURUSD","orderType":"2","volume":"0.10","openPrice":"1.1000"},
            {"orderId":"12","symbol":"XAUUSD","orderType":"3","volume":"0.20","openPrice":"2000"}]}""")
        ServerStandIn.answer("api/trade/order/cancel", """{"code":"200","msg":"Cancelled"}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        // Set on the activity-scoped KLineViewModel before the fragment is committed, so the
        // symbol is in place before the list is first requested.
        ViewModelProvider(activity)[KLineViewModel::class.java].symbol = "EURUSD"
        val fragment = KLinePendingOrderFragment.newInstance()
        // commitNow attaches the fragment synchronously, so requireView() does not throw right
        // after it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the getList request and for exactly one row, which shows that XAUUSD's order
        // 12 was filtered out.
        ServerStandIn.awaitRequest("order/getList") { list.adapter?.itemCount == 1 }
        // The list has no size until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for rows never bound.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("#11", row.findViewById<TextView>(R.id.tvOrderId).text.toString())

        // Cancel first shows a confirmation; idling the main looper lets it appear before its
        // tvEnd button is looked up from the activity's decor view.
        row.findViewById<TextView>(R.id.tvCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.window.decorView.findViewById<TextView>(R.id.tvEnd).performClick()
        // The cancel request must carry the tapped order's id and the session's account.
        val cancel = ServerStandIn.awaitRequest("order/cancel")
        val body = cancel.body.readUtf8()
        assertTrue(body, body.contains("\"orderId\":\"11\"") && body.contains("\"account\":\"880011\""))
    }

    /** Pending orders placed and cancelled over the socket join and leave the k-line page's list at once. */
    @Test
    fun klinePendingOrdersFollowTheSocket() {
        // Starts from an empty list, so every row counted later came from a socket message.
        ServerStandIn.answer("api/trade/order/getList", """{"code":"200","data":[]}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        ViewModelProvider(activity)[KLineViewModel::class.java].symbol = "EURUSD"
        val fragment = KLinePendingOrderFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for any published list; an empty answer still yields a non-null value, which
        // itemCount alone could not tell apart from nothing loaded.
        ServerStandIn.awaitRequest("order/getList") { fragment.viewModel.pendingOrderListLiveData.value != null }
        assertEquals(0, list.adapter?.itemCount)

        // The order is in the page's symbol, EURUSD; its JSON is sent as a string inside data.
        val placed = JSONObject().put("orderId", "21").put("symbol", "EURUSD").put("orderType", "2").put("volume", "0.10").put("openPrice", "1.0900")
        // dispatchMessage is called with a null socket, and the looper is idled so any posted list
        // update runs before the asserts.
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "2003").put("data", placed.toString()).toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("21"), fragment.viewModel.orderList.map { it.orderId })
        assertEquals(1, list.adapter?.itemCount)

        // This message carries only the orderId; the row for 21 must go, leaving zero rows.
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "2004").put("data", JSONObject().put("orderId", "21").toString()).toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter?.itemCount)
    }

    /** The Trade tab's pending orders list every symbol's orders; "hide others" keeps only the chosen symbol's. */
    @Test
    fun tradeTabPendingOrdersHideOtherSymbolsOnRequest() {
        // Two orders in different symbols; the Trade tab applies no symbol filter, so both show.
        ServerStandIn.answer("api/trade/order/getList", """{"code":"200","data":[
            {"orderId":"11","symbol":"EURUSD","orderType":"2","volume":"0.10","openPrice":"1.1000"},
            {"orderId":"12","symbol":"XAUUSD","orderType":"3","volume":"0.20","openPrice":"2000"}]}""")
        // XAUUSD is the chosen symbol, so after the tap only order 12 should remain.
        val pending = PendingOrderFragment.newInstance("XAUUSD")
        host(pending)
        val list = pending.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("order/getList") { list.adapter?.itemCount == 2 }
        assertEquals(2, list.adapter?.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the switch ignores taps in the first half second
        pending.requireView().findViewById<TextView>(R.id.hideOthersText).performClick()
        // No idle follows the click, so the filter must already show in orderList and the adapter
        // when the click returns.
        assertEquals(listOf("12"), pending.viewModel.orderList.map { it.orderId })
        assertEquals(1, list.adapter?.itemCount)
    }

    /** A position opened over the socket shows in the Trade tab; a tap opens its detail, which closes once the position is gone. */
    @Test
    fun tradeTabListsOpenPositionsAndOpensTheirDetail() {
        // Emptied first, so the single position is the one sent over the socket.
        ShareMarketManager.getOrderList().clear()
        val opened = JSONObject().put("orderId", "501").put("symbol", "XAUUSD").put("orderType", "0")
            .put("volume", "0.10").put("openPrice", "2000.00")
        // Dispatched before the tab exists, so the list must show a position that arrived earlier.
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "2001").put("data", opened.toString()).toString())
        val theme = OrderThemeFragment()
        val activity = host(theme)
        // The positions list is a child fragment of OrderThemeFragment; single() fails unless
        // exactly one OpenTradesFragment is present.
        val positions = theme.childFragmentManager.fragments.filterIsInstance<OpenTradesFragment>().single()
        val list = positions.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter?.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Robolectric records the started intent rather than launching it, so the detail screen is
        // built from that intent by hand.
        val detailIntent = shadowOf(activity).nextStartedActivity
        assertEquals(TradesPositionDetailActivity::class.java.name, detailIntent.component?.className)

        val detail = Robolectric.buildActivity(TradesPositionDetailActivity::class.java, detailIntent).setup().also { screens.add(it) }.get()
        assertEquals("XAUUSD", detail.findViewById<TextView>(R.id.tvSymbol).text.toString())
        assertTrue(!detail.isFinishing)

        // With the position gone from the shared list, a second detail screen built from a copy of
        // the same intent finishes during setup.
        ShareMarketManager.getOrderList().clear()
        val gone = Robolectric.buildActivity(TradesPositionDetailActivity::class.java, Intent(detailIntent)).setup().also { screens.add(it) }.get()
        assertTrue(gone.isFinishing)
    }

    /**
     * The Trade tab's close sheet shows a buy of 0.50 EURUSD at 1.07800 at +155.00 USD once the bid is 1.08110,
     * and the entry price's currency; 0.20 lots and confirm send the partial close, and the positions reload.
     */
    @Test
    fun closeSheetFromTheTradeTabSendsThePartialCloseAndReloadsThePositions() {
        UserSession.setAccountType("2")
        UserSession.setCurrency("USD")
        marketWithEurUsd()
        // A 0.50-lot EURUSD position opened at 1.07800; its id 501 must come back in the close
        // request as positionId.
        ShareMarketManager.getOrderList().add(ShareOrderData().apply {
            orderId = "501"; symbol = "EURUSD"; orderType = "0"; volume = "0.50"; openPrice = "1.07800"; digits = 5
        })
        ServerStandIn.answer("api/trade/position/close", """{"code":"200","msg":"Closed"}""")
        val trade = openTradeTab(screens)
        val main = trade.requireActivity()
        // Bid 1.08110 is 0.00310 above the entry; the expected +155.00 equals 0.00310 × 0.50 ×
        // 100000.
        val market = JSONArray().put(JSONObject().put("s", "EURUSD").put("b", "1.08110").put("a", "1.08120"))
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "0")
            .put("data", JSONObject().put("st", "1").put("market", market.toString()).toString()).toString())
        // Waits until the stored position has a priceCurrency after the tick, so the sheet opens
        // with a filled profit.
        waitFor { ShareMarketManager.getOrderList().single().priceCurrency }
        val positions = trade.childFragmentManager.fragments.filterIsInstance<OpenTradesFragment>().single()
        val list = positions.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The sheet opens from the row's tvClose button, not from a tap on the row itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvClose).performClick()

        val sheet = waitFor { find(main.window.decorView, BottomClosePositionDialogMain::class.java) }
        val profit = waitFor { sheet.findViewById<TextView>(R.id.tvProfit).takeIf { it.text.isNotEmpty() } }
        assertEquals("+155.00 USD", profit.text.toString())
        assertTrue(sheet.findViewById<TextView>(R.id.tvEntryPriceTitle).text.endsWith("(USD)"))
        // Closes 0.20 of the 0.50 lots, a partial close; the body must carry volume 0.20,
        // positionId 501 and the symbol.
        sheet.findViewById<EditText>(R.id.etVolume).setText("0.20")
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        val body = ServerStandIn.awaitRequest("position/close").body.readUtf8()
        assertTrue(body, body.contains("\"positionId\":\"501\"") && body.contains("\"volume\":\"0.20\"") && body.contains("\"symbol\":\"EURUSD\""))
        // After the close, the positions are requested again from trade/list/order/v2, and by then
        // the sheet must be dismissed.
        ServerStandIn.awaitRequest("trade/list/order/v2")
        assertTrue(!sheet.isShow)
    }

    /** A tick prices the positions after one in a symbol that the account does not list, and the floating total sums them. */
    @Test
    fun aTickPricesThePositionsAfterOneInAnUnlistedSymbol() {
        UserSession.setAccountType("2")
        UserSession.setCurrency("USD")
        marketWithEurUsd()
        // Kept in this order on purpose: US30 has no quote and comes before EURUSD.
        ShareMarketManager.getOrderList().addAll(listOf(
            ShareOrderData().apply { orderId = "701"; symbol = "US30"; orderType = "0"; volume = "1.00"; openPrice = "39000" },
            ShareOrderData().apply { orderId = "702"; symbol = "EURUSD"; orderType = "0"; volume = "0.50"; openPrice = "1.07800" }))
        // Only EURUSD is quoted. The expected total of 155.0 is EURUSD's 0.00310 × 0.50 × 100000
        // alone, so US30 must add nothing and must not stop EURUSD from being priced.
        val market = JSONArray().put(JSONObject().put("s", "EURUSD").put("b", "1.08110").put("a", "1.08120"))
        WsManager.dispatchMessage(null, JSONObject().put("messageType", "0")
            .put("data", JSONObject().put("st", "1").put("market", market.toString()).toString()).toString())
        assertEquals(155.0, ShareMarketManager.getAccountInfo().profit, 0.001)
    }

    /** Before the product list holds the position's symbol, its close sheet still takes 0.20 lots on confirm. */
    @Test
    fun closeSheetTakesAPartialVolumeBeforeTheProductListHoldsTheSymbol() {
        UserSession.setAccountType("2")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        var closed: String? = null
        // No openPrice and no product entry; the sheet must still accept a volume below the 0.50
        // held.
        val order = ShareOrderData().apply { orderId = "501"; symbol = "EURUSD"; orderType = "0"; volume = "0.50" }
        // closed stays null unless the success callback fires; it records the close volume the
        // sheet reports.
        BottomClosePositionDialogMain.DialogBuilder(activity).withOrder(order).withCloseSuccess { closed = it.closeVolume }.build().showDialog()
        // Half a second of virtual time lets the sheet finish showing before its fields are looked
        // up from the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        activity.window.decorView.findViewById<EditText>(R.id.etVolume).setText("0.20")
        click(activity.window.decorView.findViewById(R.id.btnConfirm))
        assertEquals("0.20", closed)
    }

    /** Reversing sends the position; the sheet closes only when both the close and the new open succeed. */
    @Test
    fun reversePositionClosesTheSheetOnlyWhenBothLegsSucceed() {
        ShareMarketManager.getOrderList().clear()
        ShareMarketManager.getOrderList().add(ShareOrderData().apply { orderId = "501"; symbol = "XAUUSD"; orderType = "0"; volume = "0.10" })
        UserSession.setAccountType("1")
        UserSession.setAccountId("880011")
        // First answer: the close leg succeeds but the open leg does not, so the sheet must stay
        // shown.
        ServerStandIn.answer("api/trade/position/reverseOpen", """{"code":"200","data":{"closeOrderStatus":true,"openOrderStatus":false}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        // build() returns the base type; the cast exposes mViewModel for the wait condition.
        val sheet = BottomReverseOrderDialog.BottomReverseOrderDialogBuilder(activity).setOrderId("501").build() as BottomReverseOrderDialog
        sheet.showDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("#501", activity.window.decorView.findViewById<TextView>(R.id.tvOrderId).text.toString())

        activity.window.decorView.findViewById<TextView>(R.id.tvNext).performClick()
        // Waiting on the view model's live data ensures the answer was handled before isShow is
        // checked.
        val half = ServerStandIn.awaitRequest("position/reverseOpen") { sheet.mViewModel.tradePositionReverseOpenPositionLiveData.value != null }
        val body = half.body.readUtf8()
        assertTrue(body, body.contains("\"positionId\":\"501\"") && body.contains("\"account\":\"880011\""))
        assertTrue(sheet.isShow)

        // The answer is replaced before the second tap; with both statuses true, the sheet
        // dismisses.
        ServerStandIn.answer("api/trade/position/reverseOpen", """{"code":"200","data":{"closeOrderStatus":true,"openOrderStatus":true}}""")
        activity.window.decorView.findViewById<TextView>(R.id.tvNext).performClick()
        ServerStandIn.awaitRequest("position/reverseOpen") { !sheet.isShow }
        assertTrue(!sheet.isShow)
    }

    /** Batch close keeps the symbol's buy positions in profit, then closes them in one request. */
    @Test
    fun batchCloseListsTheFilteredPositionsAndClosesThemTogether() {
        ShareMarketManager.getOrderList().clear()
        // Only 601 is EURUSD with orderType 0 and a positive profit; 602 differs in orderType, 603
        // is at a loss, and 604 is XAUUSD.
        ShareMarketManager.getOrderList().addAll(listOf(
            ShareOrderData().apply { orderId = "601"; symbol = "EURUSD"; orderType = "0"; profit = 12.0 },
            ShareOrderData().apply { orderId = "602"; symbol = "EURUSD"; orderType = "1"; profit = 3.0 },
            ShareOrderData().apply { orderId = "603"; symbol = "EURUSD"; orderType = "0"; profit = -4.0 },
            ShareOrderData().apply { orderId = "604"; symbol = "XAUUSD"; orderType = "0"; profit = 20.0 }))
        UserSession.setAccountType("1")
        UserSession.setAccountId("880011")
        ServerStandIn.answer("api/trade/position/batchClose", """{"code":"200","msg":"ok"}""")
        // The first step receives its symbol through the param_product_name extra.
        val stepOne = Robolectric.buildActivity(ModifiedCloseConfigurationActivity::class.java,
            Intent().putExtra("param_product_name", "EURUSD")).setup().also { screens.add(it) }.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the screen ignores taps in its first half second
        val symbols = stepOne.findViewById<RecyclerView>(R.id.c)
        // Laid out tall enough for its rows to bind before the filters are tapped.
        symbols.measure(0, 0); symbols.layout(0, 0, 1000, 4000)
        for (filter in listOf(R.id.l, R.id.h)) { // buy orders, in profit
            stepOne.findViewById<android.view.View>(filter).performClick()
            // 600 ms of virtual time after each filter tap lets its posted work run before the
            // next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        stepOne.findViewById<TextView>(R.id.tvNext).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stepTwoIntent = shadowOf(stepOne).nextStartedActivity
        assertEquals(ModifiedCloseConfigurationEndActivity::class.java.name, stepTwoIntent?.component?.className)

        val stepTwo = Robolectric.buildActivity(ModifiedCloseConfigurationEndActivity::class.java, stepTwoIntent).setup().also { screens.add(it) }.get()
        // Only position 601 passes the filters into the second step.
        assertEquals(1, stepTwo.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        // closeButton asks for confirmation first; tvEnd on the decor view confirms.
        stepTwo.findViewById<TextView>(R.id.closeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        stepTwo.window.decorView.findViewById<TextView>(R.id.tvEnd).performClick()
        // Waits on isFinishing, since the batch close answer is what closes the second step.
        val close = ServerStandIn.awaitRequest("position/batchClose") { stepTwo.isFinishing }
        val body = close.body.readUtf8()
        // positionIds is a JSON array holding only 601.
        assertTrue(body, body.contains("\"positionIds\":[\"601\"]") && body.contains("\"account\":\"880011\""))
        assertTrue(stepTwo.isFinishing)
    }

    /**
     * Adds the fragment to a bare FragmentActivity that is recorded in screens; commitNow attaches
     * it at once. Half a second of virtual time then lets posted work run before the caller reads
     * views.
     */
    private fun host(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }
}
