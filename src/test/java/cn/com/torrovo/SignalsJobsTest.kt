/*
 * Tests the copy-trading screens and view models under Robolectric against ServerStandIn. Each
 * test first gives ServerStandIn a JSON answer for an endpoint path, then starts an activity or
 * calls a view model. It then calls awaitRequest with a condition on UI or LiveData state and
 * checks the body or query of the request it returns. Session values set inside a test decide
 * which fields the view models put into later request bodies.
 */
package cn.com.torrovo

import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.signals.stsignal.center.vm.StStrategiesViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StMinInvestmentBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsPortfolioViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.widget.TextView
import cn.com.torrovo.signals.stsignal.center.activity.StSignalCenterActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import unnamed.UserSession

/** Copy-trading jobs, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignalsJobsTest {

    @Before
    fun setUp() {
        // ServerStandIn is started before every test, so the endpoints can be answered before any
        // screen or view model sends a request.
        ServerStandIn.start()
        // "u-7" is the stUserId that the summary test expects in its request body.
        UserSession.setUserId("u-7")
    }

    /** The signal provider centre, as the Profile tab opens it, shows the provider's summary. */
    @Test
    fun signalCentreShowsTheProviderSummary() {
        ServerStandIn.answer("strategy/signal/multi-account-summary", """{"code":"200","data":{"nickname":"Ann","copiers":"12","publicStrategyCount":2,"maxStrategyCount":5}}""")
        val activity = Robolectric.buildActivity(StSignalCenterActivity::class.java).setup().get()
        val copiers = activity.findViewById<TextView>(R.id.tvCopiersCount)
        // Waiting until the copier count reads "12" means the answer is on screen before the
        // labels are checked.
        val request = ServerStandIn.awaitRequest("multi-account-summary") { copiers.text.toString() == "12" }
        assertEquals("""{"stUserId":"u-7"}""", request.body.readUtf8())
        // "2/5" joins publicStrategyCount 2 and maxStrategyCount 5 from the canned answer.
        assertEquals(listOf("Ann", "12", "2/5"), listOf(R.id.tvNickname, R.id.tvCopiersCount, R.id.tvStrategyCount).map { activity.findViewById<TextView>(it).text.toString() })
    }

    /** The centre's Copier review lists the copy requests waiting for review; Approve sends the tapped one. */
    @Test
    fun copierReviewListsThePendingRequestsAndApprovesTheTappedOne() {
        ServerStandIn.answer("strategy-copy/multi-account-page-offer", """{"code":"200","data":{"totalElements":1,"content":[
            {"strategyCopyListItem":[{"strategyName":"Alpha","followAmount":"1000","currency":"USD","followRequestId":"r-1"}]}]}}""")
        ServerStandIn.answer("strategy-copy/account-offer-approve", """{"code":"200"}""")
        // tabIndex 1 opens the centre on the Copier review tab instead of the summary.
        val intent = Intent(RuntimeEnvironment.getApplication(), StSignalCenterActivity::class.java).putExtra("tabIndex", 1)
        val activity = Robolectric.buildActivity(StSignalCenterActivity::class.java, intent).setup().get()
        // The wait ends only when "Alpha", the strategyName of the only pending item, is on
        // screen.
        val list = ServerStandIn.awaitRequest("multi-account-page-offer") { textShown(layOut(activity.window.decorView), "Alpha") }
        assertEquals("PENDING", list.requestUrl?.queryParameter("applyStatus"))
        // Only one item is listed, so the first clickable view with the approve text belongs to
        // it.
        click(clickableWithText(activity.window.decorView, activity.getString(R.string.approve)))
        // The approval toast shows that the approve answer was handled.
        val approve = ServerStandIn.awaitRequest("account-offer-approve") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.application_approved) }
        assertEquals("r-1", json(approve.body.readUtf8())["followRequestId"])
    }

    @Test
    fun failedSummaryLeavesTheCentreUnchanged() {
        // The HTTP call succeeds, but code "500" in the body marks the summary as failed.
        ServerStandIn.answer("strategy/signal/multi-account-summary", """{"code":"500","msg":"x"}""")
        val model = StSignalCenterViewModel()
        model.stProfileSummaryApi(true)
        // The loading dialog closing is the sign that the failed call has finished.
        ServerStandIn.awaitRequest("multi-account-summary") { model.loadingChange.showDialog.value == false }
        // On failure neither the summary nor the refresh-finish LiveData gets a value.
        assertNull(model.summaryLiveData.value)
        assertNull(model.refreshFinishLiveData.value)
    }

    @Test
    fun strategyPortfolioNamesTheCopierOnlyForCopyTradingAccounts() {
        ServerStandIn.answer("strategy/position/analysis", """{"code":"200","data":{"strategyId":"s1","symbolInfo":[]}}""")
        // With account type "5" the request body must carry the account and ST user ids below.
        UserSession.setAccountType("5")
        UserSession.setAccountId("a-3")
        UserSession.setStUserId("st-3")
        val model = StStrategyDetailsPortfolioViewModel()
        model.stStrategyPositionApi("s1")
        val copier = ServerStandIn.awaitRequest("position/analysis") { model.strategyPositionLiveData.value != null }
        assertEquals("s1", model.strategyPositionLiveData.value?.strategyId)
        assertEquals(mapOf("accountId" to "a-3", "stUserId" to "st-3", "strategyId" to "s1"), json(copier.body.readUtf8()))

        // With type "1" the same call sends only strategyId.
        UserSession.setAccountType("1")
        model.stStrategyPositionApi("s1")
        // No condition is given because only the second request body is checked.
        val visitor = ServerStandIn.awaitRequest("position/analysis")
        assertEquals(mapOf("strategyId" to "s1"), json(visitor.body.readUtf8()))
    }

    @Test
    fun minimumCopyInvestmentFollowsTheStoredTableThenTheCurrencyDefaults() {
        val model = StStrategiesViewModel()
        // With no table stored, the currency defaults apply: 2800 for JPY and 20 for EUR.
        assertEquals(2800, model.minInvestedValue(StrategyBean(loginAccountCurrency = "JPY")))
        assertEquals(20, model.minInvestedValue(StrategyBean(loginAccountCurrency = "EUR")))
        SpManager.setStMinInvestment(StMinInvestmentBean(mapOf("JPY" to 3000.0, "other" to 50.0)))
        // The stored JPY entry of 3000.0 replaces the JPY default of 2800.
        assertEquals(3000, model.minInvestedValue(StrategyBean(loginAccountCurrency = "JPY")))
        // HKD has no entry of its own, so it takes the table's "other" value of 50 rather than a
        // currency default.
        assertEquals(50, model.minInvestedValue(StrategyBean(loginAccountCurrency = "HKD")))
    }
}
