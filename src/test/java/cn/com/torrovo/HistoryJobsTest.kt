/*
 * Drives the trade-history and funding-history screens under Robolectric and checks what they send
 * and show. Each test registers JSON replies on ServerStandIn for the API paths a screen calls. It
 * then builds the activity, or attaches the fragment to a bare host, and calls awaitRequest with a
 * UI condition so the returned request is read only after the screen has reacted. Assertions check
 * the request body or query for the fields the screen sent, and check the laid-out rows as text
 * through rowTexts. setUp runs before every test, so the account number it sets is the one the
 * body checks look for.
 */
package cn.com.torrovo

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.history.ui.HistoryActivity
import cn.com.torrovo.history.ui.HistoryFundingFragment
import cn.com.torrovo.history.ui.HistoryPositionDetailActivity
import cn.com.torrovo.history.ui.HistoryPositionFragment
import unnamed.FundingTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.UserSession

/** Trade history and funding history, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {

    @Before
    fun setUp() {
        // Started before the session is set and before any screen is built, because every screen
        // sends its first request while it is being set up.
        ServerStandIn.start()
        // The request-body check in the trade-history test expects this exact value under
        // "account".
        UserSession.setAccountNo("880011")
    }

    /** The rows of [list] as laid out, each row's texts joined. */
    private fun rowTexts(list: RecyclerView): List<String> {
        // Measuring at 0,0 and laying out in a fixed 1080 by 4000 box makes the RecyclerView bind
        // and attach rows. Without a layout pass childCount stays 0 and the result is an empty
        // list. Only rows that fit in the box are counted.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // Iterates attached child views, not adapter items, so a row is reported only if the
        // layout pass produced it.
        return (0 until list.childCount).map { i ->
            val texts = mutableListOf<String>()
            // Depth-first, so texts come in view-tree order. A row with two TextViews showing "A"
            // and "B" yields "A|B".
            fun walk(v: View) {
                if (v is TextView) texts += v.text.toString()
                if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
            }
            walk(list.getChildAt(i))
            // Joining into one string lets the tests use contains without knowing the row's
            // layout.
            texts.joinToString("|")
        }
    }

    @Test
    fun tradeHistoryListsClosedPositionsAndOpensTheirDetails() {
        // Answers the summary call. The test expects closePnl "12.5" to appear as "+12.5" and
        // netPnl "-3" to appear unchanged.
        ServerStandIn.answer("api/trade/orderStatistics", """{"code":"200","data":{"closePnl":"12.5","netPnl":"-3"}}""")
        // One closed position. Its positionId and lastCloseOrderId are the values the detail
        // intent must carry later.
        ServerStandIn.answer("api/trade/deal/getPositionList", """{"code":"200","data":[{"orderId":"501","positionId":"p7",
            "orderType":0,"symbol":"XAUUSD","baseSymbol":"XAUUSD","profit":"12.5","totalProfit":"-3","closeVolume":"0.1",
            "totalVolume":"0.1","openTime":"1700000000000","closeTime":"1700000500000","lastCloseOrderId":"c9"}]}""")
        // setup() takes the activity through create, start and resume, which triggers the list and
        // summary requests.
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        // The cast fails if the first page is not the position list.
        val fragment = activity.fragments[0] as HistoryPositionFragment
        // Safe calls because the fragment's view and adapter may not exist yet while the condition
        // is polled.
        val request = ServerStandIn.awaitRequest("deal/getPositionList") {
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1
        }
        assertTrue(request.body.readUtf8().contains("\"account\":\"880011\""))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // "#501" comes from orderId "501" in the reply.
        assertTrue(rowTexts(list).single().contains("#501"))
        val view = fragment.requireView()
        assertEquals("+12.5", view.findViewById<TextView>(R.id.tvClosingPnl).text.toString())
        assertEquals("-3", view.findViewById<TextView>(R.id.tvNetPnl).text.toString())
        // The row's closing-PnL label explains the figure in a sheet.
        click(list.getChildAt(0).findViewById(R.id.tvClosingPnlLabel))
        // The decor view is laid out first so the sheet opened by the label click has measured
        // text to search.
        assertTrue(textShown(layOut(activity.window.decorView), activity.getString(R.string.the_current_profit_excluding_other_charges)))

        // A row click starts the detail screen. Robolectric records the intent, and
        // nextStartedActivity takes it.
        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(HistoryPositionDetailActivity::class.java.name, detail.component?.className)
        assertEquals("p7", detail.getStringExtra("positionId"))
        assertEquals("c9", detail.getStringExtra("lastCloseOrderId"))
    }

    /** Every RecyclerView under [root]. */
    private fun listsUnder(root: View): List<RecyclerView> =
        listOfNotNull(root as? RecyclerView) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { listsUnder(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun positionDetailsShowTheSummaryAndCloseRowsAndExplainTheCloseReasons() {
        // One partial close of 0.05 out of 0.1, with one closeDetailsExtends entry. This gives two
        // adapter items: the summary row and one close row.
        ServerStandIn.answer("api/trade/deal/getDetail", """{"code":"200","data":{"positionId":"p7","orderType":1,
            "symbol":"XAUUSD","baseSymbol":"XAUUSD","partialClose":1,"closeVolume":"0.05","totalVolume":"0.1",
            "closedPnl":"-4.2","closedNetPnl":"-4.5","avgClosePrice":"2001.5","openTimeStr":"01/12/2026",
            "closeDetailsExtends":[{"closeTimeStr":"02/12/2026","closeVolume":"0.05","closePrice":"2001.5",
            "closedPnl":"-4.2","closeNetPnl":"-4.5","comment":"","reason":"Stop out","conditions":""}]}}""")
        val intent = Intent().putExtra("positionId", "p7").putExtra("lastCloseOrderId", "c9")
            .putExtra("openTime", "1700000000000").putExtra("closeTime", "1700000500000")
        val activity = Robolectric.buildActivity(HistoryPositionDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val request = ServerStandIn.awaitRequest("deal/getDetail") { list.adapter?.itemCount == 2 }
        val body = request.body.readUtf8()
        assertTrue(body.contains("\"positionId\":\"p7\"") && body.contains("\"lastCloseOrderId\":\"c9\""))
        val rows = rowTexts(list)
        // The summary row shows closed over total volume, so 0.05 and 0.1 become "0.05/0.1".
        assertTrue(rows[0].contains("XAUUSD") && rows[0].contains("0.05/0.1"))
        // The close row carries the entry's reason text.
        assertTrue(rows[1].contains("Stop out"))

        // Idling the main looper after the click lets the reason dialog's posted show run before
        // isShow is read.
        activity.findViewById<TextView>(R.id.tvLabel6).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.reasonDialog.isShow)
    }

    @Test
    fun fundingHistoryListsTheRecordsAndReloadsForTheTypeChosenInTheFilter() {
        // One deposit record. Its amount "100.00" is what the single row must contain.
        ServerStandIn.answer("api/trade/deal/getFundList", """{"code":"200","data":[{"dealId":"d1","fundTypeName":"Deposit",
            "amount":"100.00","createTimeStr":"01/12/2026 10:00:00"}]}""")
        // A plain AppCompatActivity serves as host. commitNow attaches the fragment synchronously,
        // so requireView works on the next line.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HistoryFundingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val first = ServerStandIn.awaitRequest("deal/getFundList") { list.adapter?.itemCount == 1 }
        // The first load asks for every type, so fundType is sent as an empty string.
        assertTrue(first.body.readUtf8().contains("\"fundType\":\"\""))
        assertTrue(rowTexts(list).single().contains("100.00"))

        // Tapping the type label opens a picker. Its list is found below by adapter class because
        // it lives outside the fragment's view.
        fragment.requireView().findViewById<View>(R.id.tvType).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single throws if no list, or more than one list, under the decor view uses
        // FundingTypeAdapter.
        val types = listsUnder(host.window.decorView).single { it.adapter is FundingTypeAdapter }
        // The picker list also needs a layout pass before getChildAt returns rows.
        types.measure(0, 0)
        types.layout(0, 0, 1080, 2000)
        // The second option is picked. The test expects it to send fundType "deposit" and to put
        // the deposit label on tvType.
        types.getChildAt(1).performClick()
        // With no condition, this takes the next getFundList request, which is the reload for the
        // chosen type.
        val chosen = ServerStandIn.awaitRequest("deal/getFundList")
        assertTrue(chosen.body.readUtf8().contains("\"fundType\":\"deposit\""))
        assertEquals(host.getString(R.string.deposit), fragment.requireView().findViewById<TextView>(R.id.tvType).text.toString())
    }

    @Test
    fun historyPagesShowTheConnectionHintWhenTheServerFails() {
        // No answers are registered in this test, and the assertions expect both pages to show
        // their failure state.
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val positions = activity.fragments[0] as HistoryPositionFragment
        // The condition only waits for the error view to be in the hierarchy. Its visibility is
        // checked separately.
        ServerStandIn.awaitRequest("deal/getPositionList") { positions.view?.findViewById<View>(R.id.mErrorView) != null }
        assertEquals(View.VISIBLE, positions.requireView().findViewById<View>(R.id.mErrorView).visibility)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val funding = HistoryFundingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, funding).commitNow()
        val hint = funding.requireView().findViewById<TextView>(R.id.tvEmpty)
        // The funding page uses its empty-text view as the connection hint, so the wait is on that
        // view becoming visible.
        ServerStandIn.awaitRequest("deal/getFundList") { hint.visibility == View.VISIBLE }
        assertEquals(host.getString(R.string.slow_or_no_internet_connection), hint.text.toString())
    }

    /** A list answer with an error status and no rows shows the error view, not an empty history. */
    @Test
    fun tradeHistoryShowsTheErrorViewWhenTheServerRefusesTheList() {
        // The reply has an error code and no data field, and the list page must treat this as a
        // failure rather than an empty list.
        ServerStandIn.answer("api/trade/deal/getPositionList", """{"code":"500","msg":"busy"}""")
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val positions = activity.fragments[0] as HistoryPositionFragment
        ServerStandIn.awaitRequest("deal/getPositionList") { positions.view?.findViewById<View>(R.id.mErrorView) != null }
        assertEquals(View.VISIBLE, positions.requireView().findViewById<View>(R.id.mErrorView).visibility)
    }

    @Test
    fun tradeHistoryAsksForTheRangeChosenInTheTimeFilter() {
        // Zero figures and an empty list keep the page quiet, so only the filter's reload matters.
        ServerStandIn.answer("api/trade/orderStatistics", """{"code":"200","data":{"closePnl":"0","netPnl":"0"}}""")
        ServerStandIn.answer("api/trade/deal/getPositionList", """{"code":"200","data":[]}""")
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val fragment = activity.fragments[0] as HistoryPositionFragment
        ServerStandIn.awaitRequest("deal/getPositionList")
        ServerStandIn.awaitRequest("deal/getPositionList") // again as the page comes to the front

        // The time filter ignores a tap within half a second of the clock's start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        fragment.requireView().findViewById<View>(R.id.timeSelectView).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The option is found from the decor view because the time picker is shown outside the
        // fragment.
        val oneMonth = activity.window.decorView.findViewById<View>(R.id.g)
        var dialog = oneMonth.parent as View
        // Climbs from the option until an ancestor holds R.id.b, the confirm button. If no
        // ancestor holds it, the cast fails at the root.
        while (dialog.findViewById<View>(R.id.b) == null) dialog = dialog.parent as View
        oneMonth.performClick()
        dialog.findViewById<View>(R.id.b).performClick()

        val request = ServerStandIn.awaitRequest("deal/getPositionList")
        // The expected start is the run date minus one calendar month, so the check follows the
        // day the test runs.
        val start = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1) }
        // Locale.US keeps ASCII digits in the formatted date whatever the default locale.
        val startDay = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(start.time)
        val label = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(start.time)
        // The range starts at midnight of that day, for example "yyyy-MM-dd 00:00:00".
        assertTrue(request.body.readUtf8().contains("\"startTime\":\"$startDay 00:00:00\""))
        // The filter label shows the same start date in day/month/year form.
        assertTrue(fragment.requireView().findViewById<TextView>(R.id.tvTimeFilter).text.startsWith(label))
    }

    /** A copied position's details open its close history, which shows the closed and left volumes and each partial close. */
    @Test
    fun copiedPositionCloseHistoryShowsTheVolumesAndEachPartialClose() {
        // The token and account type are set before the screens are built, because the
        // close-history call and the copy-trading screens are chosen from the session.
        UserSession.setToken("tk")
        UserSession.setAccountType("5")
        // This path has no "api/" prefix. The reply gives 0.2 closed and 0.3 remaining, plus one
        // partial close.
        ServerStandIn.answer("trade/list/closeHistory", """{"code":"200","data":{"baseSymbol":"XAUUSD","closedVolume":"0.2","remainedVolume":"0.3",
            "partCloseList":[{"closeTime":"02/01/2026 10:00","closePnl":"15.5","closedVolume":"0.2","tradeDealId":"d-7"}]}}""")
        // Gson builds the strategy whose position o1 the details screen is opened for, with
        // portfolio pf-1.
        val strategy = com.google.gson.Gson().fromJson("""{"strategyId":"s1","portfolioId":"pf-1","positions":[{"orderId":"o1","volume":"0.5","symbol":"XAUUSD"}]}""",
            cn.com.torrovo.data.init.StShareStrategyData::class.java)
        // The follow list is shared across tests, so the entry is added here and removed in
        // finally even if an assertion fails.
        unnamed.ShareMarketManager.getFollowStrategyList().add(strategy)
        try {
            val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.trade.activity.StStrategyPositionDetailsActivity::class.java)
                .putExtra("param_strategy_id", "s1").putExtra("param_order_number", "o1")
            val details = Robolectric.buildActivity(cn.com.torrovo.trade.activity.StStrategyPositionDetailsActivity::class.java, intent).setup().get()
            // The details screen's button starts close history. waitFor returns the started
            // intent, which is then used to build that activity.
            click(details.findViewById(R.id.closeHistoryButton))
            val history = Robolectric.buildActivity(cn.com.torrovo.trade.activity.CloseHistoryActivity::class.java,
                waitFor { shadowOf(details).nextStartedActivity }).setup().get()
            // The wait lasts until the partial close's time text is shown in the laid-out window.
            val request = ServerStandIn.awaitRequest("list/closeHistory") { textShown(layOut(history.window.decorView), "02/01/2026 10:00") }
            // The ids go as query parameters, not in a body: positionId takes the orderId o1 and
            // portfolioId takes pf-1.
            assertEquals(listOf("o1", "pf-1"), listOf("positionId", "portfolioId").map { request.requestUrl!!.queryParameter(it) })
            val lots = history.getString(R.string.lots)
            // Both volumes are shown with the lots unit, for example "0.2 " followed by the lots
            // string.
            assertTrue(textShown(history.window.decorView, "0.2 $lots") && textShown(history.window.decorView, "0.3 $lots"))
        } finally {
            // Removes the same instance that was added, leaving the shared list as it was before
            // the test.
            unnamed.ShareMarketManager.getFollowStrategyList().remove(strategy)
        }
    }
}
