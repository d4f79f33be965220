/*
 * Drives the notice list and the economic calendar screens under Robolectric, answering their
 * requests from ServerStandIn and checking the query parameters they send. Each test first
 * registers the answers it needs and then builds the screen. It waits with awaitRequest until the
 * view shows that answer before it acts. Because of that order, the next request it awaits is the
 * one the tap or result caused, not the screen's first load.
 */
package cn.com.torrovo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.page.notice.activity.NoticeActivity
import cn.com.torrovo.page.notice.fragment.NoticeFragment
import cn.com.torrovo.signals.DiscoverFragment
import cn.com.torrovo.signals.fragment.EconomyCalendarFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Notices and the economic calendar: the rules that their screens rest on. */
@RunWith(RobolectricTestRunner::class)
class NoticesCalendarJobsTest {

    @Before
    fun setUp() {
        ServerStandIn.start()
        signInCopyTrading()
    }

    @Test
    fun tappingAMessageOfItsTypeMarksItReadForTheAccount() {
        // The type list answers a single ANNOUNCEMENT entry, and the test expects the list request
        // to ask for that same type, so the notice page takes its type from this answer.
        ServerStandIn.answer("msg/in-app/type", """{"resultCode":"V00000","data":{"obj":[{"code":"ANNOUNCEMENT","count":"1"}]}}""")
        ServerStandIn.answer("msg/in-app/list", """{"resultCode":"V00000","data":{"obj":[{"id":"n1","firstTitle":"Maintenance","read":false}]}}""")
        ServerStandIn.answer("msg/in-app/read/n1", """{"resultCode":"V00000"}""")
        val notices = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val page = notices.supportFragmentManager.fragments.filterIsInstance<NoticeFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the adapter holds the one n1 row, so the tap below lands on a bound row and
        // not on an empty list.
        val listed = ServerStandIn.awaitRequest("in-app/list") { list.adapter?.itemCount == 1 }
        assertEquals("ANNOUNCEMENT", listed.requestUrl?.queryParameter("type"))

        // Tapping row 0 must send a read request for n1, the id taken from the list answer.
        click(row(list, 0))
        val read = ServerStandIn.awaitRequest("read/n1")
        assertEquals("a-3", read.requestUrl?.queryParameter("token"))
    }

    @Test
    fun calendarFiltersChosenAreAskedOfTheServer() {
        ServerStandIn.answer("finCalendar/list", """{"code":"200","data":{"obj":{"finIndexs":[]}}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        // Running the main looper lets DiscoverFragment attach its child fragments before they are
        // searched for below.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the host holds other than one fragment, or if its children
        // hold other than one calendar page.
        val calendar = host.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<EconomyCalendarFragment>().single()
        // the first answer lands before the filters are chosen: landing during the refresh that they start, it would end that refresh
        ServerStandIn.awaitRequest("finCalendar/list") { calendar.requireView().findViewById<android.view.View>(R.id.loadingView).visibility == android.view.View.GONE }

        click(calendar.requireView().findViewById(R.id.filterView))
        // The filter screen is started for a result, and its intent is fed back with area US and
        // importance high as if the user had confirmed them.
        val filters = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(filters.intent, Activity.RESULT_OK, Intent().putExtra("areaCode", "US").putExtra("importance", "high"))
        // Advancing the looper a second runs delayed work posted while the result is handled,
        // before the refreshed request is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val request = ServerStandIn.awaitRequest("finCalendar/list")
        assertEquals("US", request.requestUrl?.queryParameter("areaCode"))
        assertEquals("high", request.requestUrl?.queryParameter("importance"))
    }
}
