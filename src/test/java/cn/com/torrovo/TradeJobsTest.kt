package cn.com.torrovo

import cn.com.torrovo.trade.model.CloseHistoryViewModel
import cn.com.torrovo.trade.model.KLineInfoViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.viewmodel.ClosePositionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.UserSession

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
        ServerStandIn.answer("api/trade/symbol/getDetail", """{"code":"200","data":{"gtc":"1","swapBuy":"-2.5"}}""")
        val model = KLineInfoViewModel()
        model.tradeProductDetailApi("EURUSD")
        val request = ServerStandIn.awaitRequest("symbol/getDetail") { model.productInfoLiveData.value != null }
        assertEquals("-2.5", model.productInfoLiveData.value?.swapBuy)
        assertEquals("""{"account":"880011","symbol":"EURUSD"}""", request.body.readUtf8())
    }

    @Test
    fun partialCloseHistoryOfAPosition() {
        ServerStandIn.answer("api/trade/position/closeHistory", """{"obj":{"closedVolume":"0.5","symbol":"XAUUSD"}}""")
        val model = CloseHistoryViewModel().apply { positionId = "p9"; openTime = "t0" }
        var failed = false
        model.tradeListCloseHistory { failed = true }
        val request = ServerStandIn.awaitRequest("position/closeHistory") { model.closedHistoryLiveData.value != null }
        assertEquals("0.5", (model.closedHistoryLiveData.value as cn.com.torrovo.data.trade.ClosedHistoryBean).closedVolume)
        assertTrue(request.body.readUtf8().contains("\\\"positionId\\\":\\\"p9\\\""))
        assertEquals(false, failed)
    }

    @Test
    fun partialCloseHistoryReportsAFailedRequest() {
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
        assertEquals("0.01", model.calculateVolume("0.001"))
        assertEquals("0.35", model.calculateVolume("0.31"))
        assertEquals("0.30", model.calculateVolume("0.3"))
        assertEquals("0.40", model.volumeAdd("0.35"))
        assertEquals("1.00", model.volumeAdd("1.00"))
        assertEquals("0.01", model.volumeSub("0.01"))
        assertEquals("+25.00", model.getProfit(model.data!!, "0.5"))
        model.data!!.volume = "0.005"
        assertEquals("0.005", model.calculateVolume("0.5"))
    }
}
