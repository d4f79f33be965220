/*
 * Exercises the copy-trading community list with its filter and sort, the copy settings form, and
 * the Discover tabs (analysis, 24/7 news, webinar, FX TV) under Robolectric, each against replies
 * set with ServerStandIn.answer. Screens are hosted in one of two ways: a plain AppCompatActivity
 * holding a DiscoverFragment, whose child fragments are then found by type, or an activity built
 * from a caught intent. Each test sets its replies first, then waits in ServerStandIn.awaitRequest
 * on a UI or LiveData condition, idling the main looper inside the condition when work is posted.
 * It finally checks the shown state, the started intents and the request's JSON body or query.
 * setUp signs in with account number "8001" and account type "5", and turns the copy-trading
 * entrance on.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.fragment.AnalysesFragment
import cn.com.torrovo.signals.fragment.FxStreetFragment
import cn.com.torrovo.signals.fragment.WebTVFragment
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.signals.DiscoverFragment
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivity
import cn.com.torrovo.signals.stsignal.fragment.StCommunityFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StCommunityViewModel
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.trade.st.activity.StStrategyUpdateSettingsActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.UiState
import unnamed.UserSession

/** The copy-trading community and the copy settings of a copied strategy, driven through their screens. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    /**
     * Runs start first, then the sign-in and the session values, so every test begins signed in
     * with the copy-trading entrance shown.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        signInCopyTrading()
        UserSession.setAccountNo("8001")
        // With this account type the filter dialog opens directly; the sort-and-filter test
        // switches to an empty type and to "1" to see the other outcomes.
        UserSession.setAccountType("5")
        SpManager.setShowStEntrance(true)
    }

    @Test
    fun communityListsTheServersStrategiesAndOpensTheTappedOne() {
        // One strategy is answered, and the first request must carry the default filter values,
        // timeRange "3" and overallSort "7".
        ServerStandIn.answer("strategy/filter-signal", """{"code":"200","data":[{"strategyId":"s7","strategyName":"Steady gold","nickname":"Ann"}]}""")
        val (host, community) = hostCommunity()
        // idle runs inside the condition because the list is filled by posted work, and the
        // condition is checked again until the adapter has data.
        val request = ServerStandIn.awaitRequest("strategy/filter-signal") { idle(); community.adapterData().isNotEmpty() }
        val body = json(request.body.readUtf8())
        assertEquals("3", body["timeRange"])
        assertEquals("7", body["overallSort"])
        val list = community.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is the header that holds tvFilter and tvSort, so the single strategy s7 sits at
        // row 1; tapping it starts the details screen with strategy_id "s7".
        click(row(list, 1))
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(StStrategyDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("s7", opened.getStringExtra("strategy_id"))
    }

    @Test
    fun aFilterChosenInTheFilterDialogIsSentWithTheNextRequest() {
        ServerStandIn.answer("strategy/filter-signal", """{"code":"200","data":[{"strategyId":"s7","strategyName":"Steady gold"}]}""")
        val (host, community) = hostCommunity()
        ServerStandIn.awaitRequest("strategy/filter-signal") { idle(); community.adapterData().isNotEmpty() }
        val list = community.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The filter dialog opens from the header row, and its rows are then reached through the
        // host window's decor view.
        click(row(list, 0).findViewById(R.id.tvFilter))
        val filters = host.window.decorView.findViewById<RecyclerView>(R.id.filterRecyclerView)
        // Rows 4 and 19 are "last 12 months" and a win rate above 70%.
        click(row(filters, 4))
        click(row(filters, 19))
        // The second reply is set before confirm, so the request that confirm sends gets s8
        // instead of s7.
        ServerStandIn.answer("strategy/filter-signal", """{"code":"200","data":[{"strategyId":"s8","strategyName":"Long haul"}]}""")
        click(host.window.decorView.findViewById(R.id.confirmButton))
        // The wait holds until the adapter contains only s8, so the filtered page replaces the
        // earlier list rather than being appended to it.
        val request = ServerStandIn.awaitRequest("strategy/filter-signal") { idle(); community.adapterData().size == 1 && (community.adapterData()[0] as StrategyBean).strategyId == "s8" }
        val body = json(request.body.readUtf8())
        // The two chosen rows become timeRange "12" and winRate "0.7", and rating stays "0".
        // pageNum, parsed as a number, is back at 1.0.
        assertEquals("12", body["timeRange"])
        assertEquals("0.7", body["winRate"])
        assertEquals("0", body["rating"])
        assertEquals(1.0, body["pageNum"])
        assertEquals(listOf("s8"), community.adapterData().map { (it as StrategyBean).strategyId })
    }

    @Test
    fun sortAndFilterAskForACopyTradingAccountFirst() {
        ServerStandIn.answer("strategy/filter-signal", """{"code":"200","data":[{"strategyId":"s7","strategyName":"Steady gold"}]}""")
        // An empty token and an empty account type make the user a visitor, so tapping the filter
        // starts LoginActivity instead of opening the dialog.
        UserSession.setToken("")
        UserSession.setAccountType("")
        val (visitorHost, visitorCommunity) = discoverTab<StCommunityFragment>(R.string.community)
        ServerStandIn.awaitRequest("strategy/filter-signal") { idle(); visitorCommunity.adapterData().isNotEmpty() }
        click(row(visitorCommunity.requireView().findViewById(R.id.recyclerView), 0).findViewById(R.id.tvFilter))
        assertEquals(LoginActivity::class.java.name, shadowOf(visitorHost).nextStartedActivity?.component?.className)

        UserSession.setToken("tk")
        // Signed in with account type "1", the sort tap shows a prompt to open or switch to a
        // copy-trading account, and confirming it starts AccountManagerActivity.
        UserSession.setAccountType("1")
        val (host, community) = discoverTab<StCommunityFragment>(R.string.community)
        ServerStandIn.awaitRequest("strategy/filter-signal") { idle(); community.adapterData().isNotEmpty() }
        click(row(community.requireView().findViewById(R.id.recyclerView), 0).findViewById(R.id.tvSort))
        assertTrue(textShown(host.window.decorView, host.getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed)))
        click(clickableWithText(host.window.decorView, host.getString(R.string.confirm)))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }

    @Test
    fun aPageTheServerRefusesIsAskedForAgainByTheNextLoadMore() {
        // The server refuses with code "500", and the wait ends once the list state becomes
        // UiState.Error.
        ServerStandIn.answer("strategy/filter-signal", """{"code":"500","msg":"Busy"}""")
        val model = StCommunityViewModel()
        model.loadMore()
        ServerStandIn.awaitRequest("strategy/filter-signal") { model.uiListLiveData.value is UiState.Error }
        // The second loadMore must send pageNum 2.0. The JSON number reads back as a Double, which
        // is why 2.0 is compared rather than 2.
        model.loadMore()
        assertEquals(2.0, json(ServerStandIn.awaitRequest("strategy/filter-signal").body.readUtf8())["pageNum"])
    }

    @Test
    fun updatingCopySettingsSendsTheChangedFormAndClosesOnceConfirmed() {
        // The settings reply gives copyMode FIXED_VOLUME with value "0.5" and no take-profit, and
        // this shapes the update body checked below.
        ServerStandIn.answer("strategy-copy/settings", """{"code":"200","data":{"strategyNo":"ST-7","nickname":"Ann",
            "copyMode":"FIXED_VOLUME","copyModeValue":"0.5","stopLossPercentage":35,"minFollowVolume":0.01,"minVolRoundup":false}}""")
        // The settings screen is built from the intent that the manage screen started after its
        // update-settings item was tapped.
        val manage = tapCopyManageItem(R.string.update_settings)
        val opened = shadowOf(manage).nextStartedActivity
        assertEquals(StStrategyUpdateSettingsActivity::class.java.name, opened.component?.className)
        val activity = Robolectric.buildActivity(StStrategyUpdateSettingsActivity::class.java, opened).setup().get()
        val lots = activity.findViewById<EditText>(R.id.lotsInput)
        val settings = ServerStandIn.awaitRequest("strategy-copy/settings") { lots.text.toString() == "0.5" }
        // The settings request is keyed by the portfolio: its query id must be "pf-1".
        assertEquals("pf-1", settings.requestUrl?.queryParameter("id"))
        assertEquals("0.5", lots.text.toString())

        ServerStandIn.answer("strategy-copy/update", """{"code":"200","data":"ok"}""")
        // Only the stop loss changes, from 35 to 40. The body must equal the whole map, so every
        // value is sent as a string and the missing take-profit goes as an empty string.
        activity.findViewById<EditText>(R.id.stopLossInput).setText("40")
        click(activity.findViewById(R.id.submitButton))
        val decor = activity.window.decorView
        val request = ServerStandIn.awaitRequest("strategy-copy/update") { textShown(decor, activity.getString(R.string.update_successful)) }
        assertEquals(mapOf("portfolioId" to "pf-1", "copyMode" to "FIXED_VOLUME", "copyModeValue" to "0.5", "stopLossPercentage" to "40",
            "takeProfitPercentage" to "", "enableMinVol" to "false"), json(request.body.readUtf8()))
        // The activity closes only after tvEnd on the success dialog is clicked, which is why the
        // finishing check follows that click.
        click(decor.findViewById(R.id.tvEnd))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun copySettingsRefuseOutOfRangeValuesAndStayOpenWhenTheServerRefuses() {
        // The reply gives FORMULA mode with value "3" and minLotsRatioPerOrder 2.0. The margin
        // field shows "3.0", so the value is read as a number and formatted back.
        ServerStandIn.answer("strategy-copy/settings", """{"code":"200","data":{"copyMode":"FORMULA","copyModeValue":"3","minLotsRatioPerOrder":2.0,
            "stopLossPercentage":35,"takeProfitPercentage":50}}""")
        val activity = openSettings()
        val margin = activity.findViewById<EditText>(R.id.usedMarginInput)
        val stopLoss = activity.findViewById<EditText>(R.id.stopLossInput)
        val takeProfit = activity.findViewById<EditText>(R.id.takeProfitInput)
        ServerStandIn.awaitRequest("strategy-copy/settings") { margin.text.toString() == "3.0" }
        assertEquals("50", takeProfit.text.toString())
        val submit = activity.findViewById<View>(R.id.submitButton)

        // The refusals come in field order. A stop loss of 4 is refused first; then, with 95
        // accepted, a take profit of 3 is refused, so 5 and 95 both pass.
        stopLoss.setText("4")
        click(submit)
        assertEquals(activity.getString(R.string.stop_loss_should_be_5_and_95), ShadowToast.getTextOfLatestToast())

        stopLoss.setText("95")
        takeProfit.setText("3")
        click(submit)
        assertEquals(activity.getString(R.string.take_profit_should_be_5_and_95), ShadowToast.getTextOfLatestToast())

        takeProfit.setText("5")
        // With both percentages valid, a margin of 1.5 is refused with the generic message and the
        // field is emptied, while 2.5 below passes the local checks.
        margin.setText("1.5")
        click(submit)
        assertEquals(activity.getString(R.string.please_enter_a_valid_value), ShadowToast.getTextOfLatestToast())
        assertEquals("", margin.text.toString())

        // 2.5 reaches the server, which refuses it; its msg is shown as a toast and the screen
        // must stay open.
        ServerStandIn.answer("strategy-copy/update", """{"code":"500","msg":"Copying is paused"}""")
        margin.setText("2.5")
        click(submit)
        ServerStandIn.awaitRequest("strategy-copy/update") { ShadowToast.getTextOfLatestToast() == "Copying is paused" }
        assertEquals("Copying is paused", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun copySettingsArrowFoldsTheRiskBlockAndTheLabelsExplainTheirOption() {
        ServerStandIn.answer("strategy-copy/settings", """{"code":"200","data":{"copyMode":"FORMULA","copyModeValue":"3","stopLossPercentage":40}}""")
        val activity = openSettings()
        val stopLoss = activity.findViewById<EditText>(R.id.stopLossInput)
        ServerStandIn.awaitRequest("strategy-copy/settings") { stopLoss.text.toString() == "40" }
        val arrow = activity.findViewById<View>(R.id.riskArrow)
        // The first arrow tap hides the risk inputs and turns the arrow to 180 degrees, and the
        // second tap shows them again.
        click(arrow)
        assertFalse(stopLoss.isShown)
        assertEquals(180f, arrow.rotation)
        click(arrow)
        assertTrue(stopLoss.isShown)
        // Tapping the round-up label must show its explanation text in the window.
        click(activity.findViewById(R.id.lotRoundUpLabel))
        assertTrue(textShown(activity.window.decorView, activity.getString(R.string.lot_round_up_upon_you_and_selected_strategy)))
    }

    /** The copy settings of the copy pf-1 of strategy s1, as the manage list opens them. */
    private fun openSettings(): StStrategyUpdateSettingsActivity {
        // Built directly rather than through the manage list, with strategy_id "s1" and
        // portfolio_id "pf-1" as extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), StStrategyUpdateSettingsActivity::class.java)
            .putExtra("strategy_id", "s1").putExtra("portfolio_id", "pf-1")
        return Robolectric.buildActivity(StStrategyUpdateSettingsActivity::class.java, intent).setup().get()
    }

    @Test
    fun analysisTabListsTheAnalysesAndOpensTheTappedOne() {
        ServerStandIn.answer("analyses/list", """{"code":"200","data":{"obj":[{"id":"1","title":"Gold outlook","contentUrl":"https://news.example/a1","createTime":1700}]}}""")
        val (host, analyses) = discoverTab<AnalysesFragment>(R.string.analysis)
        val list = analyses.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val request = ServerStandIn.awaitRequest("analyses/list") { (list.adapter?.itemCount ?: 0) > 0 }
        // The first page asks with an empty createTime, whereas the FX TV list sends no date query
        // at all.
        assertEquals("", request.requestUrl?.queryParameter("createTime"))
        click(row(list, 0))
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, opened.component?.className)
        // The tapped analysis opens NewHtmlActivity with its contentUrl and title as extras.
        assertEquals("https://news.example/a1", opened.getStringExtra("vau_html_url"))
        assertEquals("Gold outlook", opened.getStringExtra("vau_html_title"))
    }

    /** The 24/7 tab shows the first page of news from the server, and a tap opens an item's whole text. */
    @Test
    fun newsTabShowsTheFirstPageAndATapOpensAnItemsWholeText() {
        ServerStandIn.answer("news/getHistorylist", """{"code":"200","data":{"dataList":[{"id":"f1","newsTitle":"Yen firms",
            "summary":"Yields dip","newsContent":"The yen rose as yields eased.","pubTime":1700}],"nextKey":"1700"}}""")
        val (_, news) = discoverTab<FxStreetFragment>("24/7")
        val list = news.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("news/getHistorylist") { (list.adapter?.itemCount ?: 0) == 1 }
        // The row first shows the summary. After a tap and an idle, the same tvSummary view must
        // show the full newsContent.
        assertEquals("Yields dip", row(list, 0).findViewById<TextView>(R.id.tvSummary).text.toString())
        click(row(list, 0))
        idle()
        assertEquals("The yen rose as yields eased.", row(list, 0).findViewById<TextView>(R.id.tvSummary).text.toString())
    }

    /** Discover asks the server for its webinars once its tabs are set up; a count above 0 puts the Webinar tab after the economic calendar. */
    @Test
    fun discoverAddsTheWebinarTabWhenTheServerHasWebinars() {
        ServerStandIn.answer("selectVideoCount/v1", """{"code":"200","data":{"obj":"2"}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The DiscoverFragment is added without selecting any tab, so the webinar request is sent
        // as the tabs are set up.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        val tabs = host.findViewById<TabLayout>(R.id.tabLayout)
        // titles is a lambda so that each call reads the tabs as they are at that moment, after
        // the webinar reply may have added one.
        val titles = { (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }
        ServerStandIn.awaitRequest("selectVideoCount/v1") { host.getString(R.string.webinar) in titles() }
        // A count of "2" must place the webinar tab's index exactly one past the economic
        // calendar's.
        assertEquals(titles().indexOf(host.getString(R.string.economic_calendar)) + 1, titles().indexOf(host.getString(R.string.webinar)))
    }

    @Test
    fun fxTvTabListsTheVideosAndPlaysTheTappedOneRecordingTheView() {
        ServerStandIn.answer("webtv/list", """{"code":"200","data":{"obj":[{"videoId":"v1","videoName":"Market open","url":"https://tv.example/v1","date":"34","views":"3"}]}}""")
        ServerStandIn.answer("webtv/addrecord", """{"code":"200"}""")
        val (host, videos) = discoverTab<WebTVFragment>(R.string.fx_tv)
        val list = videos.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val request = ServerStandIn.awaitRequest("webtv/list") { (list.adapter?.itemCount ?: 0) > 0 }
        // The first page sends no date query. The tap opens the video's url in NewHtmlActivity and
        // then sends addrecord with videoId v1.
        assertEquals(null, request.requestUrl?.queryParameter("date"))
        click(row(list, 0))
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, opened.component?.className)
        assertEquals("https://tv.example/v1", opened.getStringExtra("vau_html_url"))
        assertEquals("v1", ServerStandIn.awaitRequest("webtv/addrecord").requestUrl?.queryParameter("videoId"))
    }

    /** The Discover tab titled [title], selected on a Discover page hosted by a plain activity. */
    private inline fun <reified F : Fragment> discoverTab(title: Int): Pair<AppCompatActivity, F> =
        discoverTab(RuntimeEnvironment.getApplication().getString(title))

    /**
     * single fails the test when no tab, or more than one tab, has the title. Idling after adding
     * and after selecting lets the fragments be created before they are looked up.
     */
    private inline fun <reified F : Fragment> discoverTab(title: String): Pair<AppCompatActivity, F> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        idle()
        val tabs = host.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text.toString() == title }.select()
        idle()
        // The DiscoverFragment must be the host's only fragment, and the tab's fragment must be
        // the only fragment of type F among its children.
        return host to host.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /**
     * Reads the list adapter's data through BaseQuickAdapter, so the cast fails if the list uses
     * another adapter type.
     */
    private fun StCommunityFragment.adapterData(): List<*> =
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data

    /**
     * Returns the community fragment that exists right after Discover is added and idled, without
     * selecting any tab.
     */
    private fun hostCommunity(): Pair<AppCompatActivity, StCommunityFragment> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        idle()
        val community = host.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<StCommunityFragment>().single()
        return host to community
    }

    /**
     * Advances the main looper by 400 ms, running whatever falls due in that time; the conditions
     * above call it repeatedly while waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}
