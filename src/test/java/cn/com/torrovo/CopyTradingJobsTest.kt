/*
 * Drives copy-trading, signal, economic calendar, live-room, questionnaire and account screens
 * under Robolectric, one user job per test, and checks both what each screen shows and what it
 * sends. Each test first gives ServerStandIn a JSON answer for every endpoint path it will hit. It
 * then builds the activity or hosts the fragment and acts on views through click, row and the text
 * helpers. Last, it calls ServerStandIn.awaitRequest with the path and a condition on the screen,
 * and reads the returned request's query parameters or JSON body. UserSession and
 * ShareMarketManager keep their state from test to test, so tests that add a followed strategy
 * take it out in a finally block, and some tests destroy their screen before they end.
 */
package cn.com.torrovo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import cn.com.torrovo.common.view.custom.CalendarLineChart
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.ClearAndHideEditText
import cn.com.torrovo.signals.DiscoverFragment
import com.google.android.material.tabs.TabLayout
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.activity.EconomicCalendarActivity
import cn.com.torrovo.signals.activity.FiltersActivity
import cn.com.torrovo.signals.fragment.EconomyCalendarFragment
import cn.com.torrovo.signals.stsignal.activity.EditNicknameActivity
import cn.com.torrovo.signals.stsignal.activity.PersonalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StFollowListActivity
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyOffersActivity
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyOfferBean
import cn.com.torrovo.signals.stsignal.activity.StCreateAndEditStrategyActivity
import cn.com.torrovo.trade.st.fragment.StCopyTradingFragment
import cn.com.torrovo.trade.st.fragment.child.StCopyTradingProfitSharingFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.torrovo.signals.live.LiveListFragment
import cn.com.torrovo.signals.live.NewHistoryPlayerActivity
import cn.com.torrovo.signals.live.NewLivingPlayerActivity
import cn.com.torrovo.signals.viewModel.LiveListViewModel
import cn.com.torrovo.signals.stsignal.activity.StProviderToPublicTradeActivity
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyAddOrRemoveFundsActivity
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.trade.st.fragment.strategy.StStrategyOrdersPositionsFragment
import cn.com.torrovo.signals.stsignal.activity.StStrategyCopyActivity
import cn.com.torrovo.trade.activity.StStrategyPositionDetailsActivity
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import unnamed.ShareMarketManager
import cn.com.torrovo.signals.stsignal.activity.StSignalSearchActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivity
import cn.com.torrovo.signals.stsignal.fragment.StSearchItemFragment
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cn.com.torrovo.signals.stsignal.fragment.StAcademyFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import cn.com.torrovo.profile.ProfileFragment
import cn.com.torrovo.page.user.question.AsicQuestionnaireActivity
import cn.com.torrovo.page.user.accountManager.viewmodel.AccountManagerViewModel
import cn.com.torrovo.signals.stsignal.center.activity.StSignalCenterActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountState
import unnamed.DomainConfig
import unnamed.UserSession

/** Copy-trading, signals and discover jobs, driven through their screens. */
@RunWith(RobolectricTestRunner::class)
class CopyTradingJobsTest {

