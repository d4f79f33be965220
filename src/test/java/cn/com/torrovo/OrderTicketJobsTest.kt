package cn.com.torrovo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.trade.dialog.OrderConfirmDialog
import cn.com.torrovo.trade.view.OpenOrderView
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import unnamed.ShareMarketManager
import unnamed.UserSession

/** Job 43: the order ticket on the Trade tab, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderTicketJobsTest {
    private var shell: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.clear()
        SpManager.setUserDataCollectAgree(true)
    }

    /** The shell leaves the event bus, and the quote store and sticky events are shared by every test in this process. */
    @After
    fun tearDown() {
        shell?.pause()?.stop()?.destroy()
        EventBus.getDefault().removeAllStickyEvents()
        clearMarket()
    }

    /** Job 43: buy from the chart opens the ticket on the Trade tab; a typed volume, buy and confirm send the open-position request. */
    @Test
    fun ticketBuysTheTypedVolumeAfterConfirming() {
        ServerStandIn.answer("api/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        buyFromTheTicket(freeMargin = 10000.0)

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

    /** Loads EURUSD, opens its ticket from the chart's buy, types 0.10 lots, taps buy and confirms. */
    private fun buyFromTheTicket(freeMargin: Double): MainActivity {
        marketWithEurUsd(enable = "1")
        ShareMarketManager.getAccountInfo().freeMargin = freeMargin
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { shell = it }.get()
        idle()

        OrderViewModel.openOrder(main, "EURUSD")
        idle()
        val ticket = main.findViewById<FrameLayout>(R.id.flOpenOrder).getChildAt(0) as OpenOrderView
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        ServerStandIn.awaitRequest("hasFunctionPermissionAndLevels")
        val dialog = waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        return main
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
