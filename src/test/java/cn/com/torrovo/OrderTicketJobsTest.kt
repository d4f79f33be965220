package cn.com.torrovo

import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.enums.EnumInitStep
import cn.com.torrovo.trade.dialog.OrderConfirmDialog
import cn.com.torrovo.trade.view.OpenOrderView
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountState
import unnamed.ShareMarketManager
import unnamed.UserSession
import unnamed.WsManager

/** The order ticket on the Trade tab, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderTicketJobsTest {
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.clear()
        SpManager.setUserDataCollectAgree(true)
    }

    /** The shell leaves the event bus, and the quote store and sticky events are shared by every test in this process. */
    @After
    fun tearDown() {
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        EventBus.getDefault().removeAllStickyEvents()
        clearMarket()
    }

    /** Buy from the chart opens a new main screen with EURUSD's buy ticket on the Trade tab; a typed volume, buy and confirm send the open-position request. */
    @Test
    fun ticketBuysTheTypedVolumeAfterConfirming() {
        ServerStandIn.answer("api/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        buyFromTheTicket(freeMargin = 100000.0)

        val open = ServerStandIn.awaitRequest("position/open").body.readUtf8()
        assertTrue(open, open.contains("\"symbol\":\"EURUSD\"") && open.contains("\"volume\":\"0.10\"") && open.contains("\"cmd\":\"0\""))
    }

    /** An order whose margin exceeds the free margin is rejected on the ticket, with the way to deposit. */
    @Test
    fun ticketRejectsAnOrderBeyondTheFreeMargin() {
        val main = buyFromTheTicket(freeMargin = 0.05)

        val rejected = waitFor { find(main.window.decorView, CenterActionDialog::class.java) }
        assertEquals(main.getString(R.string.order_rejected), rejected.title.toString())
    }

    /** A volume below the product's minimum is refused on the ticket with that minimum. */
    @Test
    fun ticketRefusesAVolumeBelowTheMinimum() {
        marketWithEurUsd().minVolume = "0.10"
        ShareMarketManager.getAccountInfo().freeMargin = 100000.0
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        idle()
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        ticket.etVolume.setText("0.05")
        ticket.mBinding.tvSubmit.performClick()
        waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().orEmpty().startsWith(main.getString(R.string.min_lots_per_order)))
    }

    /** A volume pasted with too many whole and decimal digits keeps its first five whole digits and two decimals. */
    @Test
    fun ticketTrimsAPastedVolumeToFiveWholeDigitsAndTwoDecimals() {
        marketWithEurUsd()
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        idle()
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        ticket.etVolume.setText("1234567.1234")
        assertEquals("12345.12", ticket.etVolume.text.toString())
    }

    /** A buy limit placed at the price the ticket proposes is sent as a pending order, and the Trade tab turns to the pending orders. */
    @Test
    fun pendingOrderIsSentAndTheTradeTabShowsThePendingOrders() {
        ServerStandIn.answer("api/trade/order/pending", """{"code":"200","msg":"Order placed"}""")
        marketWithEurUsd()
        ShareMarketManager.getAccountInfo().freeMargin = 100000.0
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        idle()
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        ticket.mBinding.clTradeType.performClick()
        idle()
        val types = find(waitFor { find(main.window.decorView, BottomListDialog::class.java) }, RecyclerView::class.java)!!
        types.measure(0, 0); types.layout(0, 0, 1000, 1000)
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // limit
        idle()
        layOut(main.window.decorView) // the picked type shows beside its title, not over it
        assertTrue(ticket.mBinding.tvOrderTypeTitle.right <= ticket.mBinding.tvTradeType.left)
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }.findViewById<View>(R.id.tvConfirm).performClick()

        val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
        val pages = shell.childFragmentManager.findFragmentByTag("fragment2")!!.requireView().findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(0, pages.currentItem)
        val body = ServerStandIn.awaitRequest("order/pending") { pages.currentItem == 1 }.body.readUtf8()
        assertTrue(body, body.contains("\"symbol\":\"EURUSD\"") && body.contains("\"volume\":\"0.10\"") && body.contains("\"cmd\":\"2\""))
        assertEquals(1, pages.currentItem)
    }

    /** On the Trade tab itself, the ticket with no product takes the first tradable one once the products load, and sends its order. */
    @Test
    fun tradeTabTicketTakesTheFirstTradableProductOnceTheProductsLoad() {
        UserSession.setAccountNo("880011")
        UserSession.setToken("tk")
        ServerStandIn.answer("api/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        val main = openTradeTab(screens).requireActivity()
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        val products = """[{"groupName":"Forex","symbolList":[{"symbol":"USDTRY","digits":3,"enable":"1"},
            {"symbol":"EURUSD","baseSymbol":"EURUSD","digits":5,"enable":"2","bid":1.10012,"ask":1.10025,"contractSize":"100000"}]}]"""
        ServerStandIn.answer("trade/product/list/v2/zip", JSONObject().put("code", "200")
            .put("data", JSONObject().put("productList", JSONArray(products)).toString()).toString())
        WsManager.dispatchMessage(null, """{"messageType":"1000","key":"k1"}""")
        ServerStandIn.awaitRequest("product/list/v2/zip") { ticket.findViewById<TextView>(R.id.e).text.toString() == "1.10025" }
        ShareMarketManager.getAccountInfo().freeMargin = 100000.0
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }.findViewById<View>(R.id.tvConfirm).performClick()
        val body = ServerStandIn.awaitRequest("position/open").body.readUtf8()
        assertTrue(body, body.contains("\"symbol\":\"EURUSD\"") && body.contains("\"volume\":\"0.10\""))
    }

    /** The ticket's max open follows the account's figures that arrive after it opened (the pages' refresh ticks). */
    @Test
    fun ticketMaxOpenFollowsTheAccountsFiguresArrivingAfterItOpened() {
        marketWithEurUsd()
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        val maxOpen = main.findViewById<TextView>(R.id.tvMaxOpen)
        val none = maxOpen.text.toString()
        ShareMarketManager.getAccountInfo().freeMargin = 9000.0
        waitFor { maxOpen.text.toString().takeIf { it != none } }
        assertEquals(main.getString(R.string.max_open) + " 0.08 Lots", maxOpen.text.toString())
    }

    /** The confirmation gives the margin in the account's currency, as the account's details store it (AccountState), not only the Profile tab. */
    @Test
    fun confirmationShowsTheMarginInTheCurrencyOfTheAccountsDetails() {
        marketWithEurUsd()
        ServerStandIn.answer("account/getDetail", """{"code":"200","data":{"balance":100000.0,"marginUsed":0.0,"currency":"USD"}}""")
        AccountState.refreshBySourcesStep(EnumInitStep.USERINFO)
        ServerStandIn.awaitRequest("account/getDetail") { ShareMarketManager.getAccountInfo().balance == 100000.0 }
        ShareMarketManager.getAccountInfo().freeMargin = 100000.0
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        val dialog = waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }
        assertEquals("${main.getString(R.string.margin)} (USD)", dialog.findViewById<TextView>(R.id.tvMarginTitle).text.toString())
    }

    /** Loads EURUSD, opens its ticket from the chart's buy, types 0.10 lots, taps buy and confirms. */
    private fun buyFromTheTicket(freeMargin: Double): MainActivity {
        marketWithEurUsd()
        ShareMarketManager.getAccountInfo().freeMargin = freeMargin
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        idle()
        val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
        assertTrue(shell.childFragmentManager.findFragmentByTag("fragment0")!!.isHidden) // the Trade tab shows alone
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        assertEquals("1.10025", ticket.findViewById<TextView>(R.id.e).text.toString())
        assertEquals(main.getString(R.string.buy), ticket.mBinding.tvSubmit.text.toString())
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        val dialog = waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        return main
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
