package cn.com.torrovo

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.custom.KLineSeekBar
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivity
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

/** Trading extras: one-tap trading from the chart, sharing the chart, the copy-trading Trade tab's order ticket. */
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
        startFacebookSdk()
    }

    /** The quote store and the share helper's state are shared by every test in this process. */
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        clearMarket()
        ShareHelper.isSharing = false
    }

    /** One-tap switched on from the chart's order-style menu; buy, then the guide's confirm, opens a position of the smallest volume at once. */
    @Test
    fun oneTapBuyFromTheChartOpensAPositionAfterTheGuide() {
        ServerStandIn.answer("api/trade/position/open", """{"code":"200","msg":"Order placed"}""")
        val chart = oneTapChart()
        chart.findViewById<View>(R.id.clBuy).performClick()
        guideButton(chart, R.id.h).performClick()

        val open = ServerStandIn.awaitRequest("position/open").body.readUtf8()
        assertTrue(open, open.contains("\"symbol\":\"EURUSD\"") && open.contains("\"volume\":\"0.01\"") && open.contains("\"cmd\":\"0\""))
    }

    /** The chart's guide, asked for from the landscape TradingView chart, shows its pages when the chart is back. */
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

    /** The chart's settings, opened by a signed-in user while one-tap is off, show the one-tap disclaimer. */
    @Test
    fun chartSettingsShowTheOneTapDisclaimerWhileOneTapIsOff() {
        SpManager.setOneTapOrderSwitch(OneTapState.STANDARD.value)
        val chart = openChart(screens)
        click(chart.findViewById(R.id.ivSetting))
        assertEquals(View.VISIBLE, waitFor { chart.window.decorView.findViewById<View>(R.id.disclaimerText) }.visibility)
    }

    /** The chart settings' seek bar with a minimum of 10, pressed halfway along its track, takes the value halfway from 10 to 100. */
    @Test
    fun chartSeekBarWithAMinimumTakesTheValueUnderThePress() {
        val bar = kLineSeekBar(R.attr.ksb_min to "10")
        android.widget.FrameLayout(bar.context).addView(bar)
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0)
        bar.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 200f, 0f, 0))
        assertEquals(55, bar.progress)
    }

    /** The chart settings' seek bar with a single dot and vibration on still lays out. */
    @Test
    fun chartSeekBarWithOneDotAndVibrationLaysOut() {
        val bar = kLineSeekBar(R.attr.ksb_dot_count to "1", R.attr.ksb_isNeedVibrate to "true")
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0)
        assertEquals(400, bar.measuredWidth)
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

    /** The chart's share opens the poster with the symbol; "More" hands the picture to the system's share sheet. */
    @Test
    fun chartShareShowsTheSymbolAndHandsThePosterToTheSystem() {
        ServerStandIn.answer("getRefereeInfo", """{"resultCode":"V00000","data":{"obj":{"inviteCode":"AB12","refereeUrl":"https://invite.example/AB12"}}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*unnamed.AppConfig.getStoragePermissions())
        val chart = openChart(screens)
        chart.findViewById<View>(R.id.ivShare).performClick()
        ServerStandIn.awaitRequest("hasFunctionPermissionAndLevels")
        val cards = waitFor { chart.window.decorView.findViewById<RecyclerView>(R.id.rvShare)?.takeIf { it.childCount > 0 } }
        assertEquals("EURUSD", cards.getChildAt(0).findViewById<TextView>(R.id.tvSymbol).text.toString())
        assertEquals("Referral code: AB12", cards.getChildAt(0).findViewById<TextView>(R.id.tvInviteCode).text.toString())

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

    /** A strategy's share from its details loads its poster figures; the poster shows its name, return and the user's invite code. */
    @Test
    fun strategyShareFromItsDetailsShowsItsReturnAndTheInviteCode() {
        UserSession.setAccountType("5")
        ServerStandIn.answer("strategy/detail/top", """{"code":"200","data":{"strategyId":"s1","strategyName":"Alpha","strategyNo":"1001","avatar":"a.png"}}""")
        ServerStandIn.answer("getRefereeInfo", """{"resultCode":"V00000","data":{"obj":{"inviteCode":"AB12"}}}""")
        ServerStandIn.answer("strategy/share-postert-by-strategy-id", """{"code":"200","data":{"returnRate":"0.1234","currentCopiersCount":"2","totalCopiersCount":"3"}}""")
        ServerStandIn.answer("social-trade/return-rate-chart/v2", """{"code":"200","data":{"returnYTD":"0.1"}}""")
        ServerStandIn.answer("social-trade/trade/category-chart", """{"code":"200","data":{"totalTrades":"4","profitableTradesPercent":"75"}}""")
        ServerStandIn.answer("social-trade/trade/product-chart", """{"code":"200","data":[]}""")
        val details = org.robolectric.Robolectric.buildActivity(StStrategyDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StStrategyDetailsActivity::class.java).putExtra("strategy_id", "s1")).setup().also { screens.add(it) }.get()
        ServerStandIn.awaitRequest("strategy/detail/top") { details.findViewById<TextView>(R.id.r).text.toString() == "Alpha" }
        details.findViewById<View>(R.id.mIvIcon).performClick()

        val card = waitFor { details.window.decorView.findViewById<RecyclerView>(R.id.rvShare)?.getChildAt(0) }
        assertEquals("Alpha", card.findViewById<TextView>(R.id.tvSymbol).text.toString())
        assertEquals("+12.34%", card.findViewById<TextView>(R.id.tvDetail1).text.toString())
        assertEquals("Referral code: AB12", card.findViewById<TextView>(R.id.tvInviteCode).text.toString())
        assertTrue(ServerStandIn.awaitRequest("getRefereeInfo").body.readUtf8().contains("signalId=s1"))
    }

    /** A copied strategy's share shows its whole profit and that profit's share of the amount invested. */
    @Test
    fun copiedStrategyShareShowsItsProfitAndItsRateOnTheInvestment() {
        ServerStandIn.answer("getRefereeInfo", """{"resultCode":"V00000","data":{"obj":{"inviteCode":"AB12"}}}""")
        val strategy = com.google.gson.Gson().fromJson("""{"strategyId":"s1","portfolioId":"pf-1","strategyName":"Alpha","investmentAmount":"200",
            "profit":10.0,"totalHistoryProfit":15.0}""", cn.com.torrovo.data.init.StShareStrategyData::class.java)
        ShareMarketManager.getStrategies().add(strategy)
        try {
            val orders = org.robolectric.Robolectric.buildActivity(cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity::class.java)
                    .putExtra("data_strategy", cn.com.torrovo.trade.st.StrategyOrderBaseData().apply {
                        signalStrategyId = "s1"; portfolioId = "pf-1"; type = cn.com.torrovo.data.enums.EnumStrategyFollowState.OPEN
                    })).setup().also { screens.add(it) }.get()
            orders.findViewById<View>(R.id.mIvIcon).performClick()

            val card = waitFor { orders.window.decorView.findViewById<RecyclerView>(R.id.rvShare)?.getChildAt(0) }
            assertEquals("Alpha", card.findViewById<TextView>(R.id.tvSymbol).text.toString())
            assertEquals("+25.00", card.findViewById<TextView>(R.id.tvDetail1).text.toString())
            assertEquals("+12.50%", card.findViewById<TextView>(R.id.tvDetail2).text.toString())
        } finally {
            ShareMarketManager.getStrategies().remove(strategy)
        }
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

    private fun kLineSeekBar(vararg attrs: Pair<Int, String>): KLineSeekBar {
        val activity = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().also { screens.add(it) }.get()
        val set = org.robolectric.Robolectric.buildAttributeSet()
        attrs.forEach { (attr, value) -> set.addAttribute(attr, value) }
        return KLineSeekBar(activity, set.build())
    }
}
