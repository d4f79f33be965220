package cn.com.torrovo

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.dialog.OrderConfirmDialog
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivity
import cn.com.torrovo.trade.view.OpenOrderView
import com.facebook.FacebookSdk
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ShareHelper
import unnamed.ShareMarketManager
import unnamed.UserSession

/** Trading extras: one-tap trading from the chart (job 44), sharing the chart (job 56), the copy-trading Trade tab's order ticket. */
@RunWith(RobolectricTestRunner::class)
class TradeExtrasJobsTest {
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.clear()
        SpManager.setUserDataCollectAgree(true)
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        marketWithEurUsd()
    }

    /** The quote store and the share helper's state are shared by every test in this process. */
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        clearMarket()
        ShareHelper.isSharing = false
    }

    /** Job 44: one-tap switched on from the chart's order-style menu; buy, then the guide's confirm, opens a position of the smallest volume at once. */
    @Test
    fun oneTapBuyFromTheChartOpensAPositionAfterTheGuide() {
        ServerStandIn.answer("api/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        val chart = oneTapChart()
        chart.findViewById<View>(R.id.clBuy).performClick()
        guideButton(chart, R.id.h).performClick()

        val open = ServerStandIn.awaitRequest("position/open").body.readUtf8()
        assertTrue(open, open.contains("\"symbol\":\"EURUSD\"") && open.contains("\"volume\":\"0.01\"") && open.contains("\"cmd\":\"0\""))
    }

    /** Job 39: the chart's guide, asked for from the landscape TradingView chart, shows its pages when the chart is back. */
    @Test
    fun landscapeChartGuideButtonShowsTheChartGuide() {
        val chart = openChart(screens)
        click(chart.findViewById(R.id.ivSetting))
        clickText(chart.window.decorView, chart.getString(R.string.trading_view_landscape_only))
        val landscape = shadowOf(chart).nextStartedActivityForResult.intent
        val controller = org.robolectric.Robolectric.buildActivity(ChartCandleLandscapeActivity::class.java, landscape).setup().also { screens.add(it) }
        click(controller.get().findViewById(R.id.ivGuide))
        shadowOf(chart).receiveResult(landscape, shadowOf(controller.get()).resultCode, shadowOf(controller.get()).resultIntent)
        val title = waitFor { find(layOut(chart.window.decorView), chart.getString(R.string.set_stop_loss_and_take_profit_levels)) }
        assertTrue(title.isShown)
    }

    /** A copy-trading account's one-tap sell from the chart goes to the strategy trade API. */
    @Test
    fun copyTradingOneTapSellGoesToTheStrategyTradeApi() {
        UserSession.setAccountType("5")
        ServerStandIn.answer("stTradeApp/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        val chart = oneTapChart()
        chart.findViewById<View>(R.id.clSell).performClick()
        guideButton(chart, R.id.h).performClick()

        val open = ServerStandIn.awaitRequest("stTradeApp/trade/position/open").body.readUtf8()
        assertTrue(open, open.contains("\"symbol\":\"EURUSD\"") && open.contains("\"volume\":\"0.01\"") && open.contains("\"tradeAction\":\"SELL\""))
    }

    /** Closing the one-tap guide instead of confirming it returns the chart to standard ordering, and keeps that choice. */
    @Test
    fun closingTheOneTapGuideReturnsToStandardOrdering() {
        val chart = oneTapChart()
        chart.findViewById<View>(R.id.clSell).performClick()
        guideButton(chart, R.id.d).performClick()
        idle()

        assertEquals(chart.getString(R.string.standard), chart.findViewById<TextView>(R.id.tvOrderStyle).text.toString())
        assertEquals(View.GONE, chart.findViewById<View>(R.id.oneTapContainer).visibility)
        assertEquals(OneTapState.STANDARD.value, SpManager.getOneTapOrderSwitch())
    }

    /** A one-tap volume outside the product's range shows the limit, and the volume stays editable so the user can mend it. */
    @Test
    fun oneTapVolumeOutsideTheProductRangeShowsTheLimitAndStaysEditable() {
        ShareMarketManager.getProductList().single().maxVolume = "1"
        val chart = oneTapChart()
        val volume = chart.findViewById<android.widget.EditText>(R.id.etVolume)
        val tip = chart.findViewById<TextView>(R.id.tvVolumeTip)
        volume.setText("5")
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals(chart.getString(R.string.the_amount_of_less_than_x, "1"), tip.text.toString())

        volume.setText("0.") // on the way to 0.5
        assertEquals(chart.getString(R.string.the_amount_of_higher_than_x, "0.01"), tip.text.toString())
        assertTrue(volume.isEnabled)
        volume.setText("0.5")
        assertEquals(View.GONE, tip.visibility)
    }

    /** Job 56: the chart's share opens the poster with the symbol; "More" hands the picture to the system's share sheet. */
    @Test
    fun chartShareShowsTheSymbolAndHandsThePosterToTheSystem() {
        ServerStandIn.answer("getRefereeInfo", """{"resultCode":"V00000","data":{"obj":{"inviteCode":"AB12","refereeUrl":"https://invite.example/AB12"}}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*unnamed.AppConfig.getStoragePermissions())
        startFacebookSdk()
        val chart = openChart(screens)
        chart.findViewById<View>(R.id.ivShare).performClick()
        ServerStandIn.awaitRequest("hasFunctionPermissionAndLevels")
        val cards = waitFor { chart.window.decorView.findViewById<RecyclerView>(R.id.rvShare)?.takeIf { it.childCount > 0 } }
        assertEquals("EURUSD", cards.getChildAt(0).findViewById<TextView>(R.id.tvSymbol).text.toString())

        val buttons = chart.window.decorView.findViewById<RecyclerView>(R.id.rvShareButton)
        buttons.measure(0, 0); buttons.layout(0, 0, 1000, 300)
        val more = (0 until buttons.childCount).map { buttons.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvTitle).text == chart.getString(R.string.more) }
        more.performClick()
        idle()
        val chooser = shadowOf(chart).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
    }

    /** A copy-trading account's Trade tab, opened from the chart's buy, holds the order ticket; its buy goes to the strategy trade API. */
    @Test
    fun copyTradingTicketOpensThroughTheStrategyTradeApi() {
        UserSession.setAccountType("5")
        ShareMarketManager.getStAccountInfo().freeMargin = 100000.0
        ServerStandIn.answer("stTradeApp/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        val main = ticketFromChart(openChart(screens), R.id.clBuy, screens)
        idle()
        val ticket = find(main.window.decorView, OpenOrderView::class.java)!!
        ticket.etVolume.setText("0.10")
        ticket.mBinding.tvSubmit.performClick()
        val dialog = waitFor { find(main.window.decorView, OrderConfirmDialog::class.java) }
        dialog.findViewById<View>(R.id.tvConfirm).performClick()

        val open = ServerStandIn.awaitRequest("stTradeApp/trade/position/open").body.readUtf8()
        assertTrue(open, open.contains("\"symbol\":\"EURUSD\"") && open.contains("\"volume\":\"0.10\"") && open.contains("\"tradeAction\":\"BUY\""))
    }

    /**
     * The share targets need the Facebook SDK started, which in the app its init provider does (Robolectric
     * creates a manifest's providers only when their authority is first asked for) with the app id and
     * client token of the manifest's meta-data.
     */
    @Suppress("DEPRECATION")
    private fun startFacebookSdk() {
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
    }

    /** The chart, switched to one-tap ordering from its order-style menu as the user does. */
    private fun oneTapChart(): KLineActivity {
        val chart = openChart(screens)
        chart.findViewById<View>(R.id.tvOrderStyle).performClick()
        idle()
        chart.window.decorView.findViewById<View>(R.id.tvOneTap).performClick()
        idle()
        return chart
    }

    /** The button [id] of the one-tap guide, which opens once the trade permission has come. */
    private fun guideButton(chart: KLineActivity, id: Int): View {
        ServerStandIn.awaitRequest("hasFunctionPermissionAndLevels")
        return waitFor { chart.window.decorView.findViewById<View>(id)?.takeIf { it.isShown } }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