    /**
     * Runs before every test, starting ServerStandIn before signing in; ids that many tests expect
     * in requests, such as tk, st-3 and a-3, are set in no test body here, so they rest on the
     * state this leaves.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        signInCopyTrading()
    }

    @Test
    fun economicCalendarDetailShowsTheEventAndFollowSetsAReminder() {
        // The detail answer has isRemind 0, which the test pairs with the Follow label, and
        // chartData answers an empty list so the chart request completes with no points; remind
        // answers plain success for the tap below.
        ServerStandIn.answer("finCalendar/detail", """{"code":"200","data":{"obj":{"title":"CPI","importance":"high","isRemind":0}}}""")
        ServerStandIn.answer("finCalendar/chartData", """{"code":"200","data":{"obj":[]}}""")
        ServerStandIn.answer("finCalendar/remind", """{"code":"200"}""")
        // The event id travels as the calendar_id extra, and the remind request must later carry
        // the same 42 as its dataId.
        val intent = Intent(RuntimeEnvironment.getApplication(), EconomicCalendarActivity::class.java).putExtra("calendar_id", "42")
        val activity = Robolectric.buildActivity(EconomicCalendarActivity::class.java, intent).setup().get()
        val follow = activity.findViewById<TextView>(R.id.followButton)
        val title = activity.findViewById<TextView>(R.id.titleView)
        // Waits on the detail request until the title reads CPI, so the follow button's visibility
        // and label are checked only after the detail answer has reached the screen.
        ServerStandIn.awaitRequest("finCalendar/detail") { title.text.toString() == "CPI" }
        assertEquals(View.VISIBLE, follow.visibility)
        assertEquals(activity.getString(R.string.follow), follow.text.toString())

        // With isRemind 0 the tap must send finCalendar/remind with the event id and the user
        // token as query parameters, then turn the label into Unfollow.
        click(follow)
        val remind = ServerStandIn.awaitRequest("finCalendar/remind")
        assertEquals("42", remind.requestUrl?.queryParameter("dataId"))
        assertEquals("tk", remind.requestUrl?.queryParameter("userToken"))
        assertEquals(activity.getString(R.string.unfollow), follow.text.toString())
    }

    /** An event's chart whose last point was tapped redraws the shorter history that it reloads when the screen comes back. */
    @Test
    fun economicCalendarChartRedrawsAShorterHistoryAfterItsLastPointWasTapped() {
        // Builds three JSON points with actual values 1.2, 1.5 and 1.1, each pubTime built from
        // its index; interpolating the list uses Kotlin's List toString, giving [a, b, c], which
        // is a valid JSON array because every element is already a JSON object.
        val points = listOf("1.2", "1.5", "1.1").mapIndexed { i, value -> """{"actualVal":"$value","pubTime":"2024.0${i + 1}.15"}""" }
        ServerStandIn.answer("finCalendar/detail", """{"code":"200","data":{"obj":{"title":"CPI","isRemind":0}}}""")
        ServerStandIn.answer("finCalendar/chartData", """{"code":"200","data":{"obj":$points}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), EconomicCalendarActivity::class.java).putExtra("calendar_id", "42")
        // The controller is kept rather than just the activity, so the same screen can be paused
        // and resumed later in the test.
        val screen = Robolectric.buildActivity(EconomicCalendarActivity::class.java, intent).setup()
        val chart = screen.get().findViewById<CalendarLineChart>(R.id.chartView)
        ServerStandIn.awaitRequest("finCalendar/chartData") { chart.isShown }
        // Laying out the decor view gives the chart a real width and height, which the touch
        // position and the bitmap size below are computed from.
        layOut(screen.get().window.decorView)
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same time and place, 10 px in from the chart's right edge and 50
        // px down, make one tap at the right end, which the test's name ties to the last of the
        // three points.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { chart.dispatchTouchEvent(MotionEvent.obtain(time, time, it, chart.width - 10f, 50f, 0)) }

        // The chartData answer is replaced by the first two points before pause and resume, so the
        // reload the test waits for brings a history one point shorter than the index that was
        // tapped.
        ServerStandIn.answer("finCalendar/chartData", """{"code":"200","data":{"obj":${points.take(2)}}}""")
        screen.pause().resume()
        ServerStandIn.awaitRequest("finCalendar/chartData") { chart.isShown }
        // Idling the main looper runs any work the reload posted before the chart is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        // The test has no assertion: it passes when drawing the chart into a bitmap of its own
        // size, with two points after the third was tapped, completes without an exception.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun calendarFiltersReturnTheChosenAreaAndImportance() {
        // The order of the areas matters: index 0 is All, 1 is US and 2 is EU, so row 2 below
        // picks EU.
        ServerStandIn.answer("finCalendar/areas", """{"code":"200","data":{"obj":[{"areaCode":"all","areaName":"All"},
            {"areaCode":"US","areaName":"United States"},{"areaCode":"EU","areaName":"Euro area"}]}}""")
        // The screen opens with US as the chosen area and no importance, and the result must
        // report the newly tapped EU and high instead of them.
        val intent = FiltersActivity.createIntent(RuntimeEnvironment.getApplication(), "US", null)
        val activity = Robolectric.buildActivity(FiltersActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until row 2 has a view holder, so the click lands on a laid-out EU row rather than
        // failing on a missing one.
        ServerStandIn.awaitRequest("finCalendar/areas") { list.findViewHolderForAdapterPosition(2) != null }
        click(row(list, 2))
        click(activity.findViewById(R.id.highButton))
        click(activity.findViewById(R.id.confirmButton))
        // Confirm must finish with RESULT_OK and put the chosen area code and importance in the
        // result intent under areaCode and importance.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("EU", shadowOf(activity).resultIntent.getStringExtra("areaCode"))
        assertEquals("high", shadowOf(activity).resultIntent.getStringExtra("importance"))
    }

    @Test
    fun academyOpensTheChosenCopyTradingLessonAsAnH5Page() {
        // A bare AppCompatActivity hosts the fragment in android.R.id.content; commitNow attaches
        // it at once, so its views can be found on the next line.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, StAcademyFragment()).commitNow()
        click(host.findViewById(R.id.layoutWhatIsCopyTrading))
        // nextStartedActivity gives the intent the host was asked to start; the page URL must be
        // the current H5 base from DomainConfig followed by the lesson path, under the
        // vau_html_url extra.
        val page = shadowOf(host).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, page.component?.className)
        assertEquals(DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/whatIsCopyTrading", page.getStringExtra("vau_html_url"))
    }

    @Test
    fun favouriteStrategiesListCountsTheWatchedStrategies() {
        // Two watched strategies and totalCount "2": the title must end with (2) and the list must
        // hold both rows.
        ServerStandIn.answer("watched-relation/list/watching/v2", """{"code":"200","data":{"watchingList":[
            {"strategyId":"s1","strategyName":"Alpha","watchingStatus":true},{"strategyId":"s2","strategyName":"Beta","watchingStatus":true}],"totalCount":"2"}}""")
        val activity = Robolectric.buildActivity(StFollowListActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.tvTitle)
        // The wait ends when the count reaches the title; the request asks for the first page for
        // the signed-in stUserId st-3.
        val request = ServerStandIn.awaitRequest("list/watching/v2") { title.text.endsWith("(2)") }
        assertEquals(activity.getString(R.string.favourite_strategies) + "(2)", title.text.toString())
        assertEquals("1", request.requestUrl?.queryParameter("pageNum"))
        assertEquals("st-3", request.requestUrl?.queryParameter("stUserId"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter?.itemCount)

        ServerStandIn.answer("watched-relation/remove/withAccountId", """{"code":"200"}""")
        // Row 1 is Beta, so tapping its collect icon must remove s2; the wait ends when the
        // activity's result code becomes 8.
        click(row(list, 1).findViewById(R.id.ivCollect))
        val remove = ServerStandIn.awaitRequest("remove/withAccountId") { shadowOf(activity).resultCode == 8 }
        // json parses the request body into a map; the remove body names the user, strategy s2 and
        // account a-3, and nothing else.
        assertEquals(mapOf("stUserId" to "st-3", "strategyId" to "s2", "accountId" to "a-3"), json(remove.body.readUtf8()))
    }

    @Test
    fun signalProviderProfileShowsTheProviderAndTheirStrategies() {
        // totalCopiers 12 and the two strategies feed the copier count and the strategy count
        // checked below; status true is part of the answer after which the signal centre button
        // must be visible.
        ServerStandIn.answer("user/signalDetails", """{"code":"200","data":{"userDto":{"nickname":"Ann","stUserId":"p-1","totalCopiers":12},
            "strategies":[{"strategyId":"s1","strategyName":"Alpha"},{"strategyId":"s2","strategyName":"Beta"}],"status":true}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), StSignalDetailsActivity::class.java).putExtra("st_user_id", "p-1")
        val activity = Robolectric.buildActivity(StSignalDetailsActivity::class.java, intent).setup().get()
        val nickname = activity.findViewById<TextView>(R.id.tvNickname)
        val request = ServerStandIn.awaitRequest("user/signalDetails") { nickname.text.toString() == "Ann" }
        // The details request carries the provider id from the st_user_id extra together with the
        // signed-in account, as a JSON body.
        assertEquals(mapOf("stUserId" to "p-1", "accountId" to "a-3"), json(request.body.readUtf8()))
        assertEquals("2", activity.findViewById<TextView>(R.id.tvStrategyCount).text.toString())
        // layOut's result is passed to textShown, so the search for Alpha runs over the laid-out
        // decor view where list rows exist.
        assertTrue(textShown(layOut(activity.window.decorView), "Alpha")) // the list's first row
        assertEquals("12", activity.findViewById<TextView>(R.id.tvCopiers).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnSignalCenter).visibility)
    }

    @Test
    fun aStrategyNotCopiedOpensItsDetailsWithItsOfferFromTheActionButton() {
        // The one strategy carries offerId o-2, so its row's action is expected to open the
        // strategy details with that offer.
        ServerStandIn.answer("user/signalDetails", """{"code":"200","data":{"userDto":{"nickname":"Ann","stUserId":"p-1"},
            "strategies":[{"strategyId":"s1","strategyName":"Alpha","offerId":"o-2"}],"status":true}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), StSignalDetailsActivity::class.java).putExtra("st_user_id", "p-1")
        val activity = Robolectric.buildActivity(StSignalDetailsActivity::class.java, intent).setup().get()
        // Waits until Alpha is shown on the laid-out screen before reaching into row 0 of rv, so
        // the row's tvAction exists.
        ServerStandIn.awaitRequest("user/signalDetails") { textShown(layOut(activity.window.decorView), "Alpha") }
        click(row(activity.findViewById(R.id.rv), 0).findViewById(R.id.tvAction))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StStrategyDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("o-2", opened.getStringExtra("offer_id"))
    }

    @Test
    fun nicknameNeedsFourCharactersAndComesBackTrimmed() {
        // maxCount 20 is the upper bound that the refusal message quotes; four, the lower bound,
        // comes from the resource's own text.
        val intent = EditNicknameActivity.createIntent(RuntimeEnvironment.getApplication(), nickname = "Ann", maxCount = "20")
        val activity = Robolectric.buildActivity(EditNicknameActivity::class.java, intent).setup().get()
        val confirm = activity.findViewById<View>(R.id.btnConfirm)
        // The first confirm comes before any typing, so the starting text from nickname Ann is
        // refused: the toast formats 20 into the message and the screen stays open.
        click(confirm)
        assertEquals(activity.getString(R.string.enter_4_x_characters, "20"), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // Ann Lee with a trailing space is eight characters; the returned nickname must drop the
        // space, leaving seven.
        activity.findViewById<ClearAndHideEditText>(R.id.etNickname).setText("Ann Lee ")
        click(confirm)
        assertTrue(activity.isFinishing)
        // Result code 1 with the trimmed nickname is what the profile test later feeds back
        // through receiveResult.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals("Ann Lee", shadowOf(activity).resultIntent.getStringExtra("nickname"))
    }

    @Test
    fun discoverTabShowsCopyTradingTabsByAccount() {
        // Language en, the copy-trading entrance shown and account type 5 give the first expected
        // row of tabs: community, academy and announcements, then the literal 24/7 tab, then the
        // four shared tabs.
        SpManager.setLanguageLang("en")
        SpManager.setShowStEntrance(true)
        UserSession.setAccountType("5")
        assertEquals(listOf(R.string.community, R.string.academy, R.string.announcements).map { RuntimeEnvironment.getApplication().getString(it) } +
            listOf("24/7") + listOf(R.string.economic_calendar, R.string.analysis, R.string.newsletter, R.string.fx_tv).map { RuntimeEnvironment.getApplication().getString(it) },
            discoverTabs())

        // The second call hosts a fresh Discover fragment, so the tabs follow the changed session:
        // copy trading and community lead, academy and announcements are gone, and the same five
        // trailing tabs remain.
        UserSession.setToken("")
        UserSession.setAccountType("1")
        assertEquals(listOf(R.string.copy_trading, R.string.community).map { RuntimeEnvironment.getApplication().getString(it) } +
            listOf("24/7") + listOf(R.string.economic_calendar, R.string.analysis, R.string.newsletter, R.string.fx_tv).map { RuntimeEnvironment.getApplication().getString(it) },
            discoverTabs())
    }

    @Test
    fun economicCalendarSetsAReminderAndOpensTheTappedEvent() {
        ServerStandIn.answer("finCalendar/list", """{"code":"200","data":{"obj":{"finIndexs":[{"dataId":"42","title":"CPI","isRemind":0}]}}}""")
        val host = hostDiscover()
        // The calendar is a child of the single fragment the host holds; filterIsInstance with
        // single fails the test if Discover holds no calendar fragment or more than one.
        val calendar = host.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<EconomyCalendarFragment>().single()
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list request must carry the token and the default importance all; the wait ends once
        // the calendar adapter holds data.
        val request = ServerStandIn.awaitRequest("finCalendar/list") { calendar.adapter.data.isNotEmpty() }
        assertEquals("tk", request.requestUrl?.queryParameter("userToken"))
        assertEquals("all", request.requestUrl?.queryParameter("importance"))
        ServerStandIn.answer("finCalendar/remind", """{"code":"200"}""")
        // Tapping row 0's ivState sends remind for dataId 42, after which the same view, read as a
        // TextView, must show the reminder-set text.
        click(row(list, 0).findViewById(R.id.ivState))
        assertEquals("42", ServerStandIn.awaitRequest("finCalendar/remind").requestUrl?.queryParameter("dataId"))
        assertEquals(host.getString(R.string.reminder_set), row(list, 0).findViewById<TextView>(R.id.ivState).text.toString())
        // Tapping the row itself rather than ivState opens the event's detail screen with its id
        // as the calendar_id extra.
        click(row(list, 0))
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(EconomicCalendarActivity::class.java.name, opened.component?.className)
        assertEquals("42", opened.getStringExtra("calendar_id"))
    }

    @Test
    fun searchFindsStrategiesByNameAndOpensTheChosenOne() {
        // The user id is set before the screen starts, because the top-strategies request is
        // awaited without any tap; that request still expects stUserId st-3.
        UserSession.setUserId("u-7")
        ServerStandIn.answer("strategy/getTopClickStrategies", """{"code":"200","data":[{"clickedStrategyId":"S-501","name":"Silver line"}]}""")
        ServerStandIn.answer("signal/list/search", """{"code":"200","data":[{"signalId":"s9","signalName":"Gold rush","stUserId":"p-1"}]}""")
        val activity = Robolectric.buildActivity(StSignalSearchActivity::class.java).setup().get()
        // A lambda rather than a value: the search-result fragments exist only after the search is
        // run, so each call re-reads the child fragments of every top-level fragment.
        val fragments = { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<StSearchItemFragment>() }
        // The fragments are told apart by their type argument, top or search, and by tab_type,
        // which holds the localized strategies title.
        val top = fragments().single { it.arguments?.getString("type") == "top" && it.arguments?.getString("tab_type") == activity.getString(R.string.strategies) }
        val topList = ServerStandIn.awaitRequest("getTopClickStrategies") { top.topStrategyAdapter.data.isNotEmpty() }
        assertEquals("st-3", topList.requestUrl!!.queryParameter("stUserId"))
        // Row 0 of the top list must show the name of the one top-clicked strategy.
        assertTrue(textShown(row(top.requireView().findViewById(R.id.recyclerView), 0), "Silver line"))
        val input = activity.findViewById<EditText>(R.id.b)
        input.setText("gold")
        // The search runs through the editor action IME_ACTION_SEARCH, as a keyboard's search key
        // would, after the keyword gold is set in the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = fragments().single { it.arguments?.getString("type") == "search" && it.arguments?.getString("tab_type") == activity.getString(R.string.strategies) }
        val request = ServerStandIn.awaitRequest("signal/list/search") { results.searchStrategyAdapter.data.isNotEmpty() }
        val body = json(request.body.readUtf8())
        assertEquals("gold", body["keyword"])
        assertEquals("st-3", body["stUserId"])
        // json returns numbers as doubles, so the first page reads as 1.0 while keyword and
        // stUserId stay strings.
        assertEquals(1.0, body["pageNum"])
        click(row(results.requireView().findViewById(R.id.recyclerView), 0))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StStrategyDetailsActivity::class.java.name, opened.component?.className)
        // The result's signalId s9 is the strategy_id extra the details screen receives.
        assertEquals("s9", opened.getStringExtra("strategy_id"))
    }

    /** The details show the strategy; the heart watches it and counts one watcher more. */
    @Test
    fun strategyDetailsShowTheStrategyAndWatchingItCountsOneMore() {
        // Account type 5 is set before the screen starts; the answers give 7 copiers and 12
        // watchers that the user is not yet watching.
        UserSession.setAccountType("5")
        ServerStandIn.answer("strategy/detail/top", """{"code":"200","data":{"strategyId":"s1","strategyName":"Alpha","summaryData":{"copiers":7}}}""")
        ServerStandIn.answer("strategy/fans/count", """{"code":"200","data":{"totalCount":"12","watched":false}}""")
        ServerStandIn.answer("watched-relation/saveWithAccountId", """{"code":"200"}""")
        val activity = Robolectric.buildActivity(StStrategyDetailsActivity::class.java, detailsIntent("s1")).setup().get()
        ServerStandIn.awaitRequest("strategy/detail/top") { activity.findViewById<TextView>(R.id.r).text.toString() == "Alpha" }
        val watchers = activity.findViewById<TextView>(R.id.m)
        // The block yields null until the watchers text reads 12, so waitFor hands back a value
        // only once the fan count answer is shown.
        waitFor { watchers.text.toString().takeIf { it == "12" } }
        assertEquals("7", activity.findViewById<TextView>(R.id.n).text.toString())
        // The click sends saveWithAccountId with user, strategy s1 and account a-3, and the shown
        // count must go from 12 to 13.
        click(activity.findViewById(R.id.h))
        val watch = ServerStandIn.awaitRequest("saveWithAccountId")
        assertEquals(mapOf("stUserId" to "st-3", "strategyId" to "s1", "accountId" to "a-3"), json(watch.body.readUtf8()))
        assertEquals("13", watchers.text.toString())
    }

    /** Copy from the strategy's details: less than the minimum is refused, a right amount is sent. */
    @Test
    fun copyingAStrategyRefusesLessThanTheMinimumAndSendsTheAmount() {
        UserSession.setAccountType("5")
        UserSession.setCurrencyType("USD")
        // The copy-trading account gets 2500 in balance and equity, more than both amounts tried
        // below, so only the strategy's minimum can refuse the 20.
        ShareMarketManager.getStAccountInfo().apply { balance = 2500.0; equity = 2500.0 }
        ServerStandIn.answer("strategy/detail/top", """{"code":"200","data":{"strategyId":"s1","strategyName":"Alpha"}}""")
        // submit-load-kyc gives the form minFollowAmount 50 and a default stop loss of 40, and
        // that 40 reappears as stopLossPercentage in the submitted body.
        ServerStandIn.answer("strategy-copy/submit-load-kyc", """{"code":"200","data":{"strategyId":"s1","minFollowAmount":50,"stopLossDefaultPercentage":"40"}}""")
        ServerStandIn.answer("strategy-copy/submit-kyc", """{"code":"200","data":{}}""")
        val details = Robolectric.buildActivity(StStrategyDetailsActivity::class.java, detailsIntent("s1")).setup().get()
        ServerStandIn.awaitRequest("strategy/detail/top") { details.findViewById<TextView>(R.id.r).text.toString() == "Alpha" }
        click(details.findViewById(R.id.q))
        // Under Robolectric the click only records the intent, so the test builds the copy screen
        // itself from the intent the details screen asked to start.
        val copy = Robolectric.buildActivity(StStrategyCopyActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val amount = copy.findViewById<EditText>(R.id.etInvestmentAmount)
        // The amount field fills once the load answer arrives; the test waits for that so its own
        // text is not overwritten afterwards.
        ServerStandIn.awaitRequest("submit-load-kyc") { amount.text.isNotEmpty() }
        amount.setText("20")
        click(copy.findViewById(R.id.tvSubmit))
        // 20 is below the minimum 50, which the refusal quotes with two decimals and the currency
        // as 50.00 USD.
        assertEquals(copy.getString(R.string.the_minimum_investment_x, "50.00 USD"), ShadowToast.getTextOfLatestToast())
        amount.setText("300")
        // The copy mode's list drops down below its field.
        click(copy.findViewById<View>(R.id.copyModeSelector).findViewById(R.id.inputView))
        // clickText finds the fixed-lots entry by its text in the opened list and taps it,
        // choosing the mode that the body reports as FIXED_VOLUME.
        clickText(copy.window.decorView, copy.getString(R.string.fixed_lots))
        // lots typed a key at a time, down to the form's minimum's hundredths
        copy.findViewById<EditText>(R.id.etFixedLots).apply { setText(""); "0.05".forEach { append(it.toString()) } }
        // With 300 above the minimum and 0.05 lots, the submit now goes to
        // strategy-copy/submit-kyc.
        click(copy.findViewById(R.id.tvSubmit))
        val decor = copy.window.decorView
        // Waits until the copy-successful text shows on the screen, then reads the body of the
        // submit request.
        val body = json(ServerStandIn.awaitRequest("strategy-copy/submit-kyc") { textShown(decor, copy.getString(R.string.copy_successful)) }.body.readUtf8())
        // The body holds strategy s1, the amount as the string 300.0, the default stop loss 40,
        // the mode FIXED_VOLUME and the lots 0.05, read key by key against the expected list.
        assertEquals(listOf("s1", "300.0", "40", "FIXED_VOLUME", "0.05"), listOf("strategyId", "followAmount", "stopLossPercentage", "copyMode", "copyModeValue").map { body[it] })
        assertTrue(textShown(decor, copy.getString(R.string.copy_successful)))
    }

    /** The error path of copying from the details: a copy that the server refuses (below the strategy's minimum) shows its message, not the success. */
    @Test
    fun aCopyThatTheServerRefusesShowsItsMessage() {
        UserSession.setAccountType("5")
        UserSession.setCurrencyType("USD")
        ShareMarketManager.getStAccountInfo().apply { balance = 2500.0; equity = 2500.0 }
        // The copy screen is started directly with a strategy_id extra, skipping the details; the
        // submit answer is code 500 with a message.
        ServerStandIn.answer("strategy-copy/submit-load-kyc", """{"code":"200","data":{"strategyId":"s1","minFollowAmount":50,"stopLossDefaultPercentage":"40"}}""")
        ServerStandIn.answer("strategy-copy/submit-kyc", """{"code":"500","msg":"The minimum investment is 100 USD"}""")
        val copy = Robolectric.buildActivity(StStrategyCopyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), StStrategyCopyActivity::class.java)
            .putExtra("strategy_id", "s1")).setup().get()
        val amount = copy.findViewById<EditText>(R.id.etInvestmentAmount)
        ServerStandIn.awaitRequest("submit-load-kyc") { amount.text.isNotEmpty() }
        // 60 passes the form's own minimum of 50, so the request is sent and the refusal comes
        // only from the server's answer.
        amount.setText("60")
        click(copy.findViewById(R.id.tvSubmit))
        // The server's msg must become the latest toast, and the success text must not appear on
        // the screen.
        ServerStandIn.awaitRequest("strategy-copy/submit-kyc") { ShadowToast.getTextOfLatestToast() == "The minimum investment is 100 USD" }
        assertFalse(textShown(copy.window.decorView, copy.getString(R.string.copy_successful)))
    }

    /** Pausing a running copy, once confirmed, sends its portfolio. */
    @Test
    fun pauseCopyingAfterConfirmationSendsThePortfolio() {
        // Gson builds the followed strategy from JSON: s1 in portfolio pf-1 with followingStatus
        // "1".
        val strategy = com.google.gson.Gson().fromJson("""{"strategyId":"s1","portfolioId":"pf-1","followingStatus":"1"}""", StShareStrategyData::class.java)
        // The strategy is added to the follow list ShareMarketManager returns and taken out again
        // in finally, so a failed assertion cannot leave it behind for later tests.
        ShareMarketManager.getFollowStrategyList().add(strategy)
        try {
            ServerStandIn.answer("account/pause/following", """{"code":"200"}""")
            // tapCopyManageItem returns the activity after the pause item is picked; the dialog's
            // confirm button, found by its text, must be tapped before anything is sent.
            val activity = tapCopyManageItem(R.string.pause_copying)
            click(clickableWithText(activity.window.decorView, activity.getString(R.string.confirm)))
            // The wait ends when the view model's pause-or-resume LiveData holds true, and the
            // body carries only the portfolio id.
            val request = ServerStandIn.awaitRequest("pause/following") { activity.viewModel.responsePauseOrResumeStrategyLiveData.value == true }
            assertEquals(mapOf("portfolioId" to "pf-1"), json(request.body.readUtf8()))
        } finally {
            ShareMarketManager.getFollowStrategyList().remove(strategy)
        }
    }

    /**
     * Intent for the details screen of one strategy id, shared by the details and copy tests.
     */
    private fun detailsIntent(strategyId: String) =
        Intent(RuntimeEnvironment.getApplication(), StStrategyDetailsActivity::class.java).putExtra("strategy_id", strategyId)

    @Test
    fun becomingAPublicProviderNeedsTheAuthorityAcceptedFirstThenTheProfileOpensTheProviderCentre() {
        UserSession.setAccountType("5")
        // authorityAccepted "false" with depositAccepted "true" leaves one condition open, after
        // which the agree link must be visible.
        ServerStandIn.answer("account/openCondition", """{"code":"200","data":{"authorityAccepted":"false","depositAccepted":"true"}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        // The safe-call chain yields null until tvStrategyCount and its parent view exist; that
        // parent is the entry clicked twice, before and after becoming a provider.
        val provider = waitFor { host.findViewById<View>(R.id.tvStrategyCount)?.parent as? View }
        click(provider)
        val activity = Robolectric.buildActivity(StProviderToPublicTradeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val agree = activity.findViewById<View>(R.id.tvAuthorityAgree)
        ServerStandIn.awaitRequest("account/openCondition") { agree.visibility == View.VISIBLE }

        ServerStandIn.answer("account/update/authorityAccepted", """{"code":"200"}""")
        // openCondition is answered again with authorityAccepted "true" before the agree tap,
        // because the test then waits for a second conditions request that must hide the link.
        ServerStandIn.answer("account/openCondition", """{"code":"200","data":{"authorityAccepted":"true","depositAccepted":"true"}}""")
        click(agree)
        // The authority update carries accountId a-3 as a query parameter.
        assertEquals("a-3", ServerStandIn.awaitRequest("update/authorityAccepted").requestUrl?.queryParameter("accountId"))
        ServerStandIn.awaitRequest("account/openCondition") { agree.visibility == View.INVISIBLE }
        // After the reload the link is INVISIBLE rather than GONE, and the checked icon is shown
        // in its place.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivAuthorityChecked).visibility)

        ServerStandIn.answer("user/become-signal", """{"code":"200"}""")
        click(activity.findViewById(R.id.tvNext))
        // become-signal sends the account and the st user id in its body, and the screen finishes
        // once it succeeds.
        val request = ServerStandIn.awaitRequest("user/become-signal") { activity.isFinishing }
        assertEquals(mapOf("accountId" to "a-3", "stUserId" to "st-3"), json(request.body.readUtf8()))
        assertTrue(activity.isFinishing)
        // The same profile entry, tapped after the provider screen finished, now opens the signal
        // centre instead of the become-provider screen.
        click(provider)
        assertEquals(StSignalCenterActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun manageRemoveFundsTakesTheAmountOutOfTheCopyOnceConfirmed() {
        UserSession.setCurrencyType("USD")
        // Balance 200 with minFollowAmount 50 and no credit: 200 − 50 = 150 may come out, shown as
        // 150.00 USD.
        val strategy = com.google.gson.Gson().fromJson("""{"portfolioId":"pf-1","balance":"200","investmentCredit":"0","minFollowAmount":"50"}""", StShareStrategyData::class.java)
        ShareMarketManager.getFollowStrategyList().add(strategy)
        try {
            // Picking remove funds starts the funds screen; the test checks the target class and
            // builds the screen from that intent.
            val activity = tapCopyManageItem(R.string.remove_funds)
            val funds = shadowOf(activity).nextStartedActivity
            assertEquals(StStrategyAddOrRemoveFundsActivity::class.java.name, funds.component?.className)
            val screen = Robolectric.buildActivity(StStrategyAddOrRemoveFundsActivity::class.java, funds).setup().get()
            assertEquals(screen.getString(R.string.money_removed), screen.findViewById<TextView>(R.id.tvMoneyAllocatedTitle).text.toString())
            // At most the balance above the minimum copy amount comes out.
            assertTrue(screen.findViewById<TextView>(R.id.tvAvailableInvestment).text.endsWith(": 150.00 USD"))
            // The figure's label explains it in a sheet.
            click(screen.findViewById(R.id.tvAvailableInvestment))
            assertTrue(textShown(layOut(screen.window.decorView), screen.getString(R.string.max_removable_investment)))
            ServerStandIn.answer("trade/update/allocation/v2", """{"code":"200","data":"ok"}""")
            // 30 is within the 150 available; next opens a confirmation whose confirm button must
            // be tapped before the request goes out.
            screen.findViewById<EditText>(R.id.etAmount).setText("30")
            click(screen.findViewById(R.id.tvNext))
            click(clickableWithText(screen.window.decorView, screen.getString(R.string.confirm)))
            val decor = screen.window.decorView
            val body = json(ServerStandIn.awaitRequest("update/allocation/v2") { textShown(decor, screen.getString(R.string.success)) }.body.readUtf8())
            assertEquals(listOf("pf-1", "REMOVE", 30.0), listOf(body["portfolioId"], body["type"], body["amount"].toString().toDouble()))
            assertTrue(textShown(decor, screen.getString(R.string.success)))
        } finally {
            ShareMarketManager.getFollowStrategyList().remove(strategy)
        }
    }

    @Test
    fun stopCopyingAfterConfirmationRemovesTheCopy() {
        UserSession.setOneClickTradingType("0")
        ServerStandIn.answer("account/remove/follower/v2", """{"code":"200"}""")
        val activity = tapCopyManageItem(R.string.stop_copying)
        val decor = activity.window.decorView
        // Stopping is sent only after the dialog's confirm button is tapped, and the wait ends
        // when the success text shows.
        click(clickableWithText(decor, activity.getString(R.string.confirm)))
        val request = ServerStandIn.awaitRequest("remove/follower/v2") { textShown(decor, activity.getString(R.string.success)) }
        // The portfolio id goes as a query parameter, not in a body.
        assertEquals("pf-1", request.requestUrl?.queryParameter("portfolioId"))
        assertTrue(textShown(decor, activity.getString(R.string.success)))
    }

    /** The copy's Positions tab lists its positions; the tapped one's details close it. */
    @Test
    fun copiedStrategyListsItsPositionsAndTheTappedOnesDetailsCloseIt() {
        ServerStandIn.answer("trade/position/close", """{"code":"200"}""")
        // Two positions; row 1 is XAUUSD with orderId o1, stOrder st-9 and volume 0.5.
        val strategy = com.google.gson.Gson().fromJson("""{"strategyId":"s1","portfolioId":"pf-1",
            "positions":[{"orderId":"o0","stOrder":"st-8","volume":"0.2","symbol":"EURUSD"},{"orderId":"o1","stOrder":"st-9","volume":"0.5","symbol":"XAUUSD"}]}""", StShareStrategyData::class.java)
        ShareMarketManager.getFollowStrategyList().add(strategy)
        try {
            RuntimeEnvironment.setQualifiers("+h1200dp") // room for the list below the copy's summary
            // The orders screen gets the copy's portfolio, strategy and OPEN state in a
            // StrategyOrderBaseData extra; its positions fragment is then found among the
            // activity's fragments.
            val orders = Robolectric.buildActivity(StStrategyOrdersActivity::class.java, Intent(RuntimeEnvironment.getApplication(), StStrategyOrdersActivity::class.java)
                .putExtra("data_strategy", StrategyOrderBaseData().apply { portfolioId = "pf-1"; signalStrategyId = "s1"; type = EnumStrategyFollowState.OPEN })).setup().get()
            val positions = orders.supportFragmentManager.fragments.filterIsInstance<StStrategyOrdersPositionsFragment>().single()
            // Tapping row 1 starts the details with orderId o1 as param_order_number, while the
            // close request below names the position by its stOrder st-9.
            click(row(positions.requireView().findViewById(R.id.recyclerView), 1))
            val intent = shadowOf(orders).nextStartedActivity
            assertEquals("o1", intent.getStringExtra("param_order_number"))
            val activity = Robolectric.buildActivity(StStrategyPositionDetailsActivity::class.java, intent).setup().get()
            click(activity.findViewById(R.id.closeButton))
            val request = ServerStandIn.awaitRequest("trade/position/close") { textShown(activity.window.decorView, activity.getString(R.string.close_confirmed)) }
            // The close body carries the portfolio, st-9 as positionId and the full volume 0.5 as
            // a string.
            assertEquals(mapOf("portfolioId" to "pf-1", "positionId" to "st-9", "volume" to "0.5"), json(request.body.readUtf8()))
            assertTrue(textShown(activity.window.decorView, activity.getString(R.string.close_confirmed)))
        } finally {
            ShareMarketManager.getFollowStrategyList().remove(strategy)
        }
    }

    /** The copy's Positions tab still lists its positions after the live strategy data is reloaded with the same positions. */
    @Test
    fun copiedStrategysPositionsStayListedWhenItsDataIsReloaded() {
        val strategy = com.google.gson.Gson().fromJson("""{"strategyId":"s1","portfolioId":"pf-1",
            "positions":[{"orderId":"o0","symbol":"EURUSD"},{"orderId":"o1","symbol":"XAUUSD"}]}""", StShareStrategyData::class.java)
        ShareMarketManager.getFollowStrategyList().add(strategy)
        val screen = Robolectric.buildActivity(StStrategyOrdersActivity::class.java, Intent(RuntimeEnvironment.getApplication(), StStrategyOrdersActivity::class.java)
            .putExtra("data_strategy", StrategyOrderBaseData().apply { portfolioId = "pf-1"; signalStrategyId = "s1"; type = EnumStrategyFollowState.OPEN })).setup()
        try {
            val positions = screen.get().supportFragmentManager.fragments.filterIsInstance<StStrategyOrdersPositionsFragment>().single()
            // Posting this string on the default EventBus makes the copy's data reload; afterwards
            // the list must still show two rows and the shared strategy's positions must keep the
            // order o0, o1.
            org.greenrobot.eventbus.EventBus.getDefault().post("data_success_followers_order_st")
            assertEquals(2, positions.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
            assertEquals(listOf("o0", "o1"), strategy.positions?.map { it.orderId })
        } finally {
            // The screen is torn down before the strategy is removed, so no live screen sees the
            // list change.
            screen.pause().stop().destroy()
            ShareMarketManager.getFollowStrategyList().remove(strategy)
        }
    }

    @Test
    fun addFundsToACopiedStrategySendsTheAmountAsAnAddition() {
        UserSession.setCurrencyType("USD")
        // 500 in balance and equity leaves room for the 50 that is added.
        ShareMarketManager.getStAccountInfo().apply { balance = 500.0; equity = 500.0 }
        ServerStandIn.answer("trade/update/allocation/v2", """{"code":"200","data":"ok"}""")
        // The strategy orders screen's "Add funds" entry opens the funds screen with these extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), StStrategyAddOrRemoveFundsActivity::class.java)
            .putExtra("data_strategy", StrategyOrderBaseData().apply { portfolioId = "pf-1" })
            .putExtra("SOURCE_TYPE", "ADD")
        // SOURCE_TYPE ADD opens the add mode, whose title must be money_allocated, where the
        // remove mode shows money_removed.
        val activity = Robolectric.buildActivity(StStrategyAddOrRemoveFundsActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.money_allocated), activity.findViewById<TextView>(R.id.tvMoneyAllocatedTitle).text.toString())
        activity.findViewById<EditText>(R.id.etAmount).setText("50")
        // Unlike removal, adding sends the request after next with no confirm tap.
        click(activity.findViewById(R.id.tvNext))
        val success = activity.getString(R.string.success)
        val body = json(ServerStandIn.awaitRequest("update/allocation/v2") { textShown(activity.window.decorView, success) }.body.readUtf8())
        assertEquals("pf-1", body["portfolioId"])
        assertEquals("ADD", body["type"])
        assertEquals(50.0, body["amount"].toString().toDouble(), 0.0)
        // Tapping the success message's OK closes the screen.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertTrue(activity.isFinishing)
    }

    /** A large amount to add splits into a balance part and a credit part that add up to it. */
    @Test
    fun addFundsSplitsALargeAmountIntoBalanceAndCreditThatAddUpToIt() {
        UserSession.setCurrencyType("USD")
        // Equity 40,000,000 is balance 30,000,000 plus credit 10,000,000, so balance is three
        // quarters of it; credit is reset in finally because the account info is shared with later
        // tests.
        ShareMarketManager.getStAccountInfo().apply { balance = 30000000.0; equity = 40000000.0; credit = 10000000.0 }
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), StStrategyAddOrRemoveFundsActivity::class.java)
                .putExtra("data_strategy", StrategyOrderBaseData().apply { portfolioId = "pf-1" })
                .putExtra("SOURCE_TYPE", "ADD")
            val activity = Robolectric.buildActivity(StStrategyAddOrRemoveFundsActivity::class.java, intent).setup().get()
            activity.findViewById<EditText>(R.id.etAmount).setText("12345678.91")
            // The expected parts follow the 3:1 split: 12,345,678.91 × 0.75 = 9,259,259.1825,
            // shown as 9,259,259.18, and the credit part 3,086,419.73 is the rest, so the two add
            // back to 12,345,678.91.
            assertEquals("9,259,259.18", activity.findViewById<TextView>(R.id.tvUsedBalanceValue).text.toString())
            assertEquals("3,086,419.73", activity.findViewById<TextView>(R.id.tvUsedCreditValue).text.toString())
        } finally {
            ShareMarketManager.getStAccountInfo().credit = 0.0
        }
    }

    @Test
    fun strategyOffersAreFilledUpToFiveAndSubmittedTogether() {
        // One active offer, number 1, with a minimum of 100 and ratio 0.10; submitting must fill
        // in numbers 2 to 5 and send all five together.
        ServerStandIn.answer("strategy/offer/list", """{"code":"200","data":{"offers":[{"offerNo":1,"active":true,"minInvestmentPerCopy":"100","profitShareRatio":"0.10","offerId":"o1"}]}}""")
        ServerStandIn.answer("strategy/offer/submit", """{"code":"200"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), StStrategyOffersActivity::class.java)
            .putExtra("data", StrategyBean(strategyId = "s1", stUserId = "p-1", loginAccountCurrency = "USD"))
            .putExtra("type", "edit_open")
        val activity = Robolectric.buildActivity(StStrategyOffersActivity::class.java, intent).setup().get()
        // The list request names strategy s1 and provider p-1 from the StrategyBean extra.
        val list = ServerStandIn.awaitRequest("offer/list") { activity.viewModel.offersList.isNotEmpty() }
        assertEquals(mapOf("strategyId" to "s1", "stUserId" to "p-1"), json(list.body.readUtf8()))

        click(activity.findViewById(R.id.tvSubmit))
        val submit = ServerStandIn.awaitRequest("offer/submit") { activity.isFinishing }
        val offers = json(submit.body.readUtf8())["offers"] as List<*>
        // Offer numbers come back from json as doubles 1.0 to 5.0; offer 1 keeps its id and 0.10
        // ratio, while offer 2 gets a minimum of 50 although offer 1 has 100.
        assertEquals(listOf(1.0, 2.0, 3.0, 4.0, 5.0), offers.map { (it as Map<*, *>)["offerNo"] })
        assertEquals("o1", (offers[0] as Map<*, *>)["offerId"])
        assertEquals("0.10", (offers[0] as Map<*, *>)["profitShareRatio"])
        assertEquals("50", (offers[1] as Map<*, *>)["minInvestmentPerCopy"])
        // The screen must finish with RESULT_OK and isUpdateOffer true in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("isUpdateOffer", false))
    }

    /** An offer's header stays pinned at the top when one scroll moves it past the top in a go. */
    @Test
    fun strategyOfferHeaderStaysPinnedWhenScrolledPastTheTopInOneGo() {
        ServerStandIn.answer("strategy/offer/list", """{"code":"200","data":{"offers":[{"offerNo":1,"active":true,"offerId":"o1"}]}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), StStrategyOffersActivity::class.java)
            .putExtra("data", StrategyBean(strategyId = "s1", stUserId = "p-1", loginAccountCurrency = "USD"))
            .putExtra("type", "edit_open")
        val activity = Robolectric.buildActivity(StStrategyOffersActivity::class.java, intent).setup().get()
        ServerStandIn.awaitRequest("offer/list") { activity.viewModel.offersList.isNotEmpty() }
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list is measured and laid out by hand at 1080 × 500, so view holders exist and the
        // scroll works with real sizes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 500)
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        // One scroll of the header's height plus 20 px carries it wholly above the top in one
        // step; the view at position 0 afterwards must sit at 0 once its translation is added.
        list.scrollBy(0, header.height + 20)
        val pinned = list.findViewHolderForAdapterPosition(0)?.itemView
        assertEquals(0f, pinned?.let { it.top + it.translationY })
    }

    @Test
    fun copierProfitSharingStatementShowsTheServerFigures() {
        // USD is used in the formatted profit; account type 5 is set before the Trade tab opens,
        // so its copy-trading pages are the ones hosted.
        UserSession.setCurrency("USD")
        ServerStandIn.answer("profit-sharing/profile/follower", """{"code":"200","data":{"currentTotalProfit":"12.5","totalSharedProfit":"3"}}""")
        UserSession.setAccountType("5")
        // The copy-trading account's Trade tab holds the copy-trading pages; the statement is their fourth tab.
        val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
        val copy = openTradeTab(screens).childFragmentManager.fragments.filterIsInstance<StCopyTradingFragment>().single()
        // Tab index 3 is the fourth tab; selecting it creates the statement fragment, which
        // waitFor waits on until it has a view.
        copy.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        val statement = waitFor { copy.childFragmentManager.fragments.filterIsInstance<StCopyTradingProfitSharingFragment>().singleOrNull()?.takeIf { it.view != null } }
        val floating = statement.requireView().findViewById<TextView>(R.id.tvCurrentFloatingProfit)
        val request = ServerStandIn.awaitRequest("profile/follower") { floating.text.startsWith("12.5") }
        assertEquals("a-3", request.requestUrl?.queryParameter("accountId"))
        // 12.5 from the server shows as 12.50 USD; the shared profit 3 is checked only by its
        // prefix.
        assertEquals("12.50 USD", floating.text.toString())
        assertTrue(statement.requireView().findViewById<TextView>(R.id.tvTotalSharedProfit).text.startsWith("3"))
        screens.single().pause().stop().destroy()
    }

    @Test
    fun webinarListPutsLiveRoomsFirstAndOpensLiveOrReplayPlayers() {
        // Live room 7 has liveStatus 1 and a playbackUrl, replay 8 has liveStatus 2 and
        // recRoadcastUrl; each ends up as the playbackUrl extra of its own player.
        ServerStandIn.answer("getLiveStreamList/v1", """{"code":"200","data":{"obj":[{"id":7,"liveStatus":1,"playbackUrl":"live-7"}]}}""")
        ServerStandIn.answer("getHistoryAwsLiveStreamListPage/v1", """{"code":"200","data":{"obj":{"rows":[{"id":8,"liveStatus":2,"recRoadcastUrl":"replay-8"}]}}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = ContainerFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
        // The model is taken from the parent's store before the child is added, so the test sees
        // the list data only when LiveListFragment gets its LiveListViewModel from the parent
        // fragment.
        val model = ViewModelProvider(parent)[LiveListViewModel::class.java]
        parent.childFragmentManager.beginTransaction().add(ContainerFragment.CONTAINER, LiveListFragment()).commitNow()
        // The total LiveData holds a pair: the wait ends when its first value is true, and its
        // second is the merged list of rows.
        ServerStandIn.awaitRequest("getHistoryAwsLiveStreamListPage/v1") { model.dataListTotalLiveData.value?.first == true }
        val rows = model.dataListTotalLiveData.value!!.second
        // Live rows come before replays, so room 7's index must be lower than replay 8's.
        assertTrue(rows.indexOfFirst { it.id == 7L } < rows.indexOfFirst { it.id == 8L })
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        // the section header before the replays shows its title and takes no tap
        val header = row(list, rows.indexOfFirst { it.itemType == 10 })
        assertEquals(host.getString(R.string.past_webinar), header.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Tapping the header must start nothing, so nextStartedActivity stays null.
        click(header)
        assertNull(shadowOf(host).nextStartedActivity)

        // The replay row opens the history player with its recRoadcastUrl, and the live row then
        // opens the live player with its playbackUrl.
        click(row(list, rows.indexOfFirst { it.id == 8L }))
        val replay = shadowOf(host).nextStartedActivity
        assertEquals(NewHistoryPlayerActivity::class.java.name, replay.component?.className)
        assertEquals("replay-8", replay.getStringExtra("playbackUrl"))
        click(row(list, rows.indexOfFirst { it.id == 7L }))
        val live = shadowOf(host).nextStartedActivity
        assertEquals(NewLivingPlayerActivity::class.java.name, live.component?.className)
        assertEquals("live-7", live.getStringExtra("playbackUrl"))
    }

    @Test
    fun liveRoomLikeShowsTheCountTheServerAnswers() {
        // The answer's 43 is the new count, and virtualLikeCount 42 from the intent is what shows
        // before the tap.
        ServerStandIn.answer("addAndCancelLike/v1", """{"code":"200","data":{"obj":43}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewLivingPlayerActivity::class.java)
            .putExtra("channelId", 7L).putExtra("playbackUrl", "live-7").putExtra("virtualLikeCount", 42L).putExtra("liveStatus", 1)
        val activity = Robolectric.buildActivity(NewLivingPlayerActivity::class.java, intent).setup().get()
        val likes = activity.findViewById<TextView>(R.id.viewLikeCount)
        assertEquals("42", likes.text.toString())
        click(activity.findViewById(R.id.ivLike))
        val request = ServerStandIn.awaitRequest("addAndCancelLike/v1") { likes.text.toString() == "43" }
        // The like request sends channel id 7 and isLike 1 as query parameters, and the shown
        // count becomes the server's 43.
        assertEquals("7", request.requestUrl?.queryParameter("id"))
        assertEquals("1", request.requestUrl?.queryParameter("isLike"))
        assertEquals("43", likes.text.toString())
    }

    @Test
    fun liveRoomHidesThePromoIconWhenTheServerHasNoPromos() {
        // An empty promo list answers the room's promo request; the wait ends once the promo
        // LiveData holds any value, so the icon is checked after the answer is handled.
        ServerStandIn.answer("events/getListByListStream/v1", """{"code":"200","data":{"obj":[]}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewLivingPlayerActivity::class.java)
            .putExtra("channelId", 7L).putExtra("playbackUrl", "live-7").putExtra("liveStatus", 1)
        val activity = Robolectric.buildActivity(NewLivingPlayerActivity::class.java, intent).setup().get()
        ServerStandIn.awaitRequest("getListByListStream/v1") { activity.viewModel.refreshLivePromoListLiveData.value != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivMessageLeft).visibility)
    }

    @Test
    fun publishingADraftStrategyNeedsEveryRequiredFieldThenSendsTheStrategyWithItsOffers() {
        ServerStandIn.answer("strategy/new/v3", """{"code":"200","data":{"strategyId":"s-new"}}""")
        // The draft has avatar, name, source account and one active offer but no paymentAccount,
        // which is the field lacking for the first publish.
        val draft = StrategyBean(avatar = "a.png", strategyName = "Alpha", sourceAccount = "1001",
            offers = arrayListOf(StrategyOfferBean(offerNo = 1, active = true)))
        val incomplete = Robolectric.buildActivity(StCreateAndEditStrategyActivity::class.java, createIntent(draft)).setup().get()
        click(incomplete.findViewById(R.id.tvPublish))
        // Publishing the incomplete draft shows the complete-all-required toast.
        assertEquals(incomplete.getString(R.string.please_complete_all_required_information), ShadowToast.getTextOfLatestToast())

        // copy() adds paymentAccount 1002 to the same draft, and a second screen built from it
        // publishes through strategy/new/v3.
        val activity = Robolectric.buildActivity(StCreateAndEditStrategyActivity::class.java, createIntent(draft.copy(paymentAccount = "1002"))).setup().get()
        click(activity.findViewById(R.id.tvPublish))
        val body = json(ServerStandIn.awaitRequest("strategy/new/v3").body.readUtf8())
        // The body carries the name, both accounts and the login account a-3, with the draft's
        // single offer.
        assertEquals(listOf("Alpha", "1001", "1002", "a-3"), listOf(body["strategyName"], body["sourceAccount"], body["paymentAccount"], body["loginAccountId"]))
        assertEquals(1, (body["offers"] as List<*>).size)
    }

    /** A failed update of an open strategy whose name is unchanged can be sent again: the name stays on the screen's copy. */
    @Test
    fun updatingAnOpenStrategyAgainAfterAFailedUpdateSendsIt() {
        // The open strategy is passed with type edit_open, and strategy/load answers the same
        // fields, so the name is unchanged when updating.
        val open = StrategyBean(strategyId = "s-1", avatar = "a.png", strategyName = "Alpha", sourceAccount = "1001", paymentAccount = "1002")
        ServerStandIn.answer("strategy/load", """{"code":"200","data":{"strategyId":"s-1","avatar":"a.png","strategyName":"Alpha","sourceAccount":"1001","paymentAccount":"1002"}}""")
        ServerStandIn.answer("strategy/update/v3", """{"code":"500","msg":"Try again later"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), StCreateAndEditStrategyActivity::class.java)
            .putExtra("data", open).putExtra("type", "edit_open")
        val activity = Robolectric.buildActivity(StCreateAndEditStrategyActivity::class.java, intent).setup().get()
        ServerStandIn.awaitRequest("strategy/load")
        click(activity.findViewById(R.id.tvUpdate))
        val failed = ServerStandIn.awaitRequest("strategy/update/v3") { ShadowToast.getTextOfLatestToast() == "Try again later" }
        // The failed update leaves strategyName out of the body, since the name did not change.
        assertNull(json(failed.body.readUtf8())["strategyName"])

        // After the 500 answer a second tap must still send an update for s-1.
        click(activity.findViewById(R.id.tvUpdate))
        assertEquals("s-1", json(ServerStandIn.awaitRequest("strategy/update/v3").body.readUtf8())["strategyId"])
    }

    @Test
    fun publicProfileSavesTheNicknameChosenOnTheNicknameScreen() {
        UserSession.setUserId("u-7")
        UserSession.setUserNick("Ann")
        ServerStandIn.answer("userForum/update", """{"code":"200","data":{}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity::class.java).putExtra("IS_VERIFIED", "1")
        val controller = Robolectric.buildActivity(PersonalDetailsActivity::class.java, intent).setup()
        val activity = controller.get()
        val nickname = activity.findViewById<TextView>(R.id.tvNickname)
        click(nickname)
        // The nickname tap starts the editor for a result, passing the current nickname Ann.
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditNicknameActivity::class.java.name, editor.intent.component?.className)
        assertEquals("Ann", editor.intent.getStringExtra("nickname"))

        // receiveResult feeds back result code 1 and the new nickname as the editor would, after
        // which the screen updates the profile.
        shadowOf(activity).receiveResult(editor.intent, 1, Intent().putExtra("nickname", "Ann Lee"))
        val request = ServerStandIn.awaitRequest("userForum/update") { nickname.text.toString() == "Ann Lee" }
        val body = request.body.readUtf8()
        // The body is multipart form data: the userNick field name, the new nickname and user id
        // u-7 must all appear, and the body itself is the failure message.
        assertTrue(body, body.contains("name=\"userNick\"") && body.contains("Ann Lee") && body.contains("u-7"))
        // UserSession must keep the new nickname after the update.
        assertEquals("Ann Lee", UserSession.getUserNick())
        // The screen would otherwise go on showing its loading dialog for later tests' requests.
        controller.pause().stop().destroy()
    }

    @Test
    fun questionnaireShowsTheIncorrectAnswerPromptOnAFailAndReturnsThePassOnceAllAreRight() {
        // Ten questions Q1 to Q10, each with two answers, Right n then Wrong n.
        val questions = (1..10).joinToString(",") { """{"subjectGuid":"Q$it","description":"Question $it","answer":["Right $it","Wrong $it"]}""" }
        ServerStandIn.answer("appraisal/appraisalList", """{"code":"200","data":{"questionNum":"10","list":[$questions]}}""")
        // The first submit answer carries a failure code with an incorrectAnswerPrompt and a
        // jumpLink, and that prompt must appear on the screen.
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"1010100088","resultCode":"1010100088",
            "data":{"questionNum":"10","incorrectAnswerPrompt":"Please read the Risk Disclosure","jumpLink":"Risk Disclosure"}}""")
        val activity = Robolectric.buildActivity(AsicQuestionnaireActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 10 }
        (1..9).forEach { find(row(list, it - 1), "Right $it")!!.performClick() }
        // Rows are zero-based, so row 9 holds question 10; rows 0 to 8 got their right answers
        // just above, and only the tenth answer is wrong.
        find(row(list, 9), "Wrong 10")!!.performClick()
        click(activity.findViewById(R.id.tvNext))
        val failed = ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, "Please read the Risk Disclosure") != null }
        // userAnswers lists the chosen texts in order, so its last entry is the tenth answer.
        assertEquals("Wrong 10", json(failed.body.readUtf8()).let { (it["userAnswers"] as List<*>).last() })
        // After the fail the screen stays open and has not set result 101.
        assertFalse(activity.isFinishing || shadowOf(activity).resultCode == 101)

        // The second submit answer is a pass with a msg; after it, tapping OK sets result 101.
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"200","resultCode":"V00000","msg":"You have passed","data":{"questionNum":"10"}}""")
        find(row(list, 9), "Right 10")!!.performClick()
        click(activity.findViewById(R.id.tvNext))
        ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, "You have passed") != null }
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertEquals(101, shadowOf(activity).resultCode)
    }

    @Test
    fun accountListTellsTheManagerThatTheQuestionnaireWasPassed() {
        // An empty trading list, one st account and appraisal true.
        ServerStandIn.answer("account/getTradeAccountList", """{"code":"200","data":{"listTradingAccount":[],"listStAccount":[{"acountCd":"5001"}],"appraisal":true}}""")
        val model = AccountManagerViewModel()
        // queryAccountListApi runs on a view model built directly with no screen; the wait ends
        // when isInitialized turns true, and isAppraisal must then be true.
        model.queryAccountListApi()
        ServerStandIn.awaitRequest("account/getTradeAccountList") { model.isInitialized }
        assertTrue(model.isAppraisal)
    }

    @Test
    fun switchToTheCopyTradingAccountLogsInWithItAndKeepsItsStUserId() {
        ServerStandIn.answer("account/trade/upload", """{"code":"200"}""")
        ServerStandIn.answer("account/login-with-account", """{"code":"200","data":{"stUserId":"st-9","accountId":"5001"}}""")
        // Logging in with account 5001 must store the answer's stUserId st-9 in UserSession;
        // account/trade/upload is answered as well.
        AccountManagerViewModel().stAccountLoginApi(cn.com.torrovo.data.account.AccountTradeBean(acountCd = "5001", accountServer = "1"))
        ServerStandIn.awaitRequest("account/login-with-account") { UserSession.getStUserId() == "st-9" }
    }

    /** The copy-trading account's figures arriving after its copies: its free margin is its balance, not the 0 that the copies' load computed. */
    @Test
    fun copyTradingAccountFiguresArrivingAfterItsCopiesGiveItsFreeMargin() {
        UserSession.setAccountType("5")
        // The follower details list arrives first, filling ShareMarketManager's strategies with
        // pf-1.
        ServerStandIn.answer("order/follower-detail/list/v2", """{"code":"200","data":{"followDetailsList":[{"portfolioId":"pf-1"}]}}""")
        AccountState.reInit()
        ServerStandIn.awaitRequest("follower-detail/list/v2") { ShareMarketManager.getStrategies().isNotEmpty() }
        // Then the margin data arrives: balance 9000 with margin and credit 0 must give a free
        // margin of 9000.
        ServerStandIn.answer("account/acc-margin/simplified", """{"code":"200","data":{"balance":"9000","margin":"0","credit":"0"}}""")
        AccountState.sync()
        ServerStandIn.awaitRequest("acc-margin/simplified") { ShareMarketManager.getStAccountInfo().freeMargin == 9000.0 }
    }

    /**
     * Draft intents use type edit_draft; the update test builds its own intent with edit_open.
     */
    private fun createIntent(draft: StrategyBean) = Intent(RuntimeEnvironment.getApplication(), StCreateAndEditStrategyActivity::class.java)
        .putExtra("data", draft).putExtra("type", "edit_draft")

    /** A parent fragment with one container for a child page. */
    class ContainerFragment : Fragment() {
        // Returns a bare FrameLayout whose id is CONTAINER, so child fragment transactions can add
        // into it.
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = CONTAINER }

        companion object {
            /**
             * The id set on the layout and used as the container in child transactions.
             */
            const val CONTAINER = 0x7e000001
        }
    }

    /** The tab titles of a Discover tab hosted by a plain activity. */
    private fun discoverTabs(): List<String> {
        // Each call hosts a fresh Discover fragment, so the titles follow the session at the
        // moment of the call.
        val tabs = hostDiscover().findViewById<TabLayout>(R.id.tabLayout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private fun hostDiscover(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        // Idling the main looper runs work the fragment posted, so its tabs and child fragments
        // exist when the host is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }
}
