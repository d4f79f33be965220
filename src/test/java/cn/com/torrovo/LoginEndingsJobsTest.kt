/*
 * Checks the last step of logins that need one more code. Each test scripts ServerStandIn's
 * answers for loginNew and, where needed, sms/validateSmsCode. It then opens TFAVerifyActivity or
 * VerifySmsCodeNewActivity with the login data in its intent and types a code. After waiting for
 * the request, it checks that AccountManagerActivity was started and that UserSession holds the
 * token from the answer. Requests to loginNew carry their fields as encrypted JSON in the data
 * query parameter, which the tests decrypt to check what was sent.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TfaParamData
import unnamed.UserSession

/** The login's endings: a login finished by a 2FA code or a new-device code keeps its session. */
@RunWith(RobolectricTestRunner::class)
class LoginEndingsJobsTest {

    @Before
    fun setUp() {
        // Every test starts ServerStandIn, sets the country to GB with number 44 in SpManager and
        // resets the token, so a token read at the end can only come from that test's login.
        ServerStandIn.start()
        SpManager.setCountryCode("GB")
        SpManager.setCountryNum("44")
        UserSession.setToken("")
    }

    @Test
    fun twoFactorLoginStoresTheSessionOfTheAcceptedCode() {
        ServerStandIn.answer("loginNew", """{"resultCode":"V00000","data":{"obj":{"userId":"u-7","token":"tk-7","userTel":"7700900123"}}}""")
        // The number, country and password that the finished login sends come only from this
        // intent's TfaParamData.
        val intent = Intent(RuntimeEnvironment.getApplication(), TFAVerifyActivity::class.java)
            .putExtra("from_type", "login")
            .putExtra("data", TfaParamData(0, "GB", "44", "7700900123", null, "secret12"))
        val tfa = Robolectric.buildActivity(TFAVerifyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        typeCode(tfa.findViewById(R.id.snPassword), "123456")
        // peekNextStartedActivity leaves the started intent in the list, so nextStartedActivity
        // below can still take it.
        ServerStandIn.awaitRequest("loginNew") { shadowOf(tfa).peekNextStartedActivity() != null }
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(tfa).nextStartedActivity.component?.className)
        assertEquals("tk-7", UserSession.getToken())
        assertEquals("u-7", UserSession.getUserId())
    }

    @Test
    fun newDeviceCodeLogsInAndStoresTheSession() {
        val bean = SignUpRequestBean(mobile = "7700900123", countryNum = "44", countryCode = "GB", pwd = "secret12").apply {
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE
        }
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{}}}""")
        // Only the login's answer carries the session, while the code check answers with an empty
        // obj.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10016","data":{"obj":{"userId":"u-8","token":"tk-8","twoFactorUser":true}}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifySmsCodeNewActivity::class.java).putExtra("signUpRequestBean", bean)
        val activity = Robolectric.buildActivity(VerifySmsCodeNewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        typeCode(activity.findViewById(R.id.passwordView), "246810")
        // The code check is awaited before the login request, the order in which the new-device
        // path sends them.
        ServerStandIn.awaitRequest("sms/validateSmsCode")
        val login = ServerStandIn.awaitRequest("loginNew") { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = unnamed.CryptoUtil.decrypt(login.requestUrl!!.queryParameter("data"), "YOUR_ENCRYPTION_KEY")
        // The typed code goes out as validateCode, together with the bean's mobile as count.
        assertEquals(true, sent.contains("\"validateCode\":\"246810\"") && sent.contains("\"count\":\"7700900123\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("tk-8", UserSession.getToken())
    }

    @Test
    fun newDeviceLoginAskedForACaptchaIsSentAgainWithItsToken() {
        val bean = SignUpRequestBean(mobile = "7700900123", countryNum = "44", countryCode = "GB", pwd = "secret12").apply {
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.LOGIN_CHANGE_DEVICE
        }
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{}}}""")
        // The first login gets an answer with just V10045 and no data, and the test then expects
        // the activity to send loginNew a second time.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10045"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifySmsCodeNewActivity::class.java).putExtra("signUpRequestBean", bean)
        val activity = Robolectric.buildActivity(VerifySmsCodeNewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        typeCode(activity.findViewById(R.id.passwordView), "246810")
        ServerStandIn.awaitRequest("loginNew")
        // The answer is replaced only after the first request was seen, so the second loginNew
        // gets the session answer.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10016","data":{"obj":{"userId":"u-9","token":"tk-9","twoFactorUser":true}}}""")
        val again = ServerStandIn.awaitRequest("loginNew") { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = unnamed.CryptoUtil.decrypt(again.requestUrl!!.queryParameter("data"), "YOUR_ENCRYPTION_KEY")
        // The decrypted payload is the failure message, and the pattern needs a recaptcha field
        // with a non-empty value.
        assertEquals(sent, true, Regex("\"recaptcha\":\"[^\"]+\"").containsMatchIn(sent))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
