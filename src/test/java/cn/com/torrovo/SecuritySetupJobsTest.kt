/*
 * Walks the security screens under Robolectric: two-factor set-up from the security centre and
 * from a login, changing the two-factor device, the two-factor login, the account activity log
 * upload, and the phone number change. Each test queues JSON replies with ServerStandIn.answer and
 * builds each screen from the intent the previous one started. It then checks the recorded
 * requests and what the screen shows. Before every test, setUp starts the server helper and stores
 * token t-1 in UserSession, so screens run as a logged-in user unless a test clears the token.
 * Some bodies are encrypted JSON read through decrypt, while others are plain forms or JSON.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.com.torrovo.common.view.ClearAndHideEditText
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.login.LoginInputMobileView
import cn.com.torrovo.common.view.login.LoginInputPwdView
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.profile.activity.kycLink.UpdatePhoneKycActivity
import org.robolectric.shadows.ShadowToast
import unnamed.putSpValue
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.security.SecurityActivity
import cn.com.torrovo.page.setting.activity.SettingActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangeActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangePromptActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFASettingActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.ui.mine.activity.AccountActivityActivity
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CryptoUtil
import unnamed.TfaParamData
import unnamed.UserLogStore
import unnamed.UserSession

/** Two-factor set-up and device change, the 2FA login, the account log upload. */
@RunWith(RobolectricTestRunner::class)
class SecuritySetupJobsTest {

    @Before
    fun setUp() {
        ServerStandIn.start()
        // Token t-1 gives every test a logged-in session. The two-factor login test clears it so
        // the token checked at its end can only come from that login.
        UserSession.setToken("t-1")
    }

    @Test
    fun settingUpTwoFactorFromTheSecurityCentreChecksThePasswordEnablesTheCodeAndShowsTheResult() {
        // The status reports two-factor and passkey both off. The centre's two-factor row is then
        // expected to open TFABindActivity with from_type "setting".
        ServerStandIn.answer("twoFactor/status", """{"resultCode":"V00000","data":{"obj":{"twoFactorUser":false,"passKeyStatus":false}}}""")
        ServerStandIn.answer("twoFactor/settings", """{"resultCode":"V00000","data":{"obj":""}}""")
        ServerStandIn.answer("profile/app/verifyPassword", """{"resultCode":"V00000","data":{}}""")
        ServerStandIn.answer("twoFactor/enable", """{"resultCode":"V00000","data":{}}""")
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Waits until the security level text is filled in, the sign that the status reply has
        // been shown.
        ServerStandIn.awaitRequest("twoFactor/status") { security.findViewById<TextView>(R.id.tvSecurityLevel).text.isNotEmpty() }
        click(security.findViewById(R.id.sivTwoFactor))
        val opened = shadowOf(security).nextStartedActivity
        assertEquals(TFABindActivity::class.java.name, opened.component?.className)
        assertEquals("setting", opened.getStringExtra("from_type"))

        // The bind screen is built from the intent the centre started, so it keeps from_type
        // "setting".
        val bind = Robolectric.buildActivity(TFABindActivity::class.java, opened).setup().get()
        ServerStandIn.awaitRequest("twoFactor/settings")
        // Enable, next, typing the password and choosing email are the steps before the password
        // check. Tapping vEmail sends that check.
        click(bind.findViewById(R.id.tvEnable))
        click(bind.findViewById(R.id.tvNext))
        bind.findViewById<ClearAndHideEditText>(R.id.edPwd).setText("Abc12345!")
        click(bind.findViewById(R.id.vEmail))
        // The password check body is a JSON string holding encrypted JSON. Once the check passes,
        // the code entry view snPassword appears.
        val check = ServerStandIn.awaitRequest("profile/app/verifyPassword") { bind.findViewById<View>(R.id.snPassword) != null }
        assertTrue(decrypt(Gson().fromJson(check.body.readUtf8(), String::class.java)).contains("\"password\":\"Abc12345!\""))

        // Six digits in the code view send the enable request without another tap.
        typeCode(bind.findViewById(R.id.snPassword), "123456")
        val enable = ServerStandIn.awaitRequest("twoFactor/enable") { bind.findViewById<View>(R.id.vTvSuccessful)?.visibility == View.VISIBLE }
        // The enable request carries its encrypted JSON in the data query parameter. It holds the
        // typed code and also the password checked earlier.
        val sent = decrypt(enable.requestUrl!!.queryParameter("data"))
        assertTrue(sent, sent.contains("\"authCode\":\"123456\"") && sent.contains("\"password\":\"Abc12345!\""))
        assertEquals(bind.getString(R.string.two_factor_authentication_2fa_successfully_enabled),
            bind.findViewById<TextView>(R.id.vTvSettingsContent).text.toString())
        // Back to settings closes the bind screen.
        click(bind.findViewById(R.id.vTvBackToSettings))
        assertTrue(bind.isFinishing)
    }

