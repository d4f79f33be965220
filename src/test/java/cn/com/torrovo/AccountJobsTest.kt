/*
 * Drives the settings, security, notice, language, deposit and live-chat screens and view models
 * under Robolectric, with replies set through ServerStandIn.answer for each request path. Each
 * test first sets its replies, then builds the screen or view model. It then calls
 * ServerStandIn.awaitRequest with a condition on the UI or on LiveData, and checks both what is
 * shown and the request that call returns. The language test restores the app's locale itself,
 * because that setting outlives a single test.
 */
package cn.com.torrovo

import cn.com.torrovo.ui.common.activity.LanguageActivity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.UserSession
import cn.com.torrovo.page.notice.viewmodel.NoticeViewModel
import cn.com.torrovo.page.notice.activity.NoticeActivity
import com.google.android.material.tabs.TabLayout
import android.view.View
import cn.com.torrovo.profile.activity.depositNew.vm.DepositDetailsViewModel
import org.robolectric.RuntimeEnvironment
import cn.com.torrovo.common.storage.SpManager
import java.util.Locale
import unnamed.LocaleManager
import cn.com.torrovo.profile.viewmodel.ChangeLoginPwdViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.widget.TextView
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import zendesk.chat.ConversationActivity
import org.robolectric.RobolectricTestRunner

