/*
 * Drives the profile, settings, security, coupon and price-alert screens under Robolectric. Each
 * test registers JSON answers per path with ServerStandIn and builds a screen or a bare view
 * model. It acts through clicks or typed text, then checks the request that awaitRequest returns
 * (query parameters, form or JSON body), plus what the screen shows, toasts or starts. Robolectric
 * records started activities without launching them, so tests build the next screen from the
 * recorded intent. EventBus posts are caught by the nested StringEvents and AllEvents subscribers,
 * registered only around the action under test. Session and SpManager values are shared across
 * tests, so tearDown signs out and resets them.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.view.login.LoginInputContentView
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.profile.activity.fundspwd.SetFundsPwdAsicActivity
import cn.com.torrovo.profile.activity.kycLink.UpdateEmailKycActivity
import cn.com.torrovo.profile.activity.passkey.PasskeySettingActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import cn.com.torrovo.common.view.login.LoginInputMobileView
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.setting.activity.ConfigAndUnlockActivity
import cn.com.torrovo.page.setting.activity.SecurityCodeSettingActivity
import cn.com.torrovo.profile.ProfileFragment
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlertsManageActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.fundspwd.ChangeFundsPwdActivity
import cn.com.torrovo.ui.common.activity.ChooseYourThemeActivity
import cn.com.torrovo.widget.SwitchButton
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAResetActivity
import unnamed.AppConfig
import cn.com.torrovo.profile.viewmodel.BindPhoneKycViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.login.LoginInputPwdView
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.security.SecurityActivity
import cn.com.torrovo.page.security.CardPasswordExemptPayActivity
import cn.com.torrovo.page.security.CardPaySettingActivity
import cn.com.torrovo.page.setting.activity.DeviceHistoryActivity
import cn.com.torrovo.page.coupon.CouponManagerActivity
import cn.com.torrovo.page.setting.activity.SettingActivity
import cn.com.torrovo.profile.activity.changeLoginPWD.ChangeLoginPwdActivity
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import cn.com.torrovo.common.view.custom.SettingItemView
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFASettingActivity
import cn.com.torrovo.ui.mine.activity.FeedbackFormActivity
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession

/** Profile, settings and security jobs, driven through their screens against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * Every test runs with token t-1; the feedback and coupon tests check that it reaches the
     * server as token or userToken.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setToken("t-1")
    }

    /**
     * Only controllers added to this list are paused, stopped and destroyed in tearDown;
     * profileTab and the card management test add theirs.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** The stores outlive the test's application: sign out and drop the lock so no later test starts locked. */
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        UserSession.clear()
        SpManager.clearData()
        // After clearData, the values that the bind-phone and theme tests start from are set back:
        // an empty country number, following the system, and style 0.
        SpManager.setCountryNum("")
        SpManager.setStyleFollowSystem(true)
        SpManager.setStyleState(0)
    }

    /** Lets the screen's repeat-tap guard (which counts from the clock's start) pass the next tap. */

    @Test
    fun settingsVersionRowOffersANewerVersionOrTellsTheServerMessage() {
        // First answer: id 2 with a download path. The version row then shows V plus the version
        // name, and a tap starts a view intent.
        ServerStandIn.answer("apk/checkVersion", """{"resultCode":"V00000","data":{"obj":{"id":2,"dlPath":"https://example.com/app.apk"}}}""")
        ServerStandIn.answer("setting/userSetItems", """{"code":"200","data":[]}""")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The check sends versionName 1.0.0 as a query parameter; waiting on checkVerLiveData
        // means the answer was handled before the row is read.
        val check = ServerStandIn.awaitRequest("apk/checkVersion") { activity.viewModel.checkVerLiveData.value != null }
        assertEquals("1.0.0", check.requestUrl!!.queryParameter("versionName"))
        assertEquals("V1.0.0", activity.findViewById<SettingItemView>(R.id.versionItem).getDetailStr().text.toString())
        click(activity.findViewById(R.id.versionItem))
        // The started intent is ACTION_VIEW, and its data holds the download page path checked
        // below rather than the answer's dlPath.
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertTrue(download.dataString, download.dataString!!.contains("h5/feature/download"))

        // Second answer: id 1 with a msgInfo. A fresh SettingActivity runs the check again; the
        // same tap then starts nothing and toasts that message.
        ServerStandIn.answer("apk/checkVersion", """{"resultCode":"V00000","msgInfo":"Latest version","data":{"obj":{"id":1}}}""")
        val upToDate = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("apk/checkVersion") { upToDate.viewModel.checkVersionMsgInfo != null }
        click(upToDate.findViewById(R.id.versionItem))
        assertNull(shadowOf(upToDate).nextStartedActivity)
        assertEquals("Latest version", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteAccountNeedsTheWordDeleteThenUnbindsAndSignsOut() {
        ServerStandIn.answer("phone/unbindPhone", """{"code":"200"}""")
        val posted = mutableListOf<Any>()
        val subscriber = StringEvents(posted)
        // Registered before the screen is built and unregistered once the event arrives, since the
        // default EventBus is process-wide and would otherwise collect posts from later tests.
        EventBus.getDefault().register(subscriber)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(activity.findViewById(R.id.deleteAccountButton))
        // A word other than DELETE is refused: the exit status stays false.
        activity.findViewById<EditText>(R.id.etInput).setText("remove")
        activity.findViewById<View>(R.id.tvEnd).performClick()
        assertFalse(SpManager.getExitStatus(false))
        // With DELETE, phone/unbindPhone is requested, unbind_account is posted as a String, and
        // the exit status is stored as true.
        activity.findViewById<EditText>(R.id.etInput).setText("DELETE")
        activity.findViewById<View>(R.id.tvEnd).performClick()
        ServerStandIn.awaitRequest("phone/unbindPhone") { posted.isNotEmpty() }
        EventBus.getDefault().unregister(subscriber)
        assertEquals(listOf("unbind_account"), posted)
        assertTrue(SpManager.getExitStatus(false))
    }

    @Test
    fun feedbackIsSentOnlyWhenWrittenAndItsConfirmationClosesTheForm() {
        ServerStandIn.answer("consult/logContent/v1", """{"resultCode":"V00000","data":{}}""")
        val activity = Robolectric.buildActivity(FeedbackFormActivity::class.java).setup().get()
        // Submitting an empty form toasts please_enter_feedback.
        click(activity.findViewById(R.id.tvSubmit))
        assertEquals(activity.getString(R.string.please_enter_feedback), ShadowToast.getTextOfLatestToast())

        // Leading and trailing spaces are trimmed, so the logContent query parameter is exactly
        // the inner text.
        activity.findViewById<EditText>(R.id.etFeedback).setText("  Charts are slow ")
        click(activity.findViewById(R.id.tvSubmit))
        // Waits until a tvEnd view exists, the confirmation shown after the answer; tapping it
        // finishes the form.
        val request = ServerStandIn.awaitRequest("consult/logContent/v1") { activity.findViewById<View>(R.id.tvEnd) != null }
        assertEquals("Charts are slow", request.requestUrl!!.queryParameter("logContent"))
        assertEquals("t-1", request.requestUrl!!.queryParameter("token"))
        activity.findViewById<View>(R.id.tvEnd).performClick()
        assertTrue(activity.isFinishing)
    }

    /** An answer that comes before the screen listens (Security listens once resumed) still shows once it does. */
    @Test
    fun securityLevelAnsweredBeforeTheScreenListensShowsWhenItDoes() {
        // Both lock states are 1, and the answer has twoFactorUser true and passKeyStatus false;
        // these inputs give the level fair here and in the next test.
        SpManager.setSecuritySetState(1)
        SpManager.setSecurityOpenSetState(1)
        ServerStandIn.answer("twoFactor/status", """{"resultCode":"V00000","data":{"obj":{"twoFactorUser":true,"passKeyStatus":false}}}""")
        // The controller stops short of resume, so the answer arrives before the screen listens;
        // waitFor returns once the view model holds securityStatusData.
        val screen = Robolectric.buildActivity(SecurityActivity::class.java).create().start().postCreate(null)
        waitFor { screen.get().viewModel.securityStatusData }
        // Resuming starts the listening, and idling lets the held value reach the level text
        // before it is read.
        val activity = screen.resume().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.fair), activity.findViewById<TextView>(R.id.tvSecurityLevel).text.toString())
    }

    @Test
    fun securityCentreCountsTheProtectionsAndOpensTheTwoFactorSettings() {
        SpManager.setSecuritySetState(1)
        SpManager.setSecurityOpenSetState(1)
        ServerStandIn.answer("twoFactor/status", """{"resultCode":"V00000","data":{"obj":{"twoFactorUser":true,"passKeyStatus":false}}}""")
        val activity = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        val level = activity.findViewById<TextView>(R.id.tvSecurityLevel)
        // Waits until the level text is filled, so the answer has been applied.
        ServerStandIn.awaitRequest("twoFactor/status") { level.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.fair), level.text.toString())
        click(activity.findViewById(R.id.sivTwoFactor))
        assertEquals(TFASettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Opens the protection icons; each is compared by the resource its drawable was created
        // from.
        click(activity.findViewById(R.id.layoutSecurityStatus))
        val on = R.drawable.icon2_cb_tick_circle_c00c79c
        val off = R.drawable.draw_bitmap2_info_2_12x12_c1e1e1e_cebffffff
        // Passkey off, two-factor on and lock on, matching passKeyStatus false, twoFactorUser true
        // and the lock states of 1.
        assertEquals(listOf(off, on, on), listOf(R.id.ivPassKey, R.id.ivTwoFA, R.id.ivLock)
            .map { shadowOf(activity.findViewById<android.widget.ImageView>(it).drawable).createdFromResId })
    }

    @Test
    fun changeLoginPasswordNeedsAStrongMatchingPasswordThenSendsTheCode() {
        UserSession.setUserTel("7700900123")
        UserSession.setCountryNum("44")
        // The SMS form must carry the stored number and country 44; the answer's txId tx-1 travels
        // on in the bean.
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-1"}}}""")
        val activity = Robolectric.buildActivity(ChangeLoginPwdActivity::class.java).setup().get()
        val send = activity.findViewById<View>(R.id.btnSendSms)
        // Eight lowercase letters in both fields match but leave send disabled, so matching alone
        // is not enough.
        activity.findViewById<LoginInputPwdView>(R.id.etPassword).setInputText("abcdefgh")
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPassword).setInputText("abcdefgh")
        assertFalse(send.isEnabled)
        // A strong password in one field only also leaves send disabled until the confirmation
        // matches it.
        activity.findViewById<LoginInputPwdView>(R.id.etPassword).setInputText("Abc12345!")
        assertFalse(send.isEnabled)
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPassword).setInputText("Abc12345!")
        assertTrue(send.isEnabled)

        click(send)
        // Waits for the SMS request and for a started activity; peek leaves that intent in place
        // for nextStartedActivity.
        val request = ServerStandIn.awaitRequest("getTelSms") { shadowOf(activity).peekNextStartedActivity() != null }
        val form = request.body.readUtf8()
        assertTrue(form, form.contains("type=1") && form.contains("userTel=7700900123") && form.contains("code=44"))
        val verify = shadowOf(activity).nextStartedActivity
        assertEquals(VerifySmsCodeActivity::class.java.name, verify.component?.className)
        @Suppress("DEPRECATION")
        val bean = verify.extras!!.getParcelable<SignUpRequestBean>("signUpRequestBean")!!
        assertEquals("Abc12345!", bean.pwd)
        assertEquals("tx-1", bean.txId)

        // The code screen checks the code under the type it was sent with.
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-2"}}}""")
        // Built from the recorded intent, so the code screen receives the same bean.
        val code = Robolectric.buildActivity(VerifySmsCodeActivity::class.java, verify).setup().get()
        typeCode(code.findViewById(R.id.passwordView), "246810")
        val check = ServerStandIn.awaitRequest("sms/validateSmsCode") { shadowOf(code).peekNextStartedActivity() != null }
        // The code query parameter is 1, the type of the SMS form sent earlier; after validation,
        // ChangeLoginPwdKycActivity is started.
        assertEquals("1", check.requestUrl!!.queryParameter("code"))
        assertEquals(ChangeLoginPwdKycActivity::class.java.name, shadowOf(code).nextStartedActivity.component?.className)
    }

    @Test
    fun setFundsPasswordNeedsAnUpperCaseLetterAndPassesTheCaptchaBeforeTheCodeIsSent() {
        UserSession.setUserTel("7700900123")
        // The first SMS answer has a non-200 code and an smsCodeId; the screen then sends the
        // request again with a recaptcha field and that id.
        ServerStandIn.answer("getTelSms", """{"code":"1010100028","data":{"obj":{"smsCodeId":"sid-9"}}}""")
        val activity = Robolectric.buildActivity(SetFundsPwdAsicActivity::class.java).setup().get()
        val send = activity.findViewById<View>(R.id.btnSendCode)
        // A password with no uppercase letter keeps send disabled even when both fields match;
        // adding one enables it.
        activity.findViewById<LoginInputPwdView>(R.id.etPassword).setInputText("abc12345!")
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPassword).setInputText("abc12345!")
        assertFalse(send.isEnabled)
        activity.findViewById<LoginInputPwdView>(R.id.etPassword).setInputText("Abc12345!")
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPassword).setInputText("Abc12345!")
        assertTrue(send.isEnabled)

        click(send)
        val first = ServerStandIn.awaitRequest("getTelSms")
        // The first request has no recaptcha field.
        assertFalse(first.body.readUtf8().contains("recaptcha"))
        // Replaced before the retry is awaited. The retry form has type 5, recaptcha and smsCodeId
        // sid-9, and the screen then starts VerifySmsCodeActivity.
        ServerStandIn.answer("getTelSms", """{"code":"200","data":{"obj":{"txId":"tx-2"}}}""")
        val retry = ServerStandIn.awaitRequest("getTelSms") { shadowOf(activity).peekNextStartedActivity() != null }
        val form = retry.body.readUtf8()
        assertTrue(form, form.contains("type=5") && form.contains("recaptcha=") && form.contains("smsCodeId=sid-9"))
        val verify = shadowOf(activity).nextStartedActivity
        assertEquals(VerifySmsCodeActivity::class.java.name, verify.component?.className)
        @Suppress("DEPRECATION")
        val bean = verify.extras!!.getParcelable<SignUpRequestBean>("signUpRequestBean")!!
        // The bean carries the new funds password and the FUNDS_PWD_ADD_ASIC verify type.
        assertEquals("Abc12345!", bean.fundsPwd)
        assertEquals(VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_ASIC, bean.verifySmsCodeType)
    }

    @Test
    fun changeEmailShowsTheRestrictionChecksThePasswordThenSendsTheCodeToTheNewAddress() {
        // Registered up front: the restriction text, a password check returning true, and the
        // email code's txId tx-5.
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V00000","data":{"obj":"No withdrawals for 24 h"}}""")
        ServerStandIn.answer("profile/checkPassword", """{"code":"200","data":{"value":true}}""")
        ServerStandIn.answer("email/sendEmailCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-5"}}}""")
        val activity = Robolectric.buildActivity(UpdateEmailKycActivity::class.java,
            Intent().putExtra("signUpRequestBean", SignUpRequestBean())).setup().get()
        // The restriction is requested on open with type 5 in its JSON body, and its text lands in
        // errorText.
        val restriction = ServerStandIn.awaitRequest("withdrawRestrictionMessage") { activity.findViewById<TextView>(R.id.errorText).text.toString() == "No withdrawals for 24 h" }
        assertTrue(restriction.body.readUtf8().contains("\"type\":5"))
        assertEquals("No withdrawals for 24 h", activity.findViewById<TextView>(R.id.errorText).text.toString())

        // ann@example is refused with a toast, before any password check is sent.
        activity.findViewById<LoginInputContentView>(R.id.emailInput).setInputText("ann@example")
        activity.findViewById<LoginInputPwdView>(R.id.pwdInput).setInputText("Abc12345!")
        click(activity.findViewById(R.id.nextButton))
        assertEquals(activity.getString(R.string.please_enter_the_correct_mail), ShadowToast.getTextOfLatestToast())

        // With a valid address, the password check goes first and the code is sent second; the
        // form uses bizType 28 and encodes the at sign as %40.
        activity.findViewById<LoginInputContentView>(R.id.emailInput).setInputText("ann@example.com")
        click(activity.findViewById(R.id.nextButton))
        val check = ServerStandIn.awaitRequest("profile/checkPassword")
        assertTrue(check.body.readUtf8().contains("\"password\":\"Abc12345!\""))
        val code = ServerStandIn.awaitRequest("email/sendEmailCode") { shadowOf(activity).peekNextStartedActivity() != null }
        val form = code.body.readUtf8()
        assertTrue(form, form.contains("bizType=28") && form.contains("email=ann%40example.com"))
        val verify = shadowOf(activity).nextStartedActivity
        assertEquals(VerifyEmailCodeActivity::class.java.name, verify.component?.className)
        @Suppress("DEPRECATION")
        val bean = verify.extras!!.getParcelable<SignUpRequestBean>("signUpRequestBean")!!
        // The bean tells the email code screen which flow it serves and carries the new txId.
        assertEquals(VerifyEmailCodeActivity.VerifyEmailCodeType.UPDATE_EMAIL_NEW_KYC, bean.verifyEmailCodeType)
        assertEquals("tx-5", bean.txId)
    }

    @Test
    fun enablingTwoFactorKeepsTheResultOnlyWhenTheServerAcceptsOrFindsItAlreadyBound() {
        // A bare TFAViewModel is driven directly; events holds what collectEvents gathers from it.
        val model = TFAViewModel().apply { password = "Abc12345!" }
        val events = collectEvents(model)
        // V50001 toasts the server's msgInfo and leaves tfaBindResult null.
        ServerStandIn.answer("twoFactor/enable", """{"resultCode":"V50001","msgInfo":"Wrong code"}""")
        model.twoFactorEnableApi("123456")
        val rejected = ServerStandIn.awaitRequest("twoFactor/enable") { ShadowToast.getTextOfLatestToast() != null }
        // The enable request carries its payload in a non-empty data query parameter.
        assertTrue(rejected.requestUrl!!.queryParameter("data")!!.isNotEmpty())
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast())
        assertNull(model.tfaBindResult)

        // V50006 is kept as a result: exactly one DataEvent tagged 4 is emitted, and tfaBindResult
        // holds code V50006.
        ServerStandIn.answer("twoFactor/enable", """{"resultCode":"V50006","msgInfo":"Already bound"}""")
        model.twoFactorEnableApi("123456")
        ServerStandIn.awaitRequest("twoFactor/enable") { events.isNotEmpty() }
        assertEquals("4", (events.single() as DataEvent).tag)
        assertEquals("V50006", model.tfaBindResult?.code())
    }

    @Test
    fun changingTheTwoFactorDeviceVerifiesByEmailWhenTheAccountUsesEmail() {
        // authType 1 leads the model to send an email code and to store its txId tx-7 and
        // verificationType 1.
        ServerStandIn.answer("twoFactor/getVerificationList", """{"resultCode":"V00000","data":{"obj":{"authType":1}}}""")
        ServerStandIn.answer("email/sendEmailCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-7"}}}""")
        ServerStandIn.answer("twoFactor/changeBind", """{"resultCode":"V00000","data":{}}""")
        val model = TFAViewModel().apply { tCode = "111111" }
        val events = collectEvents(model)
        model.twoFactorGetVerificationListApi()
        ServerStandIn.awaitRequest("email/sendEmailCode") { model.txId == "tx-7" && model.verificationType == 1 }
        // The change-bind form takes emailCode from otpValidateCode, tCode from the model and
        // newTCode from the argument, and has no phoneNum.
        model.otpValidateCode = "222222"
        model.twoFactorChangeBindApi("333333")
        val change = ServerStandIn.awaitRequest("twoFactor/changeBind") { events.any { it is DataEvent && it.tag == "4" } }
        val form = change.body.readUtf8()
        assertTrue(form, form.contains("emailTxId=tx-7") && form.contains("emailCode=222222")
            && form.contains("tCode=111111") && form.contains("newTCode=333333") && !form.contains("phoneNum"))
        assertNotNull(model.tfaChangeResult)
    }

    @Test
    fun passkeyRenameSendsTheTrimmedNameAndReloadsTheList() {
        ServerStandIn.answer("passKey/list", """{"resultCode":"V00000","data":{"obj":[{"passKeyId":"pk-1","displayName":"Pixel"}]}}""")
        ServerStandIn.answer("passKey/updateDisplayName", """{"resultCode":"V00000","data":{}}""")
        val activity = Robolectric.buildActivity(PasskeySettingActivity::class.java).setup().get()
        // Waits until the list holds the single passkey.
        ServerStandIn.awaitRequest("passKey/list") { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val row = activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Pixel", row.findViewById<TextView>(R.id.tvName).text.toString())
        click(row.findViewById(R.id.editIv))
        // A blank name is tried first. The first rename request received must already carry Work
        // phone, trimmed, with passKeyId pk-1, and the list is then requested again.
        activity.findViewById<EditText>(R.id.b).setText("  ")
        activity.findViewById<View>(R.id.g).performClick()
        activity.findViewById<EditText>(R.id.b).setText("  Work phone ")
        activity.findViewById<View>(R.id.g).performClick()
        val rename = ServerStandIn.awaitRequest("passKey/updateDisplayName")
        assertEquals("Work phone", rename.requestUrl!!.queryParameter("displayName"))
        assertEquals("pk-1", rename.requestUrl!!.queryParameter("passKeyId"))
        ServerStandIn.awaitRequest("passKey/list")
    }

    /** A passkey named longer than the rename field's 40 characters opens the rename sheet with the name cut to fit. */
    @Test
    fun passkeyRenameOfALongNameStartsWithTheNameCutToTheField() {
        // The name is 47 characters. take(40) keeps the first 40, and the cursor must sit at the
        // end of the cut text.
        val name = "Google Password Manager on the work Pixel 8 Pro"
        ServerStandIn.answer("passKey/list", """{"resultCode":"V00000","data":{"obj":[{"passKeyId":"pk-1","displayName":"$name"}]}}""")
        val activity = Robolectric.buildActivity(PasskeySettingActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("passKey/list") { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.editIv))
        val field = activity.findViewById<EditText>(R.id.b)
        assertEquals(name.take(40), field.text.toString())
        assertEquals(40, field.selectionEnd)
    }

    @Test
    fun profileTabLoadsTheAccountHomeAndShowsAndKeepsTheNickname() {
        UserSession.setAccountNo("880011")
        UserSession.setAccountType("1")
        // Account 880011 of type 1. The request must send mt4AccountId 880011, type 3 and
        // isDemoAccount 1, and the nickname Ann must be both shown and stored in UserSession.
        ServerStandIn.answer("account-api/bsn/accountHome", """{"resultCode":"V00000","data":{"myHome":{"userNickName":"Ann"}}}""")
        // A bare AppCompatActivity hosts ProfileFragment; commitNow adds it synchronously before
        // the request is awaited.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ProfileFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val request = ServerStandIn.awaitRequest("account-api/bsn/accountHome") { fragment.headerBinding.tvNickname.text.toString() == "Ann" }
        assertEquals("Ann", fragment.headerBinding.tvNickname.text.toString())
        assertEquals("Ann", UserSession.getUserNick())
        val url = request.requestUrl!!
        // Reads the three query parameters in a fixed order, so a missing one shows up as null in
        // the compared list.
        assertEquals(listOf("880011", "3", "1"), listOf("mt4AccountId", "type", "isDemoAccount").map { url.queryParameter(it) })
    }

    /** A verified user's account home opens the wallet to them, so Security shows their number (the KYC rows). */
    @Test
    fun accountHomeOfAVerifiedUserMakesSecurityShowTheirNumber() {
        UserSession.setAccountNo("880011")
        UserSession.setAccountType("1")
        // showWallet true sets SpManager.isEligibleForWallet. The client profile's phone code and
        // number are then shown on Security joined after a plus, as +447700900123.
        ServerStandIn.answer("account-api/bsn/accountHome", """{"resultCode":"V00000","data":{"myHome":{"showWallet":true}}}""")
        ServerStandIn.answer("user/clientProfile", """{"resultCode":"V00000","data":{"phoneStatus":2,"phone":"7700900123","phoneCode":"44"}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        ServerStandIn.awaitRequest("account-api/bsn/accountHome") { SpManager.isEligibleForWallet() }
        // Built only after eligibility is stored, so Security is created with it already set.
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        val phone = security.findViewById<View>(R.id.sivPhone).findViewById<TextView>(R.id.detail)
        ServerStandIn.awaitRequest("user/clientProfile") { phone.text.toString() == "+447700900123" }
        assertEquals(View.VISIBLE, security.findViewById<View>(R.id.sivEmail).visibility)
    }

    @Test
    fun bindPhoneTakesTheAreaCodeOfTheDeviceCountrySendsTheBindingCodeThenBindsTheNumber() {
        // Two countries, GB 44 and US 1. With no stored country number, the screen picks US under
        // Robolectric's default en-US locale and stores 1 and US.
        ServerStandIn.answer("address/selectCountryNumberClassifyScreening", """{"resultCode":"V00000","data":[
            {"letterName":"G","list":[{"countryCode":"GB","countryNum":"44","countryName":"United Kingdom"}]},
            {"letterName":"U","list":[{"countryCode":"US","countryNum":"1","countryName":"United States"}]}]}""")
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-3"}}}""")
        SpManager.setCountryNum("")
        val bean = SignUpRequestBean(verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC)
        val activity = Robolectric.buildActivity(BindPhoneKycActivity::class.java, Intent().putExtra("signUpRequestBean", bean)).setup().get()
        ServerStandIn.awaitRequest("selectCountryNumberClassifyScreening") { SpManager.getCountryNum() == "1" }
        assertEquals("US", UserSession.getCountryCode())

        val next = activity.findViewById<View>(R.id.nextButton)
        // A single space counts as empty, so next stays disabled.
        activity.findViewById<LoginInputMobileView>(R.id.phoneInputView).setInputText(" ")
        assertFalse(next.isEnabled)
        activity.findViewById<LoginInputMobileView>(R.id.phoneInputView).setInputText("2025550123")
        click(next)
        val request = ServerStandIn.awaitRequest("getTelSms") { shadowOf(activity).peekNextStartedActivity() != null }
        // formOf decodes the body so exact values can be compared: type 26, the number, code 1 and
        // phoneCountryCode US.
        val form = formOf(request.body.readUtf8())
        assertEquals(listOf("26", "2025550123", "1", "US"), listOf("type", "userTel", "code", "phoneCountryCode").map { form[it] })
        val verify = shadowOf(activity).nextStartedActivity
        // The code screen is VerifySmsCodeNewActivity, and its bean says it comes from the
        // bind-phone page.
        assertEquals(VerifySmsCodeNewActivity::class.java.name, verify.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("from_page_bind_phone", verify.extras!!.getParcelable<SignUpRequestBean>("signUpRequestBean")!!.fromPage)

        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-4"}}}""")
        // Validation comes first, then binding. The updatePhone JSON body carries the number, its
        // code and the typed 123456, and the answer's msg is toasted.
        ServerStandIn.answer("phone/updatePhone", """{"code":"200","data":{"msg":"Phone bound"}}""")
        val code = Robolectric.buildActivity(VerifySmsCodeNewActivity::class.java, verify).setup().get()
        typeCode(code.findViewById(R.id.passwordView), "123456")
        // Waits until the code screen finishes; the bind-phone screen must finish too.
        val bound = ServerStandIn.awaitRequest("phone/updatePhone") { code.isFinishing }.body.readUtf8()
        assertTrue(bound, bound.contains("\"phone\":\"2025550123\"") && bound.contains("\"phoneCode\":\"1\"") && bound.contains("\"validateCode\":\"123456\""))
        assertEquals("Phone bound", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    /**
     * The security centre's app lock. A timed lock is kept once a pattern is drawn twice on the lock
     * screen, its time is picked from the list, and turning the lock off asks for that pattern.
     */
    @Test
    fun appLockIsSetByDrawingAPatternTwiceAndTurnedOffOnlyWithThatPattern() {
        SpManager.setSecurityOpenSetState(0)
        // Both lock states start at 0, so the setup runs from an unlocked account.
        SpManager.setSecuritySetState(0)
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        click(security.findViewById(R.id.sivSecurityCode))
        val settings = opened(SecurityCodeSettingActivity::class.java)
        click(settings.findViewById(R.id.viewStartVfxLock))
        click(settings.findViewById(R.id.switchPattern))
        val config = opened(ConfigAndUnlockActivity::class.java)
        // The first drawing only records the pattern; the state stays 0 until the same pattern is
        // drawn again.
        drawPattern(config, 0, 1, 2, 4)
        assertEquals(0, SpManager.getSecuritySetState(0))
        drawPattern(config, 0, 1, 2, 4)
        assertTrue(config.isFinishing)
        // After the second drawing, both states are 1 and the pattern is stored as the dot indices
        // joined, so 0,1,2,4 becomes 0124.
        assertEquals(listOf(1, 1, "0124"), listOf(SpManager.getSecuritySetState(0), SpManager.getSecurityOpenSetState(), SpManager.getPatternUnlock()))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layoutChangePattern).visibility)

        click(settings.findViewById(R.id.layoutLockTime))
        // The list entry reads 5 followed by the min string; picking it stores 5.
        clickText(settings.window.decorView, "5 " + settings.getString(R.string.min))
        assertEquals(5, SpManager.getUnlockTime(10))

        click(settings.findViewById(R.id.viewNoLock))
        val unlock = opened(ConfigAndUnlockActivity::class.java)
        // 0,1,2,5 differs from the stored pattern in its last dot, so the lock stays set.
        drawPattern(unlock, 0, 1, 2, 5)
        assertEquals(1, SpManager.getSecuritySetState(0))
        drawPattern(unlock, 0, 1, 2, 4)
        assertTrue(unlock.isFinishing)
        // The right pattern sets both states to 0, and getUnlockTime(10) returns 10 again instead
        // of the 5 picked.
        assertEquals(listOf(0, 0, 10), listOf(SpManager.getSecuritySetState(0), SpManager.getSecurityOpenSetState(), SpManager.getUnlockTime(10)))
        assertEquals(View.GONE, settings.findViewById<View>(R.id.layoutChangePattern).visibility)
    }

    /** Draws a pattern through the [dots] (0-8, row by row) on the lock screen's grid. */
    private fun drawPattern(lock: ConfigAndUnlockActivity, vararg dots: Int) {
        // Lays the decor view out so the grid has a size, then finds the Drawl view inside it.
        val grid = find(layOut(lock.window.decorView), cn.com.torrovo.common.view.sudoku.Drawl::class.java)!!
        // A cell is a third of the shorter side, so a 900 by 1200 grid has 300-pixel cells.
        val cell = minOf(grid.width, grid.height) / 3f
        // The 3 by 3 block is centred, so half the unused width or height is added first; dot % 3
        // is the column and dot / 3 the row. On a 900 by 1200 grid, dot 4 lands at x 450 and y 150
        // + 300 + 150 = 600.
        fun at(action: Int, dot: Int) = android.view.MotionEvent.obtain(0, 0, action,
            (grid.width - cell * 3) / 2 + cell * (dot % 3) + cell / 2, (grid.height - cell * 3) / 2 + cell * (dot / 3) + cell / 2, 0)
        // Down on the first dot, a move to each later dot, and up on the last. One dot gets only
        // down and up; an empty vararg makes first() throw.
        grid.dispatchTouchEvent(at(android.view.MotionEvent.ACTION_DOWN, dots.first()))
        dots.drop(1).forEach { grid.dispatchTouchEvent(at(android.view.MotionEvent.ACTION_MOVE, it)) }
        grid.dispatchTouchEvent(at(android.view.MotionEvent.ACTION_UP, dots.last()))
        // Runs the work posted by the touch sequence before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The security centre's device history lists the devices the server reports. */
    @Test
    fun deviceHistoryFromTheSecurityCentreListsTheSignedInDevices() {
        // One device row. The test waits until its name is shown, then checks that its location
        // and time are shown too.
        ServerStandIn.answer("userDevice/getHistory", """{"resultCode":"V00000","data":{"obj":[{"deviceName":"Pixel 8","location":"Sydney","loginTime":"02/01/2026 10:00"}]}}""")
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        click(security.findViewById(R.id.sivDeviceHistory))
        val history = opened(DeviceHistoryActivity::class.java)
        ServerStandIn.awaitRequest("userDevice/getHistory") { textShown(layOut(history.window.decorView), "Pixel 8") }
        assertTrue(textShown(history.window.decorView, "Sydney") && textShown(history.window.decorView, "02/01/2026 10:00"))
    }

    /** The card's base info, once card management loads it, offers the card pay row in the security centre. */
    @Test
    fun cardBaseInfoThatOffersPaymentSettingsShowsCardPayInSecurity() {
        // Once card management loads this base info, SpManager.isShowCardPay turns true, and a
        // Security screen built afterwards shows sivCardPay.
        ServerStandIn.answer("v1/card/base-info", """{"code":"200","data":{"cardStatus":"3","showPaymentSettingsMenu":true}}""")
        Robolectric.buildActivity(cn.com.torrovo.ui.card.manage.activity.CardManageActivity::class.java).setup().also { screens += it }
        ServerStandIn.awaitRequest("v1/card/base-info") { SpManager.isShowCardPay() }
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, security.findViewById<View>(R.id.sivCardPay).visibility)
    }

    /** Card pay settings from the security centre: password-exempt pay, on, is turned off on its screen, and the settings then show it off. */
    @Test
    fun passwordExemptPayIsTurnedOffOnItsScreenAndTheCardPaySettingsShowItOff() {
        // Exempt pay starts on and may be enabled, and the update answer reports success.
        ServerStandIn.answer("card/customer/queryPaymentSetting", """{"code":"200","data":{"isFrictionless":1,"allowEnableFrictionless":true}}""")
        ServerStandIn.answer("card/customer/updatePaymentSetting", """{"code":"200","data":{"result":true}}""")
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        click(security.findViewById(R.id.sivCardPay))
        val settings = opened(CardPaySettingActivity::class.java)
        // Waits until the disabled view is hidden, so the first query was applied.
        ServerStandIn.awaitRequest("queryPaymentSetting") { settings.findViewById<View>(R.id.frictionlessDisabledView).visibility == View.GONE }
        click(settings.findViewById(R.id.passwordExemptPayLayout))
        val exempt = opened(CardPasswordExemptPayActivity::class.java)
        val next = exempt.findViewById<TextView>(R.id.tvNext)
        // With exempt pay on, the button reads disable.
        assertEquals(exempt.getString(R.string.disable), next.text.toString())

        // The next settings query answers isFrictionless 0. It is registered before the tap, so
        // the reload after the update sees exempt pay off.
        ServerStandIn.answer("card/customer/queryPaymentSetting", """{"code":"200","data":{"isFrictionless":0,"allowEnableFrictionless":true}}""")
        click(next)
        val off = ServerStandIn.awaitRequest("updatePaymentSetting") { exempt.findViewById<View>(R.id.layoutResult).isShown }
        // The update's JSON body sets isFrictionless to 0.
        assertEquals(0.0, json(off.body.readUtf8())["isFrictionless"])
        assertEquals(exempt.getString(R.string.password_exempt_pay_is_disabled), exempt.findViewById<TextView>(R.id.tvResultTitle).text.toString())
        // Back on the settings screen, the enabled view hides and the disabled view shows.
        ServerStandIn.awaitRequest("queryPaymentSetting") { settings.findViewById<View>(R.id.frictionlessEnabledView).visibility == View.GONE }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.frictionlessDisabledView).visibility)
    }

    /** Where the card may not pay without its password, the exempt-pay row says so in a sheet and opens nothing. */
    @Test
    fun passwordExemptPayThatTheCardMayNotUseIsExplainedInASheet() {
        // allowEnableFrictionless is false. Tapping the row shows an attention sheet, confirm
        // closes it, and no activity is started.
        ServerStandIn.answer("card/customer/queryPaymentSetting", """{"code":"200","data":{"isFrictionless":0,"allowEnableFrictionless":false}}""")
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        click(security.findViewById(R.id.sivCardPay))
        val settings = opened(CardPaySettingActivity::class.java)
        ServerStandIn.awaitRequest("queryPaymentSetting") { settings.findViewById<View>(R.id.frictionlessEnabledView).visibility == View.GONE }
        click(settings.findViewById(R.id.passwordExemptPayLayout))
        assertTrue(textShown(layOut(settings.window.decorView), settings.getString(R.string.attention)))
        clickText(settings.window.decorView, settings.getString(R.string.confirm))
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    /** Coupons on the Profile tab lists the held coupons; a code typed into the redeem box is exchanged and the list reloads. */
    @Test
    fun couponsFromTheProfileTabRedeemATypedCodeAndReloadTheList() {
        ServerStandIn.answer("usercoupon/list", """{"resultCode":"V00000","data":{"obj":[{"couponId":"c1","amountDes":"50% bonus","couponType":"3","userCouponStatus":"1","couponUse":"Use"}]}}""")
        ServerStandIn.answer("usercoupon/exchange", """{"resultCode":"V00000","data":{"obj":{}}}""")
        val coupons = couponsFromProfile()
        // Lays the page out on each try, since textShown finds only laid-out text.
        ServerStandIn.awaitRequest("usercoupon/list") { textShown(layOut(coupons.window.decorView), "50% bonus") }

        // mIvIcon opens the redeem box, whose field and confirm button live on the decor view.
        click(coupons.findViewById(R.id.mIvIcon))
        val input = coupons.window.decorView.findViewById<EditText>(R.id.etInput)
        input.setText("WELCOME50")
        // The reloaded list is registered before confirming, so the second list request returns
        // both coupons.
        ServerStandIn.answer("usercoupon/list", """{"resultCode":"V00000","data":{"obj":[{"couponId":"c1","amountDes":"50% bonus","couponUse":"Use"},
            {"couponId":"c2","amountDes":"50 USD welcome","couponUse":"Use"}]}}""")
        click(coupons.window.decorView.findViewById(R.id.tvEnd))
        // Waits until the redeem box is hidden; exchangeCode is the typed code and userToken is
        // the session token.
        val exchange = ServerStandIn.awaitRequest("usercoupon/exchange") { input.isShown.not() }
        assertEquals(listOf("WELCOME50", "t-1"), listOf("exchangeCode", "userToken").map { exchange.requestUrl!!.queryParameter(it) })
        assertEquals(coupons.getString(R.string.redeemed_successfully_account_now), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        ServerStandIn.awaitRequest("usercoupon/list") { textShown(layOut(coupons.window.decorView), "50 USD welcome") }
    }

    /** A code that the server refuses shows the server's message, and the redeem box stays open with the code. */
    @Test
    fun aRefusedRedeemCodeShowsTheServersMessage() {
        ServerStandIn.answer("usercoupon/list", """{"resultCode":"V00000","data":{"obj":[]}}""")
        // A non-V00000 resultCode with a msgInfo: the message is toasted, and the box keeps the
        // typed code.
        ServerStandIn.answer("usercoupon/exchange", """{"resultCode":"500","msgInfo":"This redeem code is not valid"}""")
        val coupons = couponsFromProfile()
        ServerStandIn.awaitRequest("usercoupon/list")
        click(coupons.findViewById(R.id.mIvIcon))
        val input = coupons.window.decorView.findViewById<EditText>(R.id.etInput)
        input.setText("NOSUCHCODE")
        click(coupons.window.decorView.findViewById(R.id.tvEnd))
        ServerStandIn.awaitRequest("usercoupon/exchange") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "This redeem code is not valid" }
        assertTrue(input.isShown)
        assertEquals("NOSUCHCODE", input.text.toString())
    }

    /** A held deposit coupon's Use opens its detail, which shows the coupon's worth in the account's currency and redeems it there. */
    @Test
    fun usingACouponOpensItsDetailWhichRedeemsItToTheChosenAccount() {
        UserSession.setAccountNo("880011")
        ServerStandIn.answer("usercoupon/list", """{"resultCode":"V00000","data":{"obj":[{"couponId":"c1","userCouponId":"u1","amountDes":"20 USD","couponDes":"Deposit bonus","couponType":"3","userCouponStatus":"1","couponUse":"Use"}]}}""")
        // applyTpe 2 and one EUR transfer account. currencyTransform answers 18.40, which the
        // detail shows in EUR.
        ServerStandIn.answer("crm/getMt4AccountApplyType", """{"code":"200","data":{"applyTpe":2}}""")
        ServerStandIn.answer("account/getAppCouponTransferAccounts", """{"code":"200","data":{"list":[{"name":"Live 880011","code":"880011","currency":"EUR"}]}}""")
        ServerStandIn.answer("currencyTransform", """{"resultCode":"V00000","data":{"obj":{"money":"18.40"}}}""")
        ServerStandIn.answer("invite/withdraw", """{"resultCode":"V00000"}""")
        val coupons = couponsFromProfile()
        ServerStandIn.awaitRequest("usercoupon/list") { textShown(layOut(coupons.window.decorView), "Deposit bonus") }
        // Tapping the held coupon's Use text opens CouponDetailActivity.
        clickText(coupons.window.decorView, "Use")
        val detail = opened(cn.com.torrovo.page.coupon.couponUse.CouponDetailActivity::class.java)
        ServerStandIn.awaitRequest("currencyTransform") { detail.findViewById<TextView>(R.id.tvCouponMoney).text.toString() == "18.40" }
        assertEquals("EUR", detail.findViewById<TextView>(R.id.tvCurrency).text.toString())

        click(detail.findViewById(R.id.tvSubmit))
        // Redeeming finishes the detail. Its query carries the session account, the account's
        // currency, and both coupon ids from the list.
        val redeem = ServerStandIn.awaitRequest("invite/withdraw") { detail.isFinishing }
        assertEquals(listOf("880011", "EUR", "c1", "u1"), listOf("mt4AccountId", "currency", "couponId", "userCouponId").map { redeem.requestUrl!!.queryParameter(it) })
        assertEquals(detail.getString(R.string.successfully_redeemed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /** The coupon page, opened from the Coupons item of the main shell's Profile tab. */
    private fun couponsFromProfile(): CouponManagerActivity {
        // Reaches the Coupons item through the real main shell, not by starting
        // CouponManagerActivity directly.
        val main = profileTab()
        clickText(main.window.decorView, main.getString(R.string.coupons))
        return opened(CouponManagerActivity::class.java)
    }

    /** The Profile tab's rewards group opens the server's rewards, mission centre, VIP and referral pages. */
    @Test
    fun profileRewardsItemsOpenTheServersRewardsMissionVipAndReferralPages() {
        UserSession.setAccountNo("880011")
        UserSession.setAccountType("1")
        // Each item has its own flag and URL in accountHome; the test expects all four items shown
        // before tapping.
        ServerStandIn.answer("account-api/bsn/accountHome", """{"resultCode":"V00000","data":{"myHome":{"isShowMp":true,"isShowReferFriend":true,"hasVipService":true,
            "vantageRewardUrl":"https://h5.example/h5/feature/rewards","missionCenterUrl":"https://h5.example/missions","vipServiceJumpUrl":"https://h5.example/vip",
            "referFriendUrl":"https://h5.example/h5/feature/refer"}}}""")
        val main = profileTab()
        // The third item is matched by literal text rather than a string resource.
        val items = listOf(main.getString(com.brand.config.R.string.brand_rewards), main.getString(R.string.mission_center), "Nimbus VIP", main.getString(R.string.referrals))
        ServerStandIn.awaitRequest("account-api/bsn/accountHome") { items.all { textShown(layOut(main.window.decorView), it) } }
        clickText(main.window.decorView, main.getString(R.string.rewards)) // the group's title opens nothing
        // generateSequence keeps taking recorded intents until nextStartedActivity returns null,
        // draining every one recorded so far; none may name a component.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component != null })
        val pages = items.map {
            clickText(main.window.decorView, it)
            // Each item's page is reduced to the activity's simple class name and a URL, read from
            // vau_html_url or, when that is absent, from url.
            shadowOf(main).nextStartedActivity.let { page -> page.component?.className?.substringAfterLast('.') + " " + (page.getStringExtra("vau_html_url") ?: page.getStringExtra("url")) }
        }
        // The mission centre opens in HtmlActivity; the other three open in NewHtmlActivity.
        assertEquals(listOf("NewHtmlActivity https://h5.example/h5/feature/rewards", "HtmlActivity https://h5.example/missions",
            "NewHtmlActivity https://h5.example/vip", "NewHtmlActivity https://h5.example/h5/feature/refer"), pages)
    }

    /** The main shell of a signed-in user, on its Profile tab. */
    private fun profileTab(): MainActivity {
        // Data-collection consent is stored first; the shell is then started, and its tab bar
        // switches to Profile.
        SpManager.setUserDataCollectAgree(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
        shell.binding.mainTabLayout.mBinding.tabProfile.performClick()
        // Waits until a visible ProfileFragment is among the shell's child fragments.
        waitFor { shell.childFragmentManager.fragments.firstOrNull { it is ProfileFragment && it.isVisible } }
        return main
    }

    @Test
    fun securityCentreChangesAnExistingFundsPasswordAndSetsAMissingOne() {
        // YES gives the row the change title and opens ChangeFundsPwdActivity.
        ServerStandIn.answer("userset/hasfundpwd", """{"resultCode":"V00000","data":{"obj":"YES"}}""")
        val withPassword = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("userset/hasfundpwd") { withPassword.findViewById<View>(R.id.sivFundsPassword).let { it is cn.com.torrovo.common.view.custom.SettingItemView && it.getTitleText() == withPassword.getString(R.string.change_funds_password) } }
        click(withPassword.findViewById(R.id.sivFundsPassword))
        assertEquals(ChangeFundsPwdActivity::class.java.name, shadowOf(withPassword).nextStartedActivity.component?.className)

        // NO gives the set title and opens SetFundsPwdAsicActivity, telling it the request comes
        // from the add-funds-password page.
        ServerStandIn.answer("userset/hasfundpwd", """{"resultCode":"V00000","data":{"obj":"NO"}}""")
        val without = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("userset/hasfundpwd") { (without.findViewById<View>(R.id.sivFundsPassword) as cn.com.torrovo.common.view.custom.SettingItemView).getTitleText() == without.getString(R.string.set_funds_password) }
        click(without.findViewById(R.id.sivFundsPassword))
        val set = shadowOf(without).nextStartedActivity
        assertEquals(SetFundsPwdAsicActivity::class.java.name, set.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("from_page_add_funds_pwd", set.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")!!.fromPage)
    }

    @Test
    fun choosingTheDarkThemeStoresItAndReopensTheMainShellOnExit() {
        SpManager.setStyleFollowSystem(true)
        val activity = Robolectric.buildActivity(ChooseYourThemeActivity::class.java).setup().get()
        // Starts following the system, so its tick shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivFollowSystemSelected).visibility)
        val events = mutableListOf<Any>()
        val subscriber = StringEvents(events)
        EventBus.getDefault().register(subscriber)
        // Choosing dark stores style 1, stops following the system, hides that tick and puts an
        // end drawable on the dark option.
        click(activity.findViewById(R.id.tvDark))
        assertEquals(1, SpManager.getStyleState(0))
        assertFalse(SpManager.getStyleFollowSystem(true))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ivFollowSystemSelected).visibility)
        assertNotNull(activity.findViewById<TextView>(R.id.tvDark).compoundDrawablesRelative[2])
        // Following the system (light here) leaves the dark theme.
        click(activity.findViewById(R.id.layoutFollowSystem))
        // With following on and the system light, style 0 is stored and the root background takes
        // the cffffff color.
        assertEquals(0, SpManager.getStyleState(1))
        assertEquals(activity.getColor(R.color.cffffff), (activity.binding.root.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivFollowSystemSelected).visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(subscriber)
        // Leaving posts change_of_language and restarts MainActivity, even though the final choice
        // matches the one at start.
        assertEquals(listOf("change_of_language"), events)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenshotSharingChangeGoesToTheServerAndARejectedOneKeepsTheOldSetting() {
        SpManager.setScreenshotShareEnable(true)
        // us0027 with value 1 starts the switch checked once the settings sync is published.
        ServerStandIn.answer("setting/userSetItems", """{"code":"200","data":[{"code":"us0027","value":"1"}]}""")
        ServerStandIn.answer("setting/saveUserSetItem", """{"code":"500","msg":"Busy"}""")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("setting/userSetItems") { activity.viewModel.syncUserSettingLiveData.value != null }
        val switch = activity.findViewById<SwitchButton>(R.id.screenshotSwitch)
        assertTrue(switch.isChecked)

        click(switch)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A rejected save leaves the switch checked, keeps the stored setting true and toasts the
        // server's msg, though the body carried value 0.
        val rejected = ServerStandIn.awaitRequest("setting/saveUserSetItem") { switch.isChecked && ShadowToast.getTextOfLatestToast() == "Busy" }
        assertTrue(switch.isChecked)
        assertTrue(rejected.body.readUtf8().contains("\"value\":\"0\""))
        assertTrue(SpManager.getScreenshotShareEnable())
        assertEquals("Busy", ShadowToast.getTextOfLatestToast())

        ServerStandIn.answer("setting/saveUserSetItem", """{"code":"200"}""")
        click(switch)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once a save succeeds, the switch's target state is False and the stored setting follows.
        ServerStandIn.awaitRequest("setting/saveUserSetItem") { switch.targetState == SwitchButton.State.False }
        assertEquals(SwitchButton.State.False, switch.targetState)
        assertFalse(SpManager.getScreenshotShareEnable())
    }

    @Test
    fun resettingTwoFactorLeadsToTheSupportContactAndTellsTheSecurityCentreOnLeaving() {
        val activity = Robolectric.buildActivity(TFAResetActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        click(activity.findViewById(R.id.vEmail))
        // Choosing email shows the cannot-reset panel, and its text includes the support address
        // from AppConfig.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vTvCanNotReset).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.vTvCanNotResetContent).text.contains(AppConfig.getSupportEmail()))

        val events = mutableListOf<Any>()
        val subscriber = AllEvents(events)
        EventBus.getDefault().register(subscriber)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(subscriber)
        assertTrue(activity.isFinishing)
        // Leaving posts two events in order: the String notice_security_refresh, then a DataEvent
        // for tfa_reset_success with false. AllEvents catches both types.
        assertEquals(listOf("notice_security_refresh", DataEvent("tfa_reset_success", false)), events)
    }

    @Test
    fun changeFundsPasswordRefusesTheSamePasswordThenSendsTheOldAndNewAndCloses() {
        ServerStandIn.answer("userset/upfundpwd", """{"resultCode":"V00000","msgInfo":"Changed"}""")
        val activity = Robolectric.buildActivity(ChangeFundsPwdActivity::class.java).setup().get()
        activity.findViewById<LoginInputPwdView>(R.id.etCurrentPwd).setInputText("Old12345!")
        activity.findViewById<LoginInputPwdView>(R.id.etNewPwd).setInputText("Old12345!")
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPwd).setInputText("Old12345!")
        val submit = activity.findViewById<View>(R.id.tvSubmit)
        // Three equal passwords enable submit; the screen then refuses a new password equal to the
        // current one with a toast.
        assertTrue(submit.isEnabled)
        click(submit)
        assertEquals(activity.getString(R.string.the_new_password_original_password), ShadowToast.getTextOfLatestToast())

        activity.findViewById<LoginInputPwdView>(R.id.etNewPwd).setInputText("New12345!")
        // Changing only the new password disables submit until the confirmation matches it.
        assertFalse(submit.isEnabled)
        activity.findViewById<LoginInputPwdView>(R.id.etConfirmPwd).setInputText("New12345!")
        click(submit)
        val request = ServerStandIn.awaitRequest("userset/upfundpwd") { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val form = formOf(request.body.readUtf8())
        // optType 1 with the old, new and confirm passwords in the form; the answer's msgInfo is
        // toasted.
        assertEquals(listOf("1", "Old12345!", "New12345!", "New12345!"), listOf("optType", "oldFundPwd", "fundPwd", "confirmPwd").map { form[it] })
        assertEquals("Changed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bindPhoneFallsBackToTheUnitedKingdomWhenTheCountryListFails() {
        SpManager.setCountryNum("")
        ServerStandIn.answer("address/selectCountryNumberClassifyScreening", """{"resultCode":"V50000","msgInfo":"down"}""")
        val model = BindPhoneKycViewModel().apply { signUpRequestBean = SignUpRequestBean() }
        // The view model is driven without a screen; the failing country list must still leave a
        // usable area code.
        model.initAreaCode()
        ServerStandIn.awaitRequest("selectCountryNumberClassifyScreening") { model.areaCodeLiveData.value != null }
        // The fallback is GB and 44, written to the live data, the bean, UserSession and SpManager
        // alike.
        assertEquals("44", model.areaCodeLiveData.value)
        assertEquals(listOf("GB", "44"), listOf(model.signUpRequestBean?.countryCode, model.signUpRequestBean?.countryNum))
        assertEquals(listOf("GB", "44"), listOf(UserSession.getCountryCode(), SpManager.getCountryNum()))
    }

    @Test
    fun loginDetailsAreMailedForTheChosenAccountOnly() {
        ServerStandIn.answer("account/getAppSendEmailAccounts", """{"resultCode":"V00000","data":[{"accountId":"880011"},{"accountId":"880022"}]}""")
        ServerStandIn.answer("pwd/reset_account_password", """{"resultCode":"V00000","data":{}}""")
        val activity = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        val row = activity.findViewById<View>(R.id.sivLoginDetails)
        // The row is shown only after the account list arrives; tapping it asks again and lists
        // the two accounts in a sheet.
        ServerStandIn.awaitRequest("getAppSendEmailAccounts") { row.visibility == View.VISIBLE }
        click(row)
        ServerStandIn.awaitRequest("getAppSendEmailAccounts") { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(activity.findViewById(R.id.tvSend))
        // Send with nothing chosen only toasts please_select_an_account.
        assertEquals(activity.getString(R.string.please_select_an_account), ShadowToast.getTextOfLatestToast())

        val accounts = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, accounts.adapter!!.itemCount)
        accounts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click(activity.findViewById(R.id.tvSend))
        val request = ServerStandIn.awaitRequest("pwd/reset_account_password") { activity.findViewById<View>(R.id.tvSend) == null }
        // The body is exactly the chosen account's JSON, and the sheet's send button is gone
        // afterwards.
        assertEquals("""{"accountId":"880022"}""", request.body.readUtf8())
        assertNull(activity.findViewById(R.id.tvSend))
    }

    /** Profile's price alerts list each alert by name; its switch turns it off, and managing deletes the selected ones. */
    @Test
    fun priceAlertsAreListedByNameSwitchedOffAndDeleted() {
        UserSession.setAccountId("880011")
        ServerStandIn.answer("product/getPriceWarn", """{"code":"200","data":[{"groupName":"Forex","list":[{"symbol":"EURUSD",
            "list":[{"id":"w1","alertType":"0","direction":"0","value":"1.09000","enable":"1"}]}]}]}""")
        ServerStandIn.answer("product/enableAndDisablePriceWarn", """{"code":"200"}""")
        ServerStandIn.answer("product/deletePriceWarn", """{"code":"200"}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        // Lays out on each try so the Price alerts row can be found by its text.
        waitFor { layOut(host.window.decorView); find(host.window.decorView, host.getString(R.string.price_alerts)) }
        clickText(host.window.decorView, host.getString(R.string.price_alerts))
        val alerts = Robolectric.buildActivity(PriceAlertsManageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The alert's row is named from buy_price_rises_above_x with the alert's value.
        val name = host.getString(R.string.buy_price_rises_above_x, "1.09000")
        ServerStandIn.awaitRequest("getPriceWarn") { layOut(alerts.window.decorView); find(alerts.window.decorView, name) != null }

        (find(alerts.window.decorView, name)!!.parent as View).findViewById<View>(R.id.switchEnable).performClick()
        val toggle = ServerStandIn.awaitRequest("enableAndDisablePriceWarn").body.readUtf8()
        // The switch turns w1 off, so enable is sent as 0.
        assertTrue(toggle, toggle.contains("\"id\":\"w1\"") && toggle.contains("\"enable\":\"0\""))

        clickText(alerts.window.decorView, alerts.getString(R.string.manage))
        alerts.findViewById<View>(R.id.selectAllText).performClick()
        // Select all checks the one alert, so the delete label counts 1; yes confirms, and the
        // body lists w1.
        clickText(alerts.window.decorView, alerts.getString(R.string.delete) + "(1)")
        clickText(alerts.window.decorView, alerts.getString(R.string.yes))
        assertTrue(ServerStandIn.awaitRequest("deletePriceWarn").body.readUtf8().contains("\"ids\":[\"w1\"]"))
    }

    /**
     * Splits a form-encoded body into URL-decoded pairs. Each pair is split on its first equals
     * sign, so a value may hold more. A later duplicate key replaces an earlier one. A pair with
     * no equals sign, including an empty body, makes the destructuring throw
     * IndexOutOfBoundsException.
     */
    private fun formOf(body: String): Map<String, String> = body.split("&").associate {
        val (key, value) = it.split("=", limit = 2)
        java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
    }

    /**
     * Collects only String posts from EventBus. With no thread mode set, they arrive on the
     * posting thread, so the list fills during the post itself.
     */
    class StringEvents(private val into: MutableList<Any>) {
        @Subscribe
        fun on(event: String) {
            into += event
        }
    }

    /**
     * Collects String and DataEvent posts into one list in arrival order, so a test can check
     * their sequence across both types.
     */
    class AllEvents(private val into: MutableList<Any>) {
        @Subscribe
        fun on(event: String) {
            into += event
        }

        @Subscribe
        fun on(event: DataEvent) {
            into += event
        }
    }
}