    @Test
    fun leavingTheSetUpThatALoginAskedForStillOpensTheAccounts() {
        // from_type "login" together with a follow-up URL sets the screen up as a set-up that a
        // login asked for.
        val intent = Intent(RuntimeEnvironment.getApplication(), TFABindActivity::class.java)
            .putExtra("from_type", "login").putExtra("param_need_login_url", "https://example.com/after")
        val bind = Robolectric.buildActivity(TFABindActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // In this mode the header bar is hidden.
        assertEquals(View.GONE, bind.findViewById<View>(R.id.headerBar).visibility)
        // Leaving through the back button still opens AccountManagerActivity and passes the URL
        // on. The two-second idle gives delayed steps time to run.
        bind.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(bind).nextStartedActivity
        assertEquals(AccountManagerActivity::class.java.name, next.component?.className)
        assertEquals("https://example.com/after", next.getStringExtra("param_need_login_url"))
        assertTrue(bind.isFinishing)
    }

    @Test
    fun changingTheTwoFactorDeviceChecksTheOldCodeTheSmsCodeThenTheNewCode() {
        // Puts a phone number and country in the session before the SMS step of the change.
        UserSession.setUserTel("7700900123")
        UserSession.setCountryCode("GB")
        ServerStandIn.answer("twoFactor/settings", """{"resultCode":"V00000","data":{"obj":""}}""")
        // deviceChange false lets the change go on. The refused case below sets it to true and
        // adds a popUpMsg.
        ServerStandIn.answer("twoFactor/judgeUserChangeDevice", """{"resultCode":"V00000","data":{"obj":{"deviceChange":false}}}""")
        ServerStandIn.answer("twoFactor/validateCode", """{"resultCode":"V00000","data":{}}""")
        // authType 2 in the verification list is followed here by the SMS code request.
        ServerStandIn.answer("twoFactor/getVerificationList", """{"resultCode":"V00000","data":{"obj":{"authType":2}}}""")
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"smsCodeId":"sc-1"}}}""")
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{}}""")
        ServerStandIn.answer("twoFactor/changeBind", """{"resultCode":"V00000","data":{"obj":{"msg":"Your new device is set"}}}""")
        val setting = Robolectric.buildActivity(TFASettingActivity::class.java).setup().get()
        click(setting.findViewById(R.id.changePromptView))
        val prompt = Robolectric.buildActivity(TFAChangePromptActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        ServerStandIn.awaitRequest("twoFactor/settings")
        click(prompt.findViewById(R.id.changeDeviceButton))
        // Waits until the prompt starts its next screen after the device check.
        ServerStandIn.awaitRequest("twoFactor/judgeUserChangeDevice") { shadowOf(prompt).peekNextStartedActivity() != null }
        val toVerify = shadowOf(prompt).nextStartedActivity
        assertEquals(TFAVerifyActivity::class.java.name, toVerify.component?.className)

        val verify = Robolectric.buildActivity(TFAVerifyActivity::class.java, toVerify).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        typeCode(verify.findViewById(R.id.snPassword), "111111")
        // The old code is sent as the authCode query parameter. The wait ends when the verify
        // screen starts the change screen.
        val oldCode = ServerStandIn.awaitRequest("twoFactor/validateCode") { shadowOf(verify).peekNextStartedActivity() != null }
        assertEquals("111111", oldCode.requestUrl!!.queryParameter("authCode"))
        val toChange = shadowOf(verify).nextStartedActivity
        assertEquals(TFAChangeActivity::class.java.name, toChange.component?.className)
        // The old code travels on as tfaCode in the bean, so the final request can send it.
        assertEquals("111111", toChange.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")?.tfaCode)

        val change = Robolectric.buildActivity(TFAChangeActivity::class.java, toChange).setup().get()
        ServerStandIn.awaitRequest("twoFactor/settings")
        // Next asks for the verification list and then for the SMS code. tvResend appears once the
        // code has been sent.
        click(change.findViewById(R.id.tvNext))
        ServerStandIn.awaitRequest("twoFactor/getVerificationList")
        ServerStandIn.awaitRequest("getTelSms") { change.findViewById<View>(R.id.tvResend) != null }
        // The same snPassword view takes the SMS code first. After tvResend goes away, it takes
        // the new two-factor code.
        typeCode(change.findViewById(R.id.snPassword), "222222")
        ServerStandIn.awaitRequest("sms/validateSmsCode") { change.findViewById<View>(R.id.tvResend) == null }
        typeCode(change.findViewById(R.id.snPassword), "333333")
        val bound = ServerStandIn.awaitRequest("twoFactor/changeBind") { change.findViewById<View>(R.id.vTvSuccessful)?.visibility == View.VISIBLE }
        val form = bound.body.readUtf8()
        // The change request is a form carrying all three codes: tCode is the old code, newTCode
        // the new one, and phoneCode the SMS code.
        assertTrue(form, form.contains("tCode=111111") && form.contains("newTCode=333333") && form.contains("phoneCode=222222"))
        // The success tip shows the msg from the changeBind reply.
        assertEquals("Your new device is set", change.findViewById<TextView>(R.id.vTvSuccessfulTips).text.toString())
    }

    @Test
    fun aDeviceChangeTheServerRefusesShowsItsReasonAndGoesNoFurther() {
        // deviceChange true with a popUpMsg is the refusal. Its message should be shown and no
        // further screen opened.
        ServerStandIn.answer("twoFactor/judgeUserChangeDevice", """{"resultCode":"V00000","data":{"obj":{"deviceChange":true,"popUpMsg":"Changed too recently"}}}""")
        val prompt = Robolectric.buildActivity(TFAChangePromptActivity::class.java).setup().get()
        click(prompt.findViewById(R.id.changeDeviceButton))
        // Waits until a tvContent view can be found, where the reason is shown.
        ServerStandIn.awaitRequest("twoFactor/judgeUserChangeDevice") { prompt.findViewById<TextView>(R.id.tvContent) != null }
        assertEquals("Changed too recently", prompt.findViewById<TextView>(R.id.tvContent).text.toString())
        assertNull(shadowOf(prompt).nextStartedActivity)
    }

    @Test
    fun aDeviceChangeConfirmedByTheSmsCodeScreenGoesStraightToTheNewCode() {
        ServerStandIn.answer("twoFactor/changeBind", """{"resultCode":"V00000","data":{"obj":{"msg":"Your new device is set"}}}""")
        // The bean marks the SMS step as done, with CHANGE_TOTP, from_page_kyc_otp and old code
        // 111111. The change screen is expected to go straight to the new code.
        val bean = SignUpRequestBean(tfaCode = "111111").apply {
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_TOTP
            fromPage = "from_page_kyc_otp"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), TFAChangeActivity::class.java)
            .putExtra("tCode", "111111").putExtra("signUpRequestBean", bean)
        val change = Robolectric.buildActivity(TFAChangeActivity::class.java, intent).setup().get()
        // Runs all pending main-thread work so the code view is ready before typing.
        shadowOf(Looper.getMainLooper()).idle()
        typeCode(change.findViewById(R.id.snPassword), "333333")
        val bound = ServerStandIn.awaitRequest("twoFactor/changeBind") { change.findViewById<View>(R.id.vTvSuccessful)?.visibility == View.VISIBLE }
        val form = bound.body.readUtf8()
        // No phoneCode is checked here, because no SMS code was typed on this screen.
        assertTrue(form, form.contains("tCode=111111") && form.contains("newTCode=333333"))
    }

    @Test
    fun uploadingTheAccountActivitySendsTheDaysLogAsAFile() {
        ServerStandIn.answer("userLogs/addLog", """{"resultCode":"V00000","data":{}}""")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(settings.findViewById(R.id.accountItem))
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(AccountActivityActivity::class.java.name, opened.component?.className)

        val activity = Robolectric.buildActivity(AccountActivityActivity::class.java, opened).setup().get()
        // Reads the private dir field of the default UserLogStore through reflection, to find
        // where the day's log file goes.
        val dir = UserLogStore::class.java.getDeclaredField("dir").apply { isAccessible = true }.get(UserLogStore.getDefault()) as File
        dir.mkdirs()
        // The file name is the view model's likeDateStr with each '/' turned into '_', plus
        // ".log". One tab-separated line is written for that day.
        File(dir, activity.viewModel.likeDateStr.replace('/', '_') + ".log").writeText("09:30:00\tLogged in\n")
        click(activity.findViewById(R.id.tvNext))
        val upload = ServerStandIn.awaitRequest("userLogs/addLog") { activity.findViewById<View>(R.id.tvEnd) != null }
        val body = upload.body.readUtf8()
        // The upload is multipart, with a file name starting with aLog. Its content starts with
        // Android, turns the tab into two spaces and ends the line with " ;".
        assertTrue(body, body.contains("filename=\"aLog") && body.contains("Android\n09:30:00  Logged in ;"))
        // Tapping tvEnd after the upload closes the screen.
        activity.findViewById<View>(R.id.tvEnd).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun twoFactorLoginAlsoGoesOnWhenTheServerAnswersWithTheLoginCodesOfThePasswordLogin() {
        // V10017 is one of the password login's result codes. The two-factor login should still go
        // on and store token tk-9.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10017","data":{"obj":{"userId":"u-9","token":"tk-9","userTel":"7700900123"}}}""")
        // An empty token ensures the token checked at the end comes from this login.
        UserSession.setToken("")
        val intent = Intent(RuntimeEnvironment.getApplication(), TFAVerifyActivity::class.java)
            .putExtra("from_type", "login")
            .putExtra("data", TfaParamData(0, "GB", "44", "7700900123", null, "secret12"))
        val tfa = Robolectric.buildActivity(TFAVerifyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Typing the code sends the loginNew request. The wait ends when the screen starts its
        // next activity.
        typeCode(tfa.findViewById(R.id.snPassword), "654321")
        ServerStandIn.awaitRequest("loginNew") { shadowOf(tfa).peekNextStartedActivity() != null }
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(tfa).nextStartedActivity.component?.className)
        assertEquals("tk-9", UserSession.getToken())
    }

    /** Lets the screen's repeat-tap guard pass the next tap, taps, and runs what the tap started. */
    /** The phone change from the security centre: the old number's code, the new number with the password and its code, then the change; the centre shows the new number. */
    @Test
    fun changingThePhoneChecksBothNumbersThenTheSecurityCentreShowsTheNewOne() {
        // Sets a stored wallet flag and clears the stored country number before the centre opens.
        putSpValue("eligible_for_wallet", true)
        SpManager.setCountryNum("")
        // phoneStatus 2 with phone 7700900123 and phoneCode 44 should show in the phone row as
        // +447700900123.
        ServerStandIn.answer("user/clientProfile", """{"resultCode":"V00000","data":{"phoneStatus":2,"phone":"7700900123","phoneCode":"44","phoneCountryCode":"GB","phonePlainText":"7700900123"}}""")
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"smsCodeId":"sc-1"}}}""")
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-1"}}}""")
        ServerStandIn.answer("profile/checkPassword", """{"code":"200","data":{"value":true}}""")
        ServerStandIn.answer("phone/updatePhone", """{"code":"200","data":{"msg":"Your phone number has been changed"}}""")
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // The detail text inside the sivPhone row is kept so it can be read again at the end.
        val phone = security.findViewById<View>(R.id.sivPhone).findViewById<TextView>(R.id.detail)
        ServerStandIn.awaitRequest("user/clientProfile") { phone.text.toString() == "+447700900123" }
        click(security.findViewById(R.id.sivPhone))
        // Tapping the phone row sends a code to the old number. It then starts a
        // VerifySmsCodeActivity.
        ServerStandIn.awaitRequest("getTelSms") { shadowOf(security).peekNextStartedActivity() != null }
        val oldCode = Robolectric.buildActivity(VerifySmsCodeActivity::class.java, shadowOf(security).nextStartedActivity).setup().get()
        typeCode(oldCode.findViewById(R.id.passwordView), "111111")
        // The old number's code is validated, after which the code screen starts the update form.
        ServerStandIn.awaitRequest("sms/validateSmsCode") { shadowOf(oldCode).peekNextStartedActivity() != null }

        val form = Robolectric.buildActivity(UpdatePhoneKycActivity::class.java, shadowOf(oldCode).nextStartedActivity).setup().get()
        val mobile = form.findViewById<LoginInputMobileView>(R.id.mobileView)
        // The form starts with the current dialling code, +44.
        assertEquals("+44", mobile.getAreaCodeText())
        click(mobile.findViewById(R.id.areaCode))
        // Tapping the area code opens the list for a result. receiveResult hands back France with
        // dialling number 33 as result code 10000. The cast selects the Parcelable overload of
        // putExtra.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, 10000, Intent()
            .putExtra("select_area_code", SelectCountryNumberObjDetail(countryCode = "FR", countryName = "France", countryNum = "33") as android.os.Parcelable))
        shadowOf(form).nextStartedActivity // the area list, answered above
        mobile.setInputText("612345678")
        form.findViewById<LoginInputPwdView>(R.id.passwordView).setInputText("Abc12345!")
        // Send by phone first checks the password, then sends a code to the new number and opens a
        // second code screen.
        click(form.findViewById(R.id.tvSendByPhone))
        ServerStandIn.awaitRequest("profile/checkPassword")
        ServerStandIn.awaitRequest("getTelSms") { shadowOf(form).peekNextStartedActivity() != null }
        val newCode = Robolectric.buildActivity(VerifySmsCodeActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        // The profile reply is switched to the new number before the code is typed, so the
        // centre's later refresh shows +33612345678.
        ServerStandIn.answer("user/clientProfile", """{"resultCode":"V00000","data":{"phoneStatus":2,"phone":"612345678","phoneCode":"33","phoneCountryCode":"FR"}}""")
        typeCode(newCode.findViewById(R.id.passwordView), "222222")
        // Waits until the second code screen finishes. The update's JSON body carries the new
        // phone, dialling code, country and code 222222.
        val update = ServerStandIn.awaitRequest("phone/updatePhone") { newCode.isFinishing }
        val body = update.body.readUtf8()
        assertTrue(body, listOf("\"phone\":\"612345678\"", "\"phoneCode\":\"33\"", "\"phoneCountryCode\":\"FR\"", "\"validateCode\":\"222222\"").all { body.contains(it) })
        assertEquals("Your phone number has been changed", ShadowToast.getTextOfLatestToast())
        // Both the form and the first code screen close after the change.
        assertTrue(form.isFinishing && oldCode.isFinishing)
        // The centre fetches the profile again and shows the new number with its dialling code.
        ServerStandIn.awaitRequest("user/clientProfile") { phone.text.toString() == "+33612345678" }
        assertEquals("+33612345678", phone.text.toString())
    }


    /**
     * Takes a nullable string because queryParameter returns null when the parameter is absent.
     */
    private fun decrypt(data: String?) = CryptoUtil.decrypt(data, "ENCRYPTION_KEY_PLACEHOLDER")
}
