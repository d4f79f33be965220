/*
 * Robolectric tests drive the account screens (account manager, trade settings, leverage, demo
 * opening, identity verification and verification status pages) and check what they show and send.
 * Each test first gives ServerStandIn a JSON reply for each request path it needs. It then builds
 * the activity and calls awaitRequest with a path and a condition. Most conditions idle the main
 * looper for a second, so that work posted to the main thread runs before the check. setUp seeds
 * UserSession before any screen exists, and tearDown winds down every controller that was
 * collected in screens. The helpers chooseAccount and shownType are shared: the first taps an
 * account, and the second reads where its type then shows.
 */
package cn.com.torrovo

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.com.torrovo.history.ui.HistoryActivity
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.profile.activity.kycAuth.KycAuthActivity
import cn.com.torrovo.page.user.leverage.LeverageActivity
import cn.com.torrovo.page.user.openAccoGuide.demo.OpenDemoGuideActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.trade.activity.TradeSettingActivity
import cn.com.torrovo.common.storage.SpManager
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.UserSession

/** Trading accounts, account opening, KYC and leverage. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountJobsTest {
    /**
     * Holds the controllers that helpers and some tests add, so that tearDown can end their
     * lifecycles.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // Starts ServerStandIn and seeds the session with token "tk" and account 880011 before any
        // activity is built. Screens created later read these values as the current login.
        ServerStandIn.start()
        UserSession.setToken("tk")
        UserSession.setAccountNo("880011")
    }

    /**
     * Ends each collected activity in lifecycle order: pause, then stop, then destroy.
     */
    @After
    fun tearDown() = screens.forEach { it.pause().stop().destroy() }

    /** The demo or copy-trading account tapped in the account manager shows as that type across the app. */
    @Test
    fun accountManagerSwitchesToTheTappedAccountAndTheAppShowsItsType() {
        // Of the two trading accounts, chooseAccount needs exactly one to land in rvDemo, because
        // it waits for itemCount == 1. Here that is 990022, with state 3 and deal type 3. The one
        // copy-trading account, 770033, fills rvCopyTrading.
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"showStAccount":true,"listTradingAccount":[
            {"acountCd":"880011","state":"2","accountServer":"5","accountDealType":"2"},
            {"acountCd":"990022","state":"3","accountServer":"7","accountRegion":"au","accountDealType":"3","isArchive":false}],
            "listStAccount":[{"acountCd":"770033","accountServer":"9","isArchive":false}]}}""")
        // These replies serve the requests made after a tap: an empty migration list, a trade
        // login that yields token mt-1, an upload, and a copy-trading login.
        ServerStandIn.answer("account/serverMigrationList", """{"resultCode":"V00000","data":{"obj":[]}}""")
        ServerStandIn.answer("api/trade/account/login", """{"code":"200","data":{"token":"mt-1"}}""")
        ServerStandIn.answer("account/trade/upload", """{"code":"200","data":{}}""")
        ServerStandIn.answer("account/login-with-account", """{"code":"200","data":{"stUserId":"st-3"}}""")
        val demo = chooseAccount(R.id.rvDemo)
        // The login body is checked for escaped quotes, \"login\":\"990022\". The login field
        // therefore travels as JSON nested inside a string value.
        val login = ServerStandIn.awaitRequest("api/trade/account/login") { UserSession.getAccountType() == "3" }
        assertTrue(login.body.readUtf8().contains("\\\"login\\\":\\\"990022\\\""))
        // serverId 7 is the accountServer of the tapped entry 990022.
        assertEquals("7", login.requestUrl!!.queryParameter("serverId"))
        assertEquals("mt-1", UserSession.getMt4Token())
        // The demo type shows as "Demo" on Profile, as "Demo | 990022" in the history title, and
        // as HomepageFragment on the home tab.
        assertEquals(listOf("Demo", "Demo | 990022", "HomepageFragment"), shownType(demo))

        // A copy-trading account is switched to once the appraisal is done (its screen answers 101). Its
        // login goes to the copy-trading domain of the app's sorted list, whose addresses are https ones
        // that the stand-in does not speak: the list is dropped, so the address configured for the test is used.
        val copy = chooseAccount(R.id.rvCopyTrading) {
            it.viewModel.isAppraisal = true
            // getDeclaredField with isAccessible reaches the non-public field. DomainManager is
            // passed as the receiver object.
            DomainManager::class.java.getDeclaredField("sortedDomains").apply { isAccessible = true }.set(DomainManager, null)
        }
        // The copy-trading switch counts as done once the upload request arrives and the session
        // account type reads "5".
        ServerStandIn.awaitRequest("account/trade/upload") { UserSession.getAccountType() == "5" }
        // The Profile label comes from a string resource, while the history title is compared as a
        // literal.
        val copyTrading = copy.getString(R.string.copy_trading)
        assertEquals(listOf(copyTrading, "Copy Trading | 770033", "StHomepageFragment"), shownType(copy))
    }

    /** Opens the account manager and taps the one account of the list [listId], [before] that. */
    private fun chooseAccount(listId: Int, before: (AccountManagerActivity) -> Unit = {}): AccountManagerActivity {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // tearDown can end it.
        val activity = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().also { screens.add(it) }.get()
        val list = activity.findViewById<RecyclerView>(listId)
        // The list fills only after the account list reply has been handled on the main thread,
        // hence the idling inside the condition.
        ServerStandIn.awaitRequest("getTradeAccountList") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            list.adapter?.itemCount == 1
        }
        // A RecyclerView creates child views only during layout. measure(0, 0) passes UNSPECIFIED
        // specs, and layout gives 1000x2000 bounds, so getChildAt(0) then has a row to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The hook runs once the row exists and just before the click, so its changes are in place
        // when the click is handled.
        before(activity)
        list.getChildAt(0).performClick()
        return activity
    }

    /** The account type on the Profile tab, the trade history's title and the home tab of the main shell that [manager] restarts. */
    private fun shownType(manager: AccountManagerActivity): List<String> {
        // nextStartedActivity hands out started intents in order and returns null when none are
        // left. generateSequence then ends, so first throws if no MainActivity intent was started.
        val main = generateSequence { shadowOf(manager).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }
        // The fragment is hosted in a bare AppCompatActivity. commitNow attaches it at once, so
        // requireView works below.
        val profile = cn.com.torrovo.profile.ProfileFragment()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { screens.add(it) }.get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, profile).commitNow()
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().also { screens.add(it) }.get()
        // MainActivity is built from the captured intent, so it starts with whatever extras the
        // account manager put in.
        val shell = Robolectric.buildActivity(MainActivity::class.java, main).setup().also { screens.add(it) }.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The home tab is the child fragment tagged "fragment0" inside the MainFragment found
        // under shell.mainFragmentTag. The cast throws if another fragment type holds that tag.
        val home = (shell.supportFragmentManager.findFragmentByTag(shell.mainFragmentTag) as MainFragment).childFragmentManager.findFragmentByTag("fragment0")
        return listOf(profile.requireView().findViewById<TextView>(R.id.tvAccountType).text.toString(),
            history.binding.b.titleView!!.text.toString(), home!!.javaClass.simpleName)
    }

    /** The account list reloads (as a finished account-opening step asks it to) while empty, then with accounts. */
    @Test
    fun accountListReloadedWhileEmptyShowsTheAccountsLoadedNext() {
        // The first load returns an empty trading-account list.
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[]}}""")
        val activity = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        val demoList = activity.findViewById<RecyclerView>(R.id.rvDemo)
        // laidOut counts the child views made by layout, that is the rows actually drawn, rather
        // than adapter items.
        fun laidOut(): Int { demoList.measure(0, 0); demoList.layout(0, 0, 1000, 2000); return demoList.childCount }
        // reload posts the string event "refresh_account_manager" on the default EventBus. It then
        // waits for a new account list request until done() holds.
        fun reload(done: () -> Boolean) {
            org.greenrobot.eventbus.EventBus.getDefault().post("refresh_account_manager")
            ServerStandIn.awaitRequest("getTradeAccountList") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); done() }
        }
        // Even with no accounts, rvDemo lays out one row, and reloading the empty list keeps that
        // count at one.
        ServerStandIn.awaitRequest("getTradeAccountList") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); laidOut() == 1 }
        reload { laidOut() == 1 }
        assertEquals(1, laidOut())

        // The second reply holds two demo accounts, 990022 and 990033. After the reload, both the
        // laid-out rows and the adapter count must reach two.
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[
            {"acountCd":"990022","state":"3","accountServer":"7","accountDealType":"3"},{"acountCd":"990033","state":"3","accountServer":"7","accountDealType":"3"}]}}""")
        reload { laidOut() == 2 }
        assertEquals(2, demoList.adapter!!.itemCount)
    }

    @Test
    fun sumsubStartHandsTheServerTokenToTheVerificationAndClosesWithIt() {
        ServerStandIn.answer("proof/sumsub/token", """{"code":"200","data":{"value":"sb-token"}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The "type" extra "1" shows up as the type query parameter of the token request, which is
        // checked below.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SumsubPromptActivity::class.java).putExtra("type", "1")
        val activity = Robolectric.buildActivity(SumsubPromptActivity::class.java, intent).setup().get()
        val request = ServerStandIn.awaitRequest("proof/sumsub/token") { activity.viewModel.accessToken == "sb-token" }
        assertEquals("1", request.requestUrl!!.queryParameter("type"))
        assertEquals("sb-token", activity.viewModel.accessToken)
        // Pending main-thread work is drained before the tap, and again after it, before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvStart).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    /** Trade settings' leverage row shows the leverage of the account that the account manager switched to, and opens the leverage page, which saves the chosen leverage. */
    @Test
    fun leverageFromTradeSettingsShowsTheCurrentLeverageAndSavesTheChosenOne() {
        // A single demo account, 990022, is offered. The detail reply carries leverage "200".
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[{"acountCd":"990022","state":"3","accountServer":"7","accountDealType":"3"}]}}""")
        ServerStandIn.answer("account/serverMigrationList", """{"resultCode":"V00000","data":{"obj":[]}}""")
        ServerStandIn.answer("api/trade/account/login", """{"code":"200","data":{"token":"mt-1"}}""")
        ServerStandIn.answer("leverage/app/queryLeverages", """{"code":"200","data":{"leverage":"200","list":[500,100]}}""")
        ServerStandIn.answer("leverage/app/updateLeverage", """{"code":"200","msg":"Saved"}""")
        ServerStandIn.answer("trade/account/getDetail", """{"code":"200","data":{"balance":1000.0,"leverage":"200"}}""")
        chooseAccount(R.id.rvDemo)
        ServerStandIn.awaitRequest("api/trade/account/login") { UserSession.getAccountNo() == "990022" }
        // The detail request is what stores the leverage. The wait ends once SpManager holds a
        // non-empty value.
        ServerStandIn.awaitRequest("trade/account/getDetail") { SpManager.getLeverage().isNotEmpty() }
        val settings = Robolectric.buildActivity(TradeSettingActivity::class.java).setup().also { screens.add(it) }.get()
        // The stored "200" is shown with a "1:" prefix.
        assertEquals("1:200", settings.findViewById<TextView>(R.id.tvLeverage).text.toString())
        settings.findViewById<View>(R.id.layoutLeverage).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This uses the same intent-search pattern as shownType, here for LeverageActivity.
        val intent = generateSequence { shadowOf(settings).nextStartedActivity }.first { it.component?.className == LeverageActivity::class.java.name }
        val activity = Robolectric.buildActivity(LeverageActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val current = activity.findViewById<TextView>(R.id.tvCurrentLeverage)
        // queryLeverages answers with current leverage 200 and the list [500, 100]. The selection
        // shows 1:500, the first list entry.
        ServerStandIn.awaitRequest("queryLeverages") { current.text.isNotEmpty() }
        assertEquals("1:200", current.text.toString())
        assertEquals("1:500", activity.findViewById<TextView>(R.id.tvSelectLeverage).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming sends leverage "500" as a string, together with the session account 990022.
        // The current leverage text then updates to 1:500.
        val save = ServerStandIn.awaitRequest("leverage/app/updateLeverage") { current.text.toString() == "1:500" }
        val body = save.body.readUtf8()
        assertTrue(body, body.contains("\"leverage\":\"500\"") && body.contains("\"accountId\":\"990022\""))
        assertEquals("1:500", current.text.toString())
        // A freshly built settings screen shows 1:500, so the saved choice reaches whatever
        // TradeSettingActivity reads.
        val reopened = Robolectric.buildActivity(TradeSettingActivity::class.java).setup().also { screens.add(it) }.get()
        assertEquals("1:500", reopened.findViewById<TextView>(R.id.tvLeverage).text.toString())
    }

    @Test
    fun demoAccountOpensWithTheFirstPlatformTypeAndCurrencyOnceNoSameNameAccountExists() {
        // One platform offers one account type, number 1, with currencies USD and EUR. The test
        // expects the first of each to be picked.
        ServerStandIn.answer("accountType/getAccountTypesDemoApp", """{"code":"200","data":[{"platFormName":"MT5","listPlatFormAccountType":[
            {"accountTypeName":"Standard","accountTypeNum":1,"listCurrency":[{"currencyName":"USD"},{"currencyName":"EUR"}]}]}]}""")
        // The check reply carries an empty data object, and the flow goes on to create the
        // account.
        ServerStandIn.answer("openAccount/checkAccount", """{"code":"200","data":{}}""")
        ServerStandIn.answer("openAccount/editDemoAccount", """{"code":"200"}""")
        val activity = Robolectric.buildActivity(OpenDemoGuideActivity::class.java,
            OpenDemoGuideActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get()
        // The Next tap happens only after the currency list has loaded into the view model.
        ServerStandIn.awaitRequest("getAccountTypesDemoApp") { activity.viewModel.currencyDataList.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvNext).performClick()
        val check = ServerStandIn.awaitRequest("openAccount/checkAccount")
        // The check request marks the account as not live.
        assertTrue(check.body.readUtf8().contains("\"isLiveAccount\":false"))
        // The edit body must carry the first platform, type 1, currency USD and isReset 0. The
        // screen then finishes with RESULT_OK.
        val edit = ServerStandIn.awaitRequest("openAccount/editDemoAccount") { activity.isFinishing }
        val body = edit.body.readUtf8()
        assertTrue(body, body.contains("\"tradingPlatform\":\"MT5\"") && body.contains("\"accountType\":1")
            && body.contains("\"currency\":\"USD\"") && body.contains("\"isReset\":0"))
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun verificationCentreShowsThePartlyVerifiedAccountAndTheIdentityUnderReview() {
        // The statuses are account "1", proof of identity "0" and proof of address "1". The page
        // is expected to show "Partially verified" overall, "Under review" for identity, and to
        // hide tvIbtPermission.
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
        // Level 2 should show the partially verified text, and the standard-completed line should
        // start with "2".
        ServerStandIn.answer("profile/queryUserLevel", """{"code":"200","data":{"level":2}}""")
        val activity = Robolectric.buildActivity(KycAuthActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.tvVerifiedState)
        // The wait ends once the state text has left the unverified string it shows before the
        // reply.
        ServerStandIn.awaitRequest("profile/queryUserLevel") { state.text.toString() != activity.getString(R.string.unverified) }
        assertEquals(activity.getString(R.string.partially_verified), state.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvStandardCompleted).text.startsWith("2"))
    }
}