/** Settings, security and help jobs, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Called before every test, so that each test's answer calls come after it; a test must undo
     * any other change it makes, such as the locale.
     */
    @Before
    fun setUp() = ServerStandIn.start()

    @Test
    fun liveChatOpensTheConversationWithTheVisitorsDepartment() {
        // The only consult item is "cs04", and zendeskInfo carries the countryName that the chat
        // screen is later expected to show.
        ServerStandIn.answer("consult/items", """{"resultCode":"V00000","data":{"obj":{"items":[{"code":"cs04","name":"Live chat"}],
            "zendeskInfo":{"countryName":"Australia","userJWT":"jwt-1"}}}}""")
        ServerStandIn.answer("customerService/getCustomerServiceDetail", """{"resultCode":"V00000","data":{"obj":{"keyDetail":"k-1"}}}""")
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val entry = help.findViewById<View>(R.id.ctlCs)
        // The entry is awaited until it is visible, so the click below lands only after the
        // service-detail reply has been handled.
        ServerStandIn.awaitRequest("getCustomerServiceDetail") { entry.visibility == View.VISIBLE }
        entry.performClick()
        // The intent caught here is passed to buildActivity below, so the chat screen gets
        // whatever extras the help screen put into it.
        val open = waitFor { shadowOf(help).peekNextStartedActivity() }
        assertEquals(ConversationActivity::class.java.name, open.component?.className)
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, open).setup().get()
        // The first TextView found in the chat window must read "Australia", the countryName from
        // the consult reply.
        assertEquals("Australia", find(chat.window.decorView, TextView::class.java)?.text.toString())
    }

    @Test
    fun changePasswordScreenShowsTheWithdrawRestriction() {
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V00000","data":{"obj":"No withdrawals for 24 h"}}""")
        val model = ChangeLoginPwdViewModel()
        // Nothing else triggers the request, so building the view model alone is expected to send
        // it.
        val request = ServerStandIn.awaitRequest("withdrawRestrictionMessage") { model.getWithdrawRestrictionMsgSuccessLiveData.value != null }
        assertEquals("No withdrawals for 24 h", model.getWithdrawRestrictionMsgSuccessLiveData.value)
        // Besides the shown message, the request itself is checked: its JSON body must contain
        // "type":2.
        assertTrue(request.body.readUtf8().contains("\"type\":2"))
    }

    @Test
    fun failedWithdrawRestrictionPostsNothing() {
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V50000","msgInfo":"no"}""")
        val model = ChangeLoginPwdViewModel()
        // No success value is posted to wait on, so the wait ends when the loading dialog is
        // hidden; the success LiveData must then still be null.
        ServerStandIn.awaitRequest("withdrawRestrictionMessage") { model.loadingChange.showDialog.value == false }
        assertNull(model.getWithdrawRestrictionMsgSuccessLiveData.value)
    }

    @Test
    fun languageFoundBySearchIsSavedFirstThenTheAppRestartsInIt() {
        // The current tag, the locale and the JVM default locale are saved before anything
        // changes, so the end of the test can restore them.
        val current = LocaleManager.getLocaleTag()
        val before = LocaleManager.getLocale()
        val defaultBefore = Locale.getDefault()
        // Three languages are answered: the current one, one with a blank name, and Chinese. The
        // list is then awaited at two rows, so one of the three is not listed.
        ServerStandIn.answer("setting/language/list", """{"code":"200","data":{"availableLanguages":[
            {"languageCode":"$current","sourceLanguageName":"Current"},{"languageCode":"xx","sourceLanguageName":" "},
            {"languageCode":"zh_CN","sourceLanguageName":"Chinese","appLanguageName":"zh"}]}}""")
        // saveUserSetItem and selectCountryByPhoneCode are answered up front, so the steps that
        // follow the tap have replies ready.
        ServerStandIn.answer("setting/saveUserSetItem", """{"code":"200"}""")
        ServerStandIn.answer("country/selectCountryByPhoneCode", """{"code":"200","data":{"phoneNum":"86","countryCode":"CN","countryName":"China"}}""")
        UserSession.setToken("tk")
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val languages = activity.findViewById<RecyclerView>(R.id.rvLanguage)
        ServerStandIn.awaitRequest("language/list") { languages.adapter?.itemCount == 2 }

        // Typing "chin" must find "Chinese" as exactly one search row, so the match does not
        // depend on letter case.
        activity.findViewById<EditText>(R.id.etSearch).setText("chin")
        val found = activity.findViewById<RecyclerView>(R.id.rvSearch)
        assertEquals(1, found.adapter?.itemCount)
        assertTrue(textShown(row(found, 0), "Chinese"))
        click(row(found, 0))
        // The wait ends only when the activity is finishing after the country lookup. The
        // assertions then expect MainActivity to have started, the locale to be zh_CN, and the
        // country name "China" from that reply to be stored.
        ServerStandIn.awaitRequest("selectCountryByPhoneCode") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(Locale("zh", "CN"), LocaleManager.getLocale())
        assertEquals("China", SpManager.getCountryName())
        // the app's language outlives the test: the next tests run in the one they started with
        LocaleManager.setLocale(before)
        Locale.setDefault(defaultBefore)
    }

    @Test
    fun noticesShowEachTabsUnreadCountAndReadAllClearsThem() {
        ServerStandIn.answer("msg/in-app/type", """{"resultCode":"V00000","data":{"obj":[{"code":"TRADE","count":"2"},{"code":"ACCOUNT","count":"0"},{"code":"OTHER","count":"1"}]}}""")
        ServerStandIn.answer("msg/in-app/read/all", """{"resultCode":"V00000"}""")
        val notices = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val tabs = notices.findViewById<TabLayout>(R.id.tabLayout)
        // The trade tab's index is looked up by its code rather than assumed, so the test does not
        // depend on the order of the titles.
        val trade = notices.viewModel.titleList.indexOfFirst { it.code == NoticeViewModel.TYPE_TRADE }
        ServerStandIn.awaitRequest("in-app/type") { tabs.getTabAt(trade)?.badge != null }
        assertEquals(2, tabs.getTabAt(trade)?.badge?.number)
        // Only the trade tab may carry a badge; ACCOUNT with "0" and OTHER with "1" must both end
        // up without one.
        assertEquals(listOf(trade), (0 until tabs.tabCount).filter { tabs.getTabAt(it)?.badge != null })
        assertTrue(SpManager.getRedPointState(false))

        // After the read-all request, the trade badge must be gone and the red point state must
        // read false.
        notices.findViewById<View>(R.id.tvRightText).performClick()
        ServerStandIn.awaitRequest("read/all") { tabs.getTabAt(trade)?.badge == null }
        assertEquals(false, SpManager.getRedPointState(true))
    }

    @Test
    fun depositRecordShowsItsDetailAndRetriesAFailedTransfer() {
        // The detail reply uses "code":"200" while the retry reply uses resultCode, so the two
        // calls are answered in different shapes.
        ServerStandIn.answer("fund/moneyInDetail", """{"code":"200","data":{"obj":{"amount":"100.00","tranStatus":"failed"}}}""")
        ServerStandIn.answer("fund/fundDetailsRetry", """{"resultCode":"V00000"}""")
        // orderNo and accountID are set before fundMoneyInDetail is called; the detail request
        // body must then carry orderNo "D-9".
        val model = DepositDetailsViewModel().apply { orderNo = "D-9"; accountID = "880011" }
        model.fundMoneyInDetail()
        val detail = ServerStandIn.awaitRequest("moneyInDetail") { model.fundDetailLiveData.value != null }
        assertEquals("100.00", model.fundDetailLiveData.value?.amount)
        assertTrue(detail.body.readUtf8().contains("\"orderNo\":\"D-9\""))

        model.fundDetailsRetry()
        val retry = ServerStandIn.awaitRequest("fundDetailsRetry") { model.fundRetryLiveData.value != null }
        // The retry carries orderNo in the URL query instead of in a JSON body.
        assertTrue(retry.requestUrl!!.query!!.contains("orderNo=D-9"))
    }
}
