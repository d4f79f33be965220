package cn.com.torrovo

import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.home.activity.MainNewComerEventActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import unnamed.UrlConfig
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.data.msg.PushParam
import cn.com.torrovo.flutter.VauFlutterBoostActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity
import cn.com.torrovo.signals.DiscoverFragment
import cn.com.torrovo.signals.fragment.PromoFragment
import cn.com.torrovo.trade.HomepageFragment
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.trade.activity.ManageSymbolsActivity
import cn.com.torrovo.trade.fragment.market.MarketsChildWatchlistFragment
import cn.com.torrovo.trade.fragment.market.WatchlistAllItemFragment
import cn.com.torrovo.trade.fragment.search.SSCategorySymbolListFragment
import cn.com.torrovo.trade.fragment.rank.DealItemOptionalRankFragment
import cn.com.torrovo.trade.st.StHomepageFragment
import cn.com.torrovo.page.notice.activity.NoticeActivity
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import cn.com.torrovo.ui.common.activity.AccountErrorDialogActivity
import com.torrovo.ui.component.TabMenu
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import unnamed.ActivityStack
import unnamed.AccountState
import unnamed.AppConfig
import unnamed.ShareMarketManager
import unnamed.FlutterEngineManager
import unnamed.UserSession

/** The main shell, its tabs, the watchlist and the notices it shows at start, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    /**
     * Controllers added by startShell or by an explicit `shells +=`; tearDown pauses, stops and
     * destroys each in that order.
     */
    private val shells = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // Must come first: start points the session and settings stores at this test's preference
        // files. The SpManager writes below then land in the fresh file rather than in one kept
        // from an earlier test.
        ServerStandIn.start()
        // The session and settings objects keep their stores from one test to the next.
        UserSession.clear()
        // The privacy notice counts as not yet accepted. privacyNoticeShowsUntilItIsAccepted
        // relies on this, and tests that need the notice out of the way accept it themselves.
        SpManager.setUserDataCollectAgree(false)
        SpManager.setSecuritySetState(0)
        // promoTabIsTitledByTheServerAndOpeningItClearsItsDot writes this switch as false;
        // removing it restores the brand default for the other tests.
        brandSettings().edit().remove("markets_tab_enabled").commit()
    }

    /** The shells of a test leave the event bus, which outlives the test, when they are destroyed. */
    @After
    fun tearDown() = shells.forEach { it.pause().stop().destroy() }

    /**
     * No token is set after UserSession.clear, so the user is a guest. Tab tags are "fragment"
     * plus the tab index: 0 is home, 2 trades, 3 discover.
     */
    @Test
    fun bottomBarSwitchesTabsAndSendsAGuestToLoginForTrades() {
        val main = startShell()
        val shell = shellOf(main)
        shell.binding.mainTabLayout.mBinding.tabDiscover.performClick()
        idle()
        val discover = shell.childFragmentManager.findFragmentByTag("fragment3")
        assertTrue(discover is DiscoverFragment && discover.isVisible)
        assertFalse(shell.childFragmentManager.findFragmentByTag("fragment0")!!.isVisible)

        // A guest's tap on Trades starts LoginActivity instead of creating the trades fragment, so
        // fragment2 stays absent.
        shell.binding.mainTabLayout.mBinding.tabTrades.performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertNull(shell.childFragmentManager.findFragmentByTag("fragment2"))
    }

    @Test
    fun chosenTabComesBackWhenTheShellIsRecreated() {
        SpManager.setUserDataCollectAgree(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { shells += it }
        idle()
        shellOf(controller.get()).binding.mainTabLayout.mBinding.tabDiscover.performClick()
        idle()
        // recreate tears the activity down and builds a new one through the same controller, so
        // the shell has to be looked up again from controller.get().
        controller.recreate()
        idle()
        val shell = shellOf(controller.get())
        assertTrue(shell.childFragmentManager.findFragmentByTag("fragment3")!!.isVisible)
        assertFalse(shell.childFragmentManager.findFragmentByTag("fragment0")!!.isVisible)
        // The tab bar's select index matches the tag number of the visible fragment (3 for
        // fragment3).
        assertEquals(3, shell.binding.mainTabLayout.select)
    }

    /** A tab menu whose background slides are turned off still draws the selected tab's background. */
    @Test
    fun tabMenuWithoutSlidesStillDrawsTheSelectedTabsBackground() {
        // A bare FragmentActivity only supplies a context; the TabMenu is never attached to it and
        // is drawn straight onto the recording canvas.
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().also { shells += it }.get()
        val tabs = TabMenu(activity).apply {
            addTab(newTab().setText("A"))
            addTab(newTab().setText("B"))
            setSelectedBackgroundColor(Color.RED)
            setEnableBackgroundAnimation(false)
        }
        val colours = mutableListOf<Int>()
        // This Canvas subclass records the paint colour of every drawRoundRect call and draws
        // nothing. The assertion only needs RED among those colours, whatever else is drawn.
        tabs.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { colours += paint.color }
        })
        assertTrue(Color.RED in colours)
    }

    @Test
    fun secondBackPressSendsTheAppToTheBackground() {
        SpManager.setUserDataCollectAgree(true)
        val main = startShell()
        // The first back press only shows the toast and leaves the task in front.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.tap_again_to_close), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        // The second press moves the task to the back and does not finish the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    /**
     * The version check that the shell runs when the network comes up (the system tells the app's network
     * callback, which posts network_available) finds a forced update: the prompt shows it and its button opens the store.
     */
    @Test
    fun forcedUpdateFoundByTheVersionCheckShowsThePromptWhoseButtonOpensTheStore() {
        // forceFlag 1 marks the update as forced; the expected prompt shows the version as "V "
        // plus versionName.
        ServerStandIn.answer("apk/checkVersion", """{"resultCode":"00000000","data":{"obj":{"id":0,"versionName":"9.9.9","introduction":"Faster charts","forceFlag":1,"dlPath":"https://dl.example/app.apk"}}}""")
        val main = startShell()
        // Robolectric's ConnectivityManager shadow sets INTERNET capabilities on the active
        // network. This is the signal that, per the test's description, reaches the app's network
        // callback and starts the version check.
        val network = main.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Waits first for the checkVersion request and then until the prompt's version text is
        // shown.
        val request = ServerStandIn.awaitRequest("apk/checkVersion") { shownText(main, "V 9.9.9") != null }
        assertEquals("android", request.requestUrl!!.queryParameter("apkType"))
        assertTrue(shownText(main, "Faster charts") != null)
        // A version change the user is told of cannot be skipped.
        assertNull(shownText(main, main.getString(R.string.cancel)))

        // The store is opened as an ACTION_VIEW intent, which Robolectric records as the next
        // started activity.
        shownText(main, "Update")!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun optionalUpdateCanBeSkippedAndTheEventPopUpFollows() {
        SpManager.setUserDataCollectAgree(true)
        // Answers the maintenance check with showMaintenance "0" instead of leaving it to a 404.
        answerNoMaintenance()
        // forceFlag 0 makes the update optional, and the same popWindow answer also carries an
        // event pop-up.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"appVersion":{"forceFlag":0,"versionName":"9.9.8","introduction":"Smaller download"},"appEvent":{"eventId":"ev-8","imgUrl":"https://img.example/ev-8.png"}}}}""")
        val main = startShell()
        ServerStandIn.awaitRequest("popWindow") { shownText(main, "V 9.9.8") != null }
        // The event image stays hidden while the update prompt is up; it only appears after
        // cancel.
        assertNull(shownView(main, R.id.ivEvent))
        shownText(main, main.getString(R.string.cancel))!!.performClick()
        idle()
        assertNull(shownText(main, "V 9.9.8"))
        assertTrue(shownView(main, R.id.ivEvent) != null)
    }

    @Test
    fun maintenanceNoticeShowsTheServersMessage() {
        // showMaintenance "1" turns the notice on, and its text is the server's maintenanceMessage
        // as given.
        ServerStandIn.answer("maintenance/v2", """{"resultCode":"00000000","data":{"obj":{"showMaintenance":"1","maintenanceMessage":"Back at 10:00 UTC"}}}""")
        val main = startShell()
        ServerStandIn.awaitRequest("maintenance/v2") { shownText(main, "Back at 10:00 UTC") != null }
        assertTrue(shownText(main, "Back at 10:00 UTC") != null)
    }

    /**
     * The migration entry targets server s-5, the session's server. whiteUserList is a
     * comma-separated list of account numbers, and 8800 is not in it, so the notice shows.
     */
    @Test
    fun serverMigrationNoticeShowsOnTheUsersServerUnlessTheAccountIsWhiteListed() {
        SpManager.setUserDataCollectAgree(true)
        UserSession.setToken("tk")
        UserSession.setServerId("s-5")
        UserSession.setAccountNo("8800")
        answerNoMaintenance()
        ServerStandIn.answer("account/serverMigrationList", """{"resultCode":"V00000","data":{"obj":[{"maintainServerId":"s-5","maintainServerName":"Live 5","maintainMsg":"Moving to a new server until 12:00","whiteUserList":"880011,770022"}]}}""")
        val main = startShell()
        ServerStandIn.awaitRequest("account/serverMigrationList") { shownText(main, "Moving to a new server until 12:00") != null }
        // The notice's account-manager link starts AccountManagerActivity.
        shownView(main, R.id.tvAccountManager)!!.performClick()
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // An account on the list may go on trading: no notice, and the start-up pop-ups follow.
        UserSession.setAccountNo("770022")
        // A second shell is built on top of the first; both controllers are in shells for
        // tearDown.
        val next = startShell()
        ServerStandIn.awaitRequest("popWindow")
        assertNull(shownText(next, "Moving to a new server until 12:00"))
    }

    /**
     * deep_link_value "code-INV42" is stored as the invite code "INV42", without the "code-"
     * prefix, and a guest is sent to sign-up.
     */
    @Test
    fun appLinkKeepsTheInviteCodeAndSendsAGuestToSignUp() {
        SpManager.setUserDataCollectAgree(true)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://brand.onelink.example/join?deep_link_value=code-INV42"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().also { shells += it }.get()
        idle()
        assertEquals("INV42", SpManager.getInviteCodeRegister(""))
        assertEquals(SignUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /**
     * The push type and PushParam arrive as intent extras. The expected page is
     * StSignalDetailsActivity, with the push id passed as st_user_id.
     */
    @Test
    fun pushTapOpensItsPageAndIsReported() {
        SpManager.setUserDataCollectAgree(true)
        ServerStandIn.answer("notificationMarketing/clickCnt/update", """{"resultCode":"V00000"}""")
        val push = Intent().putExtra("fcm_type", "113")
            .putExtra("fcm_data_p", PushParam(id = "sig-9", ruleId = "r-1", pushId = "p-1"))
        val main = Robolectric.buildActivity(MainActivity::class.java, push).setup().also { shells += it }.get()
        // Read right after setup with no idling, so the page is started while the shell is being
        // created.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(StSignalDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("sig-9", opened.getStringExtra("st_user_id"))
        // readUtf8 drains the recorded body's buffer, so the text is read once into report.
        val report = ServerStandIn.awaitRequest("notificationMarketing/clickCnt/update").body.readUtf8()
        // The click report must carry the push's ruleId and pushId as JSON fields.
        assertTrue(report, report.contains("\"ruleId\":\"r-1\"") && report.contains("\"pushId\":\"p-1\""))
    }

    /**
     * setUp left the notice unaccepted, so it shows at start.
     */
    @Test
    fun privacyNoticeShowsUntilItIsAccepted() {
        val main = startShell()
        val title = main.getString(R.string.user_data_collect_notice)
        assertTrue(shownText(main, title) != null)
        // Accepting stores the agreement in SpManager and removes the notice.
        shownText(main, main.getString(R.string.accept))!!.performClick()
        idle()
        assertTrue(SpManager.getUserDataCollectAgree(false))
        assertNull(shownText(main, title))
    }

    @Test
    fun euUserWhoAcceptsCookiesTurnsDataCollectionOn() {
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        // eeaCountry and display together bring up the cookie notice, titled important_notice.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"eeaCountry":true,"display":true}}}""")
        ServerStandIn.answer("collectData/switch", """{"code":"200"}""")
        val main = startShell()
        ServerStandIn.awaitRequest("popWindow") { shownText(main, main.getString(R.string.accept_cookies)) != null }
        assertTrue(shownText(main, main.getString(R.string.important_notice)) != null)
        shownText(main, main.getString(R.string.accept_cookies))!!.performClick()
        // awaitRequest fails the test if accepting cookies never sends collectData/switch.
        ServerStandIn.awaitRequest("collectData/switch")
    }

    @Test
    fun newVersionGuideShowsOnceItsLastPageIsPassed() {
        SpManager.setUserDataCollectAgree(true)
        SpManager.setNewVersionGuideShown(false)
        loggedIn()
        // The guide has one page, so its tvNext button is already on the last page.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"bottomGuidePopUp":{"imgList":[{"imgUrl":"https://img.example/g1.png","name":"Price alerts","seq":1}]}}}}""")
        val main = startShell()
        ServerStandIn.awaitRequest("popWindow") { shownView(main, R.id.tvNext) != null }
        // Passing the last page closes the guide and records it as shown.
        shownView(main, R.id.tvNext)!!.performClick()
        idle()
        assertNull(shownView(main, R.id.tvNext))
        assertTrue(SpManager.getNewVersionGuideShown(false))
    }

    @Test
    fun eventPopUpShowsItsImageAndCountsTheTap() {
        SpManager.setUserDataCollectAgree(true)
        answerNoMaintenance()
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"appEvent":{"eventId":"ev-7","imgUrl":"https://img.example/ev-7.png"}}}}""")
        val main = startShell()
        ServerStandIn.awaitRequest("popWindow") { shownView(main, R.id.ivEvent) != null }
        shownView(main, R.id.ivEvent)!!.performClick()
        // Accepts the event id in either the query or the body, since the test checks the URL and
        // body text together.
        val click = ServerStandIn.awaitRequest("events/addClicksCount")
        assertTrue(click.requestUrl.toString() + click.body.readUtf8(), (click.requestUrl.toString() + click.body.readUtf8()).contains("ev-7"))
    }

    @Test
    fun archivedAccountOpensTheAccountErrorPage() {
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        // realAccount true in the popWindow answer leads to the account error page.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"realAccount":true}}}""")
        val main = startShell()
        var opened: Intent? = null
        ServerStandIn.awaitRequest("popWindow") {
            // The done lambda runs the looper itself. generateSequence drains every started
            // intent, because nextStartedActivity removes each one it returns, and keeps the first
            // AccountErrorDialogActivity intent in opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            opened = opened ?: generateSequence { shadowOf(main).nextStartedActivity }
                .firstOrNull { it.component?.className == AccountErrorDialogActivity::class.java.name }
            opened != null
        }
        assertEquals(AccountErrorDialogActivity::class.java.name, opened?.component?.className)
        // The page gets the error type as an int extra; 2 is the value this answer leads to.
        assertEquals(2, opened!!.extras!!.getInt("type_account_error"))
    }

    @Test
    fun expiredTokenLogsTheUserOutToTheLoginPage() {
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        // tokenExpire "2" in the popWindow answer ends the session.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"tokenExpire":"2"}}}""")
        val main = startShell()
        var login: Intent? = null
        ServerStandIn.awaitRequest("popWindow") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Other screens may start first, so intents are drained until LoginActivity's turns
            // up.
            login = login ?: generateSequence { shadowOf(main).nextStartedActivity }
                .firstOrNull { it.component?.className == LoginActivity::class.java.name }
            login != null
        }
        assertTrue(login!!.hasExtra("data_token_error"))
        // The login intent carries the token-error flag, and the session is no longer logged in.
        assertFalse(UserSession.isLoggedIn())
    }

    @Test
    fun newcomerGiftIconOpensTheNewcomerEventPage() {
        SpManager.setUserDataCollectAgree(true)
        answerNoMaintenance()
        // showSide "1" shows the side gift icon (ivPageEvent) on the shell.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"newerGiftActivityV2":{"showSide":"1","showBottom":"0"}}}}""")
        val main = startShell()
        val shell = shellOf(main)
        ServerStandIn.awaitRequest("popWindow") { shell.binding.ivPageEvent.visibility == View.VISIBLE }
        shell.binding.ivPageEvent.performClick()
        idle()
        assertEquals(MainNewComerEventActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun homeTabShowsTheServersShortcuts() {
        SpManager.setUserDataCollectAgree(true)
        // Each kingkongSoltList entry becomes a shortcut labelled by its name.
        ServerStandIn.answer("kingkongslot/query/v1", """{"code":"200","data":{"obj":{"kingkongSoltList":[{"name":"Deposit now","code":"deposit"},{"name":"Copy a trader","code":"copy"}]}}}""")
        val main = startShell()
        val home = shellOf(main).childFragmentManager.findFragmentByTag("fragment0")
        // A guest's home tab is HomepageFragment; account type "5" gives StHomepageFragment
        // instead.
        assertTrue(home is HomepageFragment && home.isVisible)
        ServerStandIn.awaitRequest("kingkongslot/query/v1") { shownText(main, "Copy a trader") != null }
        assertTrue(shownText(main, "Deposit now") != null)
    }

    @Test
    fun copyTradingAccountsHomeTabOpensTheNoticesFromItsBell() {
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        UserSession.setAccountType("5")
        val main = startShell()
        val home = shellOf(main).childFragmentManager.findFragmentByTag("fragment0")
        assertTrue(home is StHomepageFragment && home.isVisible)
        (home as StHomepageFragment).getBinding().ivMessage.performClick()
        idle()
        // Checks every activity started so far, in any order, because the copy-trading home may
        // start others too.
        assertTrue(NoticeActivity::class.java.name in generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className })
    }

    /** The copy-trading home tab names the account shown, and after a switch of account the new one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-hdpi")
    fun copyTradingAccountsHomeTabShowsTheLabelOfTheAccountSwitchedTo() {
        // The qualifiers give the test a 360dp-wide phone screen.
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        UserSession.setAccountType("5")
        // Puts EURUSD in the quote store shared by every test in this process; the finally block
        // empties it again.
        marketWithEurUsd()
        try {
            // The label is written before the shell starts, so the home tab reads it at creation.
            accountLabel("Copy one")
            val main = startShell()
            assertTrue(shellOf(main).childFragmentManager.findFragmentByTag("fragment0") is StHomepageFragment)
            idle()
            assertTrue(shownText(main, "Copy one") != null)

            accountLabel("Copy two")
            // A plain "switch_account" string on the event bus acts as the account switch, which
            // the home tab answers by reading the new label.
            org.greenrobot.eventbus.EventBus.getDefault().post("switch_account")
            // The switch empties the quote store; the new account's products come back.
            marketWithEurUsd()
            idle()
            assertTrue(shownText(main, "Copy two") != null)
        } finally {
            clearMarket()
        }
    }

    /** The label the session keeps for the signed-in account. */
    private fun accountLabel(label: String) =
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_session", android.content.Context.MODE_PRIVATE)
            .edit().putString("accountLabel", label).commit()

    /**
     * With the markets tab off, tab 3 becomes the promo tab. The install-first flag lights its red
     * dot, and the promoTab answer titles it with R.string.info.
     */
    @Test
    fun promoTabIsTitledByTheServerAndOpeningItClearsItsDot() {
        // The brand whose bar has a promo tab in place of markets.
        brandSettings().edit().putBoolean("markets_tab_enabled", false).commit()
        SpManager.setUserDataCollectAgree(true)
        SpManager.setInstallApkFirst(true)
        ServerStandIn.answer("promoTab", """{"resultCode":"V00000","data":{"promoTab":false}}""")
        val main = startShell()
        val bar = shellOf(main).binding.mainTabLayout.mBinding
        ServerStandIn.awaitRequest("promoTab") { bar.tvDiscover.text.toString() == main.getString(R.string.info) }
        assertEquals(View.VISIBLE, bar.redDotDiscover.visibility)

        // Opening the promo tab hides the dot and clears the install-first flag, so the dot stays
        // gone afterwards.
        bar.tabDiscover.performClick()
        idle()
        val promo = shellOf(main).childFragmentManager.findFragmentByTag("fragment3")
        assertTrue(promo is PromoFragment && promo.isVisible)
        assertEquals(View.GONE, bar.redDotDiscover.visibility)
        assertFalse(SpManager.getInstallApkFirst(true))
    }

    @Test
    fun flutterPageOpensOnTheFlutterEngineWithItsRoute() {
        // Only a launcher for the Flutter page; its intent is read back through its shadow.
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        VauFlutterBoostActivity.launch(
            from, FlutterBoostRouteOptions.Builder().pageName("wallet/home").arguments(hashMapOf<String, Any>("tab" to 1)).build()
        )
        val page = Robolectric.buildActivity(VauFlutterBoostActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // The route name and its arguments reach the page unchanged, and the integer argument
        // stays an Int.
        assertEquals("wallet/home", page.url)
        assertEquals(1, page.urlParams["tab"])
        assertTrue(FlutterEngineManager.isInitialized())
        // The page registers itself as the current activity in ActivityStack.
        assertSame(page, ActivityStack.getInstance().currentActivity())
    }

    /** A logged-in user whose server is not being moved. */
    private fun loggedIn() {
        // The token alone makes UserSession count as logged in.
        UserSession.setToken("tk")
        answerNoMaintenance()
        // An empty migration list means no server is being moved, so no notice blocks the start-up
        // pop-ups.
        ServerStandIn.answer("account/serverMigrationList", """{"resultCode":"V00000","data":{"obj":[]}}""")
    }

    /** The newcomer gift bar above the tabs opens the newcomer page, whose unfinished deposit task opens the deposit page. */
    @Test
    fun newcomerGiftBarOpensTheNewcomerPageWhoseDepositTaskOpensTheDepositPage() {
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        // showBottom "1" shows the gift bar as the shell's inviteDialog.
        ServerStandIn.answer("popWindow", """{"resultCode":"00000000","data":{"obj":{"newerGiftActivityV2":{"showBottom":"1"}}}}""")
        // Account opening is done and the deposit task is not. The unfinished deposit task is the
        // one whose row the test taps, expecting the deposit page.
        ServerStandIn.answer("newerGiftActivity/getWBPStatus", """{"resultCode":"V00000","data":{"obj":{"newerGiftActivity":{
            "openAccountActivities":{"isShow":"1","isDone":"1","activities":[{"activityName":"Open an account","activityUrl":"1"}]},
            "depositActivities":{"isShow":"1","isDone":"0","activities":[{"activityName":"Deposit 100 USD","activityUrl":"4"}]}}}}}""")
        val main = startShell()
        val shell = shellOf(main)
        ServerStandIn.awaitRequest("popWindow") { shell.inviteDialog.isShowing }
        // Tapping the gift bar dismisses the dialog before the newcomer page opens.
        shell.inviteDialog.contentView.findViewById<View>(R.id.clGift).performClick()
        idle()
        assertFalse(shell.inviteDialog.isShowing)
        // opened drains the shell's started intents up to the newcomer page's intent and builds
        // that page.
        val event = opened(MainNewComerEventActivity::class.java)
        // The page's window has no real size, so it is laid out on every check; isShown and the
        // rows depend on that layout.
        ServerStandIn.awaitRequest("getWBPStatus") { textShown(layOut(event.window.decorView), "Deposit 100 USD") }
        clickText(event.window.decorView, "Deposit 100 USD")
        val page = shadowOf(event).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, page.component?.className)
        assertEquals(UrlConfig.getDepositUrl(), page.getStringExtra("vau_html_url"))
        // The newcomer page finishes once it has opened the deposit page.
        assertTrue(event.isFinishing)
    }

    /** The home tab's equity, floating profit and collapsed profit follow the account's figures; its watchlist table fills once the Markets tab has loaded the watchlist. */
    @Test
    fun homeTabShowsTheAccountsFiguresAndTheWatchlistOnceLoaded() {
        // Equity 987.50 is the 1000.00 balance plus the position's -12.50 profit; the floating and
        // collapsed profit both show -12.50.
        liveAccountWithWatchlist("""[{"symbol":"EURUSD"},{"symbol":"GBPUSD"}]""")
        val main = startShell()
        val shell = shellOf(main)
        val home = shell.childFragmentManager.findFragmentByTag("fragment0") as HomepageFragment
        // "..." is the placeholder shown until the account figures arrive.
        waitFor { home.binding.tvEquityTotal.text.toString().takeIf { it != "..." && it.isNotEmpty() } }
        assertEquals("987.50", home.binding.tvEquityTotal.text.toString())
        assertEquals("-12.50", home.binding.tvFloatingPnl.text.toString())
        assertEquals("-12.50", home.binding.tvCollapseProfit.text.toString())

        // The home tab's watchlist table stays empty until the Markets tab has requested
        // baseSymbol/superApp.
        shell.binding.mainTabLayout.mBinding.tabMarkets.performClick()
        idle()
        ServerStandIn.awaitRequest("baseSymbol/superApp")
        shell.binding.mainTabLayout.mBinding.tabHome.performClick()
        idle()
        val table = home.childFragmentManager.fragments.filterIsInstance<DealItemOptionalRankFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { table.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(listOf("EURUSD", "GBPUSD"), symbols(table))
    }

    /** The Markets tab's watchlist lists the account's symbols that trade here; "Sort low to high" puts the day's loser first. */
    @Test
    fun watchlistListsTheAccountsTradableSymbolsAndSortsThemLowToHigh() {
        // USDTRY has enable "0" and is left out, so the list holds 2 of the 3 watchlist symbols.
        liveAccountWithWatchlist("""[{"symbol":"EURUSD"},{"symbol":"GBPUSD"},{"symbol":"USDTRY"}]""")
        val main = startShell()
        shellOf(main).binding.mainTabLayout.mBinding.tabMarkets.performClick()
        val watchlist = waitFor { shellOf(main).childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MarketsChildWatchlistFragment>().firstOrNull() }
        val list = waitFor { watchlist.childFragmentManager.fragments.filterIsInstance<WatchlistAllItemFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.adapter?.itemCount == 2 } }
        assertEquals(listOf("EURUSD", "GBPUSD"), symbols(list))
        watchlist.binding.header.sortTitle.performClick()
        // The sort is by the day's change (rose): GBPUSD at -0.39 comes before EURUSD at 0.44.
        clickText(main.window.decorView, main.getString(R.string.sort_low_to_high))
        assertEquals(listOf("GBPUSD", "EURUSD"), symbols(list))
    }

    /** The watchlist that the Markets tab loads reaches the chart's open symbol search, whose Watchlist category then lists it. */
    @Test
    fun watchlistLoadedByTheMarketsTabReachesTheChartsOpenSymbolSearch() {
        // The chart is opened before any shell exists, so its Watchlist category starts with 0
        // items.
        liveAccountWithWatchlist("""[{"symbol":"EURUSD"},{"symbol":"GBPUSD"}]""")
        val chart = openChart(shells)
        click(chart.findViewById(R.id.tvSymbol))
        fun watchlist() = chart.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<SSCategorySymbolListFragment>()
            .lastOrNull { it.arguments?.getString("SS_CATEGORY_SYMBOL_GROUP_NAME") == chart.getString(R.string.watchlist) }?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(0, waitFor { watchlist() }.adapter?.itemCount)
        shellOf(startShell()).binding.mainTabLayout.mBinding.tabMarkets.performClick()
        // The chart is laid out again on each check so its RecyclerView binds the rows that the
        // Markets tab's load delivers.
        ServerStandIn.awaitRequest("baseSymbol/superApp") { layOut(chart.window.decorView, Duration.ofMillis(200)); watchlist()?.adapter?.itemCount == 2 }
        // childCount counts the rows actually laid out, not just the items in the adapter.
        assertEquals(2, watchlist()!!.childCount)
    }

    /** An empty watchlist says so and offers to add symbols, which opens the symbol manager. */
    @Test
    fun emptyWatchlistOffersToAddSymbols() {
        // An empty products array gives the no_symbols state with its add_symbols action.
        liveAccountWithWatchlist("[]")
        // The function permission check is answered as granted, as openTradeTab answers it.
        ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
        val main = startShell()
        shellOf(main).binding.mainTabLayout.mBinding.tabMarkets.performClick()
        ServerStandIn.awaitRequest("baseSymbol/superApp") { shownText(main, main.getString(R.string.no_symbols)) != null }
        clickText(main.window.decorView, main.getString(R.string.add_symbols))
        waitFor { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == ManageSymbolsActivity::class.java.name } }
    }

    /** A logged-in live account: EURUSD (+0.44 %), GBPUSD (-0.39 %) and the untradable USDTRY, 1,000 of balance, a position 12.50 down, and [watchlist]. */
    private fun liveAccountWithWatchlist(watchlist: String) {
        // Also accepts the privacy notice and logs in, so every caller starts from a signed-in
        // live account.
        SpManager.setUserDataCollectAgree(true)
        loggedIn()
        UserSession.setAccountNo("880011")
        UserSession.setAccountId("880011")
        // Account type "1" keeps HomepageFragment as the home tab, unlike the copy-trading type
        // "5".
        UserSession.setAccountType("1")
        val products = """[{"groupName":"Forex","symbolList":[{"symbol":"EURUSD","digits":5,"enable":"2","rose":0.44},
            {"symbol":"GBPUSD","digits":5,"enable":"2","rose":-0.39},{"symbol":"USDTRY","digits":3,"enable":"0"}]}]"""
        // This endpoint's data is a JSON object serialized to a string and nested inside the outer
        // JSON, not a plain object.
        ServerStandIn.answer("trade/product/list/v2/zip", org.json.JSONObject().put("code", "200")
            .put("data", org.json.JSONObject().put("currentTime", "1").put("productList", org.json.JSONArray(products)).toString()).toString())
        ServerStandIn.answer("account/getDetail", """{"code":"200","data":{"balance":1000.0,"credit":0.0,"marginUsed":0.0,"currency":"USD"}}""")
        // The one open position, on XAUUSD at -12.5, is the source of the -12.50 floating profit.
        ServerStandIn.answer("trade/list/order/v2", """{"code":"200","data":{"positionList":[{"orderId":"o1","symbol":"XAUUSD","totalProfit":"-12.5"}]}}""")
        ServerStandIn.answer("baseSymbol/superApp", """{"code":"200","data":{"isPopular":false,"products":$watchlist}}""")
        ShareMarketManager.getTempList().clear() // an earlier test's watchlist
        AccountState.sync() // as the splash does before the shell
        // Waits until the product list has filled the quote store, so a shell started afterwards
        // sees the products.
        ServerStandIn.awaitRequest("product/list/v2/zip") { ShareMarketManager.getProductGroups().isNotEmpty() }
    }

    /**
     * Reads every row's tvSymbol in adapter order. Laying out the root on the 1080x4000 area is
     * what creates the view holders; a row that is not laid out makes the `!!` throw.
     */
    private fun symbols(list: RecyclerView): List<String> {
        layOut(list.rootView)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvSymbol).text.toString() }
    }

    /**
     * Used by tests that expect the start-up pop-ups, so the maintenance check is answered instead
     * of getting a 404.
     */
    private fun answerNoMaintenance() =
        ServerStandIn.answer("maintenance/v2", """{"resultCode":"00000000","data":{"obj":{"showMaintenance":"0"}}}""")

    /**
     * Runs the looper for a second after setup so the creation posts and first requests get under
     * way.
     */
    private fun startShell(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { shells += it }.get()
        idle()
        return main
    }

    /**
     * The MainFragment is looked up by the activity's own mainFragmentTag; every tab fragment is a
     * child of it.
     */
    private fun shellOf(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment

    /** The store AppConfig reads the brand's switches from: it keeps the one it opened first, in an earlier test. */
    private fun brandSettings(): SharedPreferences {
        // Reading a switch forces AppConfig's lazy store to open, so the reflected delegate's
        // value is the same SharedPreferences instance AppConfig reads.
        AppConfig.isMarketsTabEnabled()
        val store = AppConfig::class.java.getDeclaredField("prefs\$delegate").apply { isAccessible = true }
        return (store.get(null) as Lazy<*>).value as SharedPreferences
    }

    /**
     * Advances the looper's clock by a second, running any posts delayed within that time as well
     * as those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The shown text view in the window (popups included) whose text is [text]. */
    private fun shownText(main: MainActivity, text: String): TextView? =
        views(main.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /**
     * Returns the first shown view with that id anywhere under the decor view.
     */
    private fun shownView(main: MainActivity, id: Int): View? =
        views(main.window.decorView).firstOrNull { it.id == id && it.isShown }

    /**
     * Flattens the tree in pre-order, each parent before its children, so firstOrNull finds the
     * topmost match first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
