package cn.com.torrovo

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import android.Manifest
import android.view.View
import android.widget.TextView
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.profile.activity.kycAuth.KycAuthActivity
import cn.com.torrovo.page.user.leverage.LeverageActivity
import cn.com.torrovo.page.user.openAccoGuide.demo.OpenDemoGuideActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.UserSession

/** Jobs 22-34: trading accounts, account opening, KYC and leverage. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountJobsTest {

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setToken("tk")
        UserSession.setAccountNo("880011")
    }

    @Test
    fun accountManagerSwitchesToTheTappedDemoAccountAndRestartsTheMainShell() {
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[
            {"acountCd":"880011","state":"2","accountServer":"5","accountDealType":"2"},
            {"acountCd":"990022","state":"3","accountServer":"7","accountRegion":"au","accountDealType":"3","isArchive":false}]}}""")
        ServerStandIn.answer("account/serverMigrationList", """{"resultCode":"V00000","data":{"obj":[]}}""")
        ServerStandIn.answer("api/trade/account/login", """{"code":"200","data":{"token":"mt-1"}}""")
        val activity = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        val demoList = activity.findViewById<RecyclerView>(R.id.rvDemo)
        ServerStandIn.awaitRequest("getTradeAccountList") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            demoList.adapter?.itemCount == 1
        }
        demoList.measure(0, 0); demoList.layout(0, 0, 1000, 2000)
        assertEquals(1, demoList.adapter!!.itemCount)
        demoList.getChildAt(0).performClick()
        val login = ServerStandIn.awaitRequest("api/trade/account/login") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(login.body.readUtf8().contains("\\\"login\\\":\\\"990022\\\""))
        assertEquals("7", login.requestUrl!!.queryParameter("serverId"))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("990022", UserSession.getAccountNo())
        assertEquals("1", UserSession.getAccountType())
        assertEquals("mt-1", UserSession.getMt4Token())
    }

    /** The account list reloads (as a finished account-opening step asks it to) while empty, then with accounts. */
    @Test
    fun accountListReloadedWhileEmptyShowsTheAccountsLoadedNext() {
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[]}}""")
        val activity = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        val demoList = activity.findViewById<RecyclerView>(R.id.rvDemo)
        fun laidOut(): Int { demoList.measure(0, 0); demoList.layout(0, 0, 1000, 2000); return demoList.childCount }
        fun reload(done: () -> Boolean) {
            org.greenrobot.eventbus.EventBus.getDefault().post("refresh_account_manager")
            ServerStandIn.awaitRequest("getTradeAccountList") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); done() }
        }
        ServerStandIn.awaitRequest("getTradeAccountList") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); laidOut() == 1 }
        reload { laidOut() == 1 }
        assertEquals(1, laidOut())

        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[
            {"acountCd":"990022","state":"3","accountServer":"7","accountDealType":"3"},{"acountCd":"990033","state":"3","accountServer":"7","accountDealType":"3"}]}}""")
        reload { laidOut() == 2 }
        assertEquals(2, demoList.adapter!!.itemCount)
    }

    @Test
    fun sumsubStartHandsTheServerTokenToTheVerificationAndClosesWithIt() {
        ServerStandIn.answer("proof/sumsub/token", """{"code":"200","data":{"value":"sb-token"}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SumsubPromptActivity::class.java).putExtra("type", "1")
        val activity = Robolectric.buildActivity(SumsubPromptActivity::class.java, intent).setup().get()
        val request = ServerStandIn.awaitRequest("proof/sumsub/token") { activity.viewModel.accessToken == "sb-token" }
        assertEquals("1", request.requestUrl!!.queryParameter("type"))
        assertEquals("sb-token", activity.viewModel.accessToken)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvStart).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leverageScreenShowsTheCurrentLeverageAndSavesTheChosenOne() {
        ServerStandIn.answer("leverage/app/queryLeverages", """{"code":"200","data":{"leverage":"200","list":[500,100]}}""")
        ServerStandIn.answer("leverage/app/updateLeverage", """{"code":"200","msg":"Saved"}""")
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), LeverageActivity::class.java)
            .putExtra("accountCd", "880011").putExtra("accountServer", "5")
        val activity = Robolectric.buildActivity(LeverageActivity::class.java, intent).setup().get()
        val current = activity.findViewById<TextView>(R.id.tvCurrentLeverage)
        ServerStandIn.awaitRequest("queryLeverages") { current.text.isNotEmpty() }
        assertEquals("1:200", current.text.toString())
        assertEquals("1:500", activity.findViewById<TextView>(R.id.tvSelectLeverage).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvConfirm).performClick()
        val save = ServerStandIn.awaitRequest("leverage/app/updateLeverage") { current.text.toString() == "1:500" }
        val body = save.body.readUtf8()
        assertTrue(body, body.contains("\"leverage\":\"500\"") && body.contains("\"accountId\":\"880011\""))
        assertEquals("1:500", current.text.toString())
    }

    @Test
    fun demoAccountOpensWithTheFirstPlatformTypeAndCurrencyOnceNoSameNameAccountExists() {
        ServerStandIn.answer("accountType/getAccountTypesDemoApp", """{"code":"200","data":[{"platFormName":"MT5","listPlatFormAccountType":[
            {"accountTypeName":"Standard","accountTypeNum":1,"listCurrency":[{"currencyName":"USD"},{"currencyName":"EUR"}]}]}]}""")
        ServerStandIn.answer("openAccount/checkAccount", """{"code":"200","data":{}}""")
        ServerStandIn.answer("openAccount/editDemoAccount", """{"code":"200"}""")
        val activity = Robolectric.buildActivity(OpenDemoGuideActivity::class.java,
            OpenDemoGuideActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get()
        ServerStandIn.awaitRequest("getAccountTypesDemoApp") { activity.viewModel.currencyDataList.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvNext).performClick()
        val check = ServerStandIn.awaitRequest("openAccount/checkAccount")
        assertTrue(check.body.readUtf8().contains("\"isLiveAccount\":false"))
        val edit = ServerStandIn.awaitRequest("openAccount/editDemoAccount") { activity.isFinishing }
        val body = edit.body.readUtf8()
        assertTrue(body, body.contains("\"tradingPlatform\":\"MT5\"") && body.contains("\"accountType\":1")
            && body.contains("\"currency\":\"USD\"") && body.contains("\"isReset\":0"))
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun verificationCentreShowsThePartlyVerifiedAccountAndTheIdentityUnderReview() {
        ServerStandIn.answer("auditStatus/get", """{"code":"200","data":{"accountAuditStatus":"1","poiAuditStatus":"0","poaAuditStatus":"1"}}""")
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        val overall = activity.findViewById<TextView>(R.id.tvVerifyStatus)
        ServerStandIn.awaitRequest("auditStatus/get") { overall.text.toString() == "Partially verified" }
        assertEquals("Partially verified", overall.text.toString())
        assertEquals("Under review", activity.findViewById<TextView>(R.id.tvPoiStatus).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvIbtPermission).visibility)
    }

    @Test
    fun kycStatusPageShowsTheLevelTheServerReports() {
        ServerStandIn.answer("profile/queryUserLevel", """{"code":"200","data":{"level":2}}""")
        val activity = Robolectric.buildActivity(KycAuthActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.tvVerifiedState)
        ServerStandIn.awaitRequest("profile/queryUserLevel") { state.text.toString() != activity.getString(R.string.unverified) }
        assertEquals(activity.getString(R.string.partially_verified), state.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvStandardCompleted).text.startsWith("2"))
    }
}
