package cn.com.torrovo

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.page.customerservice.viewmodel.HelpCenterViewModel
import cn.com.torrovo.ui.common.viewmodel.LanguageViewModel
import cn.com.torrovo.page.notice.viewmodel.NoticeViewModel
import cn.com.torrovo.profile.activity.depositNew.vm.DepositDetailsViewModel
import cn.com.torrovo.page.user.forgotPwdFirst.ForgetPwdFirstModel
import cn.com.torrovo.page.user.forgotPwdFirst.ForgotPwdFirstPresenter
import org.robolectric.RuntimeEnvironment
import unnamed.ForgetPwdFirstView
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
import org.robolectric.RobolectricTestRunner

/** Settings, security and help jobs, answered by the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() = ServerStandIn.start()

    @Test
    fun customerServiceKeyIsSetBeforeItsEventAndResetOnFailure() {
        val model = HelpCenterViewModel()
        val events = collectEvents(model)
        ServerStandIn.answer("customerService/getCustomerServiceDetail", """{"resultCode":"V00000","data":{"obj":{"keyDetail":"k-1"}}}""")
        model.getChannelKey(true)
        ServerStandIn.awaitRequest("getCustomerServiceDetail") { events.isNotEmpty() }
        assertEquals("k-1", model.channelKey)
        assertEquals("event_tag_channelkey", (events.single() as DataEvent).tag)

        ServerStandIn.answer("customerService/getCustomerServiceDetail", """{"resultCode":"V50000","msgInfo":"down"}""")
        model.getChannelKey(false)
        ServerStandIn.awaitRequest("getCustomerServiceDetail") { model.loadingChange.showDialog.value == false }
        assertEquals("", model.channelKey)
        assertEquals(1, events.size)
    }

    @Test
    fun changePasswordScreenShowsTheWithdrawRestriction() {
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V00000","data":{"obj":"No withdrawals for 24 h"}}""")
        val model = ChangeLoginPwdViewModel()
        val request = ServerStandIn.awaitRequest("withdrawRestrictionMessage") { model.getWithdrawRestrictionMsgSuccessLiveData.value != null }
        assertEquals("No withdrawals for 24 h", model.getWithdrawRestrictionMsgSuccessLiveData.value)
        assertTrue(request.body.readUtf8().contains("\"type\":2"))
    }

    @Test
    fun failedWithdrawRestrictionPostsNothing() {
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V50000","msgInfo":"no"}""")
        val model = ChangeLoginPwdViewModel()
        ServerStandIn.awaitRequest("withdrawRestrictionMessage") { model.loadingChange.showDialog.value == false }
        assertNull(model.getWithdrawRestrictionMsgSuccessLiveData.value)
    }

    @Test
    fun languageListMarksTheCurrentLanguageAndSwitchingSavesItFirst() {
        val current = LocaleManager.getLocaleTag()
        ServerStandIn.answer("setting/language/list", """{"code":"200","data":{"availableLanguages":[
            {"languageCode":"$current","sourceLanguageName":"Current"},{"languageCode":"xx","sourceLanguageName":" "},
            {"languageCode":"zh_CN","sourceLanguageName":"Chinese","appLanguageName":"zh"}]}}""")
        val model = LanguageViewModel()
        model.getLanguageListApi()
        ServerStandIn.awaitRequest("language/list") { model.getLanguageListLiveData().value != null }
        val list = model.getLanguageListLiveData().value!!
        assertEquals(listOf(true, false), list.map { it.isSelected })

        ServerStandIn.answer("setting/saveUserSetItem", """{"code":"200"}""")
        ServerStandIn.answer("country/selectCountryByPhoneCode", """{"code":"200","data":{"phoneNum":"86","countryCode":"CN","countryName":"China"}}""")
        model.userSetItemSet(list[1])
        ServerStandIn.awaitRequest("selectCountryByPhoneCode") { model.getSelectCountryByPhoneCodeLiveData().value == true }
        assertEquals(Locale("zh", "CN"), model.getSetLanguageLiveData().value)
        assertEquals("China", SpManager.getCountryName())
    }

    @Test
    fun forgotPasswordAsksForACaptchaThenSendsTheCode() {
        val calls = mutableListOf<String>()
        val view = object : ForgetPwdFirstView {
            override fun goSecondStep() { calls += "second" }
            override fun startNavigation() { calls += "navigation" }
            override fun validateCaptcha() { calls += "captcha" }
            override fun showLoading() {}
            override fun hideLoading() {}
        }
        val presenter = ForgotPwdFirstPresenter()
        presenter.attach(RuntimeEnvironment.getApplication(), view, ForgetPwdFirstModel())
        presenter.getMobileVerificationCodeApi("1234567890123456", "")
        assertTrue(calls.isEmpty())

        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"1010100028","data":{"smsCodeId":"sid-1"}}""")
        presenter.getMobileVerificationCodeApi("7700900123", "")
        ServerStandIn.awaitRequest("sendVerificationCode") { calls.isNotEmpty() }
        assertEquals(listOf("captcha"), calls)
        assertEquals("sid-1", SpManager.getSmsCodeId(""))

        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"200","msg":"sent"}""")
        presenter.getMobileVerificationCodeApi("7700900123", "ok")
        ServerStandIn.awaitRequest("sendVerificationCode") { calls.size == 2 }
        assertEquals(listOf("captcha", "second"), calls)
        assertEquals("", SpManager.getSmsCodeId(""))
    }

    @Test
    fun noticesCountUnreadMessagesPerTabAndReadAllClearsTheRedPoint() {
        ServerStandIn.answer("msg/in-app/type", """{"resultCode":"V00000","data":{"obj":[{"code":"TRADE","count":"2"},{"code":"ACCOUNT","count":"0"},{"code":"OTHER","count":"1"}]}}""")
        ServerStandIn.answer("msg/in-app/read/all", """{"resultCode":"V00000"}""")
        val model = NoticeViewModel()
        val events = collectEvents(model)
        ServerStandIn.awaitRequest("in-app/type") { events.size == 2 }
        assertEquals(3, model.unReadNoticeCount)
        assertEquals("2", model.titleList.single { it.code == NoticeViewModel.TYPE_TRADE }.count)
        assertTrue(SpManager.getRedPointState(false))

        model.msgInAppReadAllApi()
        ServerStandIn.awaitRequest("read/all") { events.size == 3 }
        assertEquals(NoticeViewModel.EVENT_READ_ALL, (events.last() as DataEvent).tag)
        assertEquals(0, model.unReadNoticeCount)
        assertEquals(false, SpManager.getRedPointState(true))
    }

    @Test
    fun depositRecordShowsItsDetailAndRetriesAFailedTransfer() {
        ServerStandIn.answer("fund/moneyInDetail", """{"code":"200","data":{"obj":{"amount":"100.00","tranStatus":"failed"}}}""")
        ServerStandIn.answer("fund/fundDetailsRetry", """{"resultCode":"V00000"}""")
        val model = DepositDetailsViewModel().apply { orderNo = "D-9"; accountID = "880011" }
        model.fundMoneyInDetail()
        val detail = ServerStandIn.awaitRequest("moneyInDetail") { model.fundDetailLiveData.value != null }
        assertEquals("100.00", model.fundDetailLiveData.value?.amount)
        assertTrue(detail.body.readUtf8().contains("\"orderNo\":\"D-9\""))

        model.fundDetailsRetry()
        val retry = ServerStandIn.awaitRequest("fundDetailsRetry") { model.fundRetryLiveData.value != null }
        assertTrue(retry.requestUrl!!.query!!.contains("orderNo=D-9"))
    }
}
