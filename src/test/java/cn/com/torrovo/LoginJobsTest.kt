/*
 * Covers the login and sign-up screens end to end under Robolectric. Each test scripts
 * ServerStandIn's answers per request path, drives views by id and then reads back the recorded
 * request. Flows are chained by taking the intent one screen started, through
 * shadowOf(...).nextStartedActivity, and building the next screen from it, or by feeding a result
 * back with receiveResult. Sent fields are checked in the form each endpoint uses. These are
 * encrypted JSON in the data query parameter for loginNew, an encrypted body for thirdPartyLogin
 * and the SMS and reset calls, a plain JSON body for registration/register, plain form or query
 * fields for getTelSms and sms/validateSmsCode, and an encrypted data form field read through
 * formData. Success is judged by AccountManagerActivity being started and UserSession holding the
 * answer's token.
 */
package cn.com.torrovo

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.login.LoginInputContentView
import cn.com.torrovo.common.view.login.LoginInputMobileView
import cn.com.torrovo.common.view.login.LoginInputPwdView
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.activity.BindEmailActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.login.activity.SignUpAsicPwdActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CryptoUtil
import unnamed.UserSession

/** Log in, register, one-time codes, country codes and two-factor checks. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * Each test starts ServerStandIn and sets the country to GB with number 44, which is why
     * logins that never pick a country send code 44.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        SpManager.setCountryCode("GB")
        SpManager.setCountryNum("44")
    }

    @Test
    fun mobileLoginSendsTheAccountAndOpensTheAccountManager() {
        // This answer's token is what UserSession must hold once the login has ended.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10016","data":{"obj":{"userId":"u-1","token":"tk-1","userTel":"7700900123","twoFactorUser":true}}}""")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        // The main looper is moved a second forward so that tasks the page posted during start
        // have run before the fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<EditText>(R.id.etMobile).setText("7700900123")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret12")
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        // The check given to awaitRequest waits for a started activity, so the assertion on
        // nextStartedActivity below has an intent to read.
        val request = ServerStandIn.awaitRequest("loginNew") { shadowOf(activity).peekNextStartedActivity() != null }
        // loginNew sends its fields as encrypted JSON in the data query parameter, which is
        // decrypted here so the plain fields can be searched.
        val sent = CryptoUtil.decrypt(request.requestUrl!!.queryParameter("data"), "YOUR_16_BYTE_KEY")
        // The code 44 comes from setUp, not from anything typed on the page.
        assertTrue(sent, sent.contains("\"count\":\"7700900123\"") && sent.contains("\"code\":\"44\"") && sent.contains("\"userPassword\":\"secret12\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("tk-1", UserSession.getToken())
    }

    @Test
    fun countryCodeSearchPicksTheTypedCountry() {
        // The answer holds three countries in two groups, and only Ghana has gh in its name or
        // code, so the search below must leave exactly one row.
        ServerStandIn.answer("selectCountryNumberClassifyScreening", """{"code":"200","data":[
            {"letterName":"Hot","list":[{"countryCode":"GB","countryName":"United Kingdom","countryNum":"44"}]},
            {"letterName":"G","list":[{"countryCode":"DE","countryName":"Germany","countryNum":"49"},{"countryCode":"GH","countryName":"Ghana","countryNum":"233"}]}]}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewSelectAreaCodeActivity::class.java).putExtra("selectAreaCode", "44")
        val activity = Robolectric.buildActivity(NewSelectAreaCodeActivity::class.java, intent).setup().get()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        ServerStandIn.awaitRequest("selectCountryNumberClassifyScreening") { search.inputType != 0 }
        search.setText("gh")
        // idle runs the tasks that the text change posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        val results = activity.findViewById<RecyclerView>(R.id.rvSearchResult)
        // RecyclerView creates its item views only during layout, so it is measured and laid out
        // here; without this, getChildAt(0) below would give null.
        results.measure(0, 0); results.layout(0, 0, 1000, 2000)
        assertEquals(1, results.adapter!!.itemCount)
        results.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 10000 is the result code the picker is expected to finish with, and the login test that
        // picks a country feeds this same code back.
        assertEquals(10000, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<SelectCountryNumberObjDetail>("select_area_code")
        assertEquals("233", picked?.countryNum)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun twoFactorLoginAsksForTheAuthenticatorCodeOfThePhoneAccount() {
        // Unlike the direct login, this answer has no token but has V10036 with needAuthOptList
        // holding phone, and the test expects it to open TFAVerifyActivity.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10036","data":{"obj":{"userTel":"7700900123","countryCode":"GB","code":"44","needAuthOptList":["phone"]}}}""")
        val login = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.findViewById<EditText>(R.id.etMobile).setText("7700900123")
        login.findViewById<EditText>(R.id.etPassword).setText("secret12")
        login.findViewById<TextView>(R.id.tvNext).performClick()
        ServerStandIn.awaitRequest("loginNew") { shadowOf(login).peekNextStartedActivity() != null }
        val tfaIntent = shadowOf(login).nextStartedActivity
        assertEquals(TFAVerifyActivity::class.java.name, tfaIntent.component?.className)

        // Set before the code screen is built, so the second loginNew gets a plain success answer.
        ServerStandIn.answer("loginNew", """{"resultCode":"V00000","data":{"obj":{}}}""")
        // Built from the intent the login page started, so the number, country and password it
        // sends again come from that intent.
        val tfa = Robolectric.buildActivity(TFAVerifyActivity::class.java, tfaIntent).setup().get()
        typeCode(tfa.findViewById(R.id.snPassword), "123456")
        val request = ServerStandIn.awaitRequest("loginNew") { shadowOf(tfa).peekNextStartedActivity() != null }
        val sent = CryptoUtil.decrypt(request.requestUrl!!.queryParameter("data"), "YOUR_ENCRYPTION_KEY")
        // The second login repeats the first one's count, code and password, and adds the typed
        // code as validateCode.
        assertTrue(sent, sent.contains("\"validateCode\":\"123456\"") && sent.contains("\"count\":\"7700900123\"")
            && sent.contains("\"code\":\"44\"") && sent.contains("\"userPassword\":\"secret12\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(tfa).nextStartedActivity.component?.className)
    }

    @Test
    fun telegramLoginOpensTheBotPageThenLogsInWithItsAuthorisation() {
        // The url in this answer must reach HtmlActivity as its url extra.
        ServerStandIn.answer("telegram/getBotId", """{"code":"200","data":{"url":"https://telegram.example/bot"}}""")
        ServerStandIn.answer("thirdPartyLogin", """{"code":"1001004027","data":{"userId":"u-2","token":"tk-2","twoFactorUser":true}}""")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.telegramButton).performClick()
        ServerStandIn.awaitRequest("telegram/getBotId") { shadowOf(activity).peekNextStartedActivity() != null }
        val botPage = shadowOf(activity).nextStartedActivity
        assertEquals(HtmlActivity::class.java.name, botPage.component?.className)
        assertEquals("https://telegram.example/bot", botPage.getStringExtra("url"))

        // Stored before the result is delivered; the telegramId in the later request, tg-5, is the
        // id from this data.
        SpManager.setTelegramAuthorizeData("""{"id":"tg-5","first_name":"Ann","hash":"h"}""")
        // Delivers RESULT_OK for the bot page to the login activity, which is what leads to the
        // thirdPartyLogin request awaited below.
        shadowOf(activity).receiveResult(botPage, Activity.RESULT_OK, null)
        val request = ServerStandIn.awaitRequest("thirdPartyLogin") { shadowOf(activity).peekNextStartedActivity() != null }
        // thirdPartyLogin carries its encrypted JSON in the body rather than in a query parameter.
        val sent = CryptoUtil.decrypt(request.body.readUtf8(), "YOUR_16_BYTE_KEY")
        // This Telegram path is expected to send thirdpartyType 4, whereas the Facebook test
        // expects 1.
        assertTrue(sent, sent.contains("\"thirdpartyType\":\"4\"") && sent.contains("\"telegramId\":\"tg-5\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("tk-2", UserSession.getToken())
    }

    @Test
    fun signUpSendsTheCodeToTheTypedNumberAndOpensTheCodeScreen() {
        // The txId in this answer is expected to reach the code screen inside the
        // SignUpRequestBean.
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-1"}}}""")
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<LoginInputMobileView>(R.id.mobileView).getEditTextView().setText("7700900123")
        activity.findViewById<android.widget.CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvSendCode).performClick()
        val request = ServerStandIn.awaitRequest("getTelSms") { shadowOf(activity).peekNextStartedActivity() != null }
        // getTelSms is sent as a plain form body, so its fields, type=1 among them, are matched as
        // name=value pairs without decrypting.
        val form = request.body.readUtf8()
        assertTrue(form, form.contains("userTel=7700900123") && form.contains("code=44") && form.contains("type=1"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VerifySmsCodeNewActivity::class.java.name, next.component?.className)
        @Suppress("DEPRECATION")
        val bean = next.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")!!
        assertEquals("tx-1", bean.txId)
        assertEquals("7700900123", bean.mobile)
    }

    @Test
    fun signUpWithTheNumberOfAnExistingAccountOpensTheLoginInstead() {
        // This answer has no data, only result code 1010100077 and a msg; the test expects that
        // msg as a toast and LoginPwdActivity opened with handle_type 99.
        ServerStandIn.answer("getTelSms", """{"resultCode":"1010100077","msg":"Account exists"}""")
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<LoginInputMobileView>(R.id.mobileView).getEditTextView().setText("7700900123")
        activity.findViewById<android.widget.CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvSendCode).performClick()
        // Here the check waits for the sign-up activity to be finishing, and a further second of
        // looper time passes before the started intent and the toast are read.
        ServerStandIn.awaitRequest("getTelSms") { activity.isFinishing }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginPwdActivity::class.java.name, next.component?.className)
        assertEquals(99, next.getIntExtra("handle_type", 0))
        assertEquals("Account exists", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginRefusesAnOverlongNumberAndTellsAFrozenAccountWithoutLoggingIn() {
        // The answer carries a token but result code V10020, and the test expects the
        // account_abnormal toast, no started activity and no stored token.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10020","data":{"obj":{"token":"tk-x"}}}""")
        // Reset so that the last assertion shows the token from this answer was not kept.
        UserSession.setToken("")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A 16-digit number is refused on the page with please_enter_the_number before any
        // request, while the later 10-digit number goes through.
        activity.findViewById<EditText>(R.id.etMobile).setText("1234567890123456")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret12")
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.please_enter_the_number), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etMobile).setText("7700900123")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        // The check waits for the account_abnormal toast, which the page shows after the loginNew
        // answer.
        ServerStandIn.awaitRequest("loginNew") {
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.account_abnormal)
        }
        assertEquals(activity.getString(R.string.account_abnormal), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("", UserSession.getToken())
    }

    @Test
    fun signUpCodeIsCheckedThenThePasswordStepCreatesTheAccount() {
        // With REGISTER_ASIC the code screen is expected to check the code through
        // sms/validateSmsCode and then open SignUpAsicPwdActivity.
        val bean = SignUpRequestBean(mobile = "7700900123", countryNum = "44").apply {
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC
        }
        ServerStandIn.answer("sms/validateSmsCode", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-9"}}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifySmsCodeNewActivity::class.java).putExtra("signUpRequestBean", bean)
        val activity = Robolectric.buildActivity(VerifySmsCodeNewActivity::class.java, intent).setup().get()
        typeCode(activity.findViewById(R.id.passwordView), "246810")
        val request = ServerStandIn.awaitRequest("sms/validateSmsCode") { shadowOf(activity).peekNextStartedActivity() != null }
        // sms/validateSmsCode takes plain query parameters: the typed code, the bean's mobile as
        // phoneNum, and code 1.
        val query = request.requestUrl!!
        assertEquals("246810", query.queryParameter("validateCode"))
        assertEquals("7700900123", query.queryParameter("phoneNum"))
        assertEquals("1", query.queryParameter("code"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SignUpAsicPwdActivity::class.java.name, next.component?.className)
        // The txId from the code check's answer is carried on to the password step inside the
        // bean.
        @Suppress("DEPRECATION")
        assertEquals("tx-9", next.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")?.txId)

        // registration/register answers with code 200 and a token, which must end up in
        // UserSession.
        ServerStandIn.answer("registration/register", """{"code":"200","data":{"userId":"u-8","token":"tk-8"}}""")
        val pwd = Robolectric.buildActivity(SignUpAsicPwdActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        pwd.findViewById<LoginInputContentView>(R.id.etFirstName).getEditTextView().setText("Ann")
        pwd.findViewById<LoginInputContentView>(R.id.etLastName).getEditTextView().setText("Lee")
        pwd.findViewById<LoginInputContentView>(R.id.etEmail).getEditTextView().setText("ann@example.com")
        pwd.findViewById<LoginInputPwdView>(R.id.etPassword).getEditTextView().setText("Secret1!x")
        pwd.findViewById<android.widget.CheckBox>(R.id.cbAgreement).isChecked = true
        pwd.findViewById<View>(R.id.tvNext).performClick()
        // The register body is read as plain JSON, and its randStr is the code typed on the
        // previous screen, carried in the bean.
        val sent = ServerStandIn.awaitRequest("registration/register") { pwd.isFinishing }.body.readUtf8()
        assertTrue(sent, sent.contains("\"userTel\":\"7700900123\"") && sent.contains("\"email\":\"ann@example.com\"")
            && sent.contains("\"userPassword\":\"Secret1!x\"") && sent.contains("\"randStr\":\"246810\""))
        assertEquals("tk-8", UserSession.getToken())
        // The password step is finishing after registering, and no next screen is read.
        assertTrue(pwd.isFinishing)
    }

    /** Outside ASIC a valid password and the agreement leave Next off until both names and the email are filled. */
    @Test
    fun signUpPasswordStepKeepsNextOffWhileANameOrTheEmailIsBlank() {
        val bean = SignUpRequestBean(mobile = "7700900123", countryNum = "44")
        val intent = Intent(RuntimeEnvironment.getApplication(), SignUpAsicPwdActivity::class.java).putExtra("signUpRequestBean", bean)
        val pwd = Robolectric.buildActivity(SignUpAsicPwdActivity::class.java, intent).setup().get()
        // Both password fields get the same valid value and the agreement is ticked, so the names
        // and the email are the only things still blank.
        pwd.findViewById<LoginInputPwdView>(R.id.etPassword).getEditTextView().setText("Secret1!x")
        pwd.findViewById<LoginInputPwdView>(R.id.passwordView).getEditTextView().setText("Secret1!x")
        pwd.findViewById<android.widget.CheckBox>(R.id.cbAgreement).isChecked = true
        assertEquals(false, pwd.findViewById<View>(R.id.tvNext).isEnabled)
        pwd.findViewById<LoginInputContentView>(R.id.etFirstName).getEditTextView().setText("Ann")
        pwd.findViewById<LoginInputContentView>(R.id.etLastName).getEditTextView().setText("Lee")
        pwd.findViewById<LoginInputContentView>(R.id.etEmail).getEditTextView().setText("ann@example.com")
        assertEquals(true, pwd.findViewById<View>(R.id.tvNext).isEnabled)
    }

    @Test
    fun countryCodePickedOnTheLoginPageIsSentWithTheLogin() {
        ServerStandIn.answer("loginNew", """{"resultCode":"V10016","data":{"obj":{"userId":"u-1","token":"tk-1","twoFactorUser":true}}}""")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Tapping the area code opens NewSelectAreaCodeActivity, with the current number, 44 from
        // setUp, as selectAreaCode.
        activity.findViewById<TextView>(R.id.tvAreaCode).performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(NewSelectAreaCodeActivity::class.java.name, picker.component?.className)
        assertEquals("44", picker.getStringExtra("selectAreaCode"))
        val ghana = SelectCountryNumberObjDetail().apply { countryCode = "GH"; countryNum = "233"; countryName = "Ghana" }
        // Feeds back the picker's result in the shape the picker test sees it return: result code
        // 10000 and the country under select_area_code; the cast picks the Parcelable overload of
        // putExtra.
        shadowOf(activity).receiveResult(picker, 10000, Intent().putExtra("select_area_code", ghana as android.os.Parcelable))
        shadowOf(Looper.getMainLooper()).idle()
        // The label shows the picked number with a plus sign and a trailing space.
        assertEquals("+233 ", activity.findViewById<TextView>(R.id.tvAreaCode).text.toString())
        activity.findViewById<EditText>(R.id.etMobile).setText("201234567")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret12")
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        val sent = CryptoUtil.decrypt(ServerStandIn.awaitRequest("loginNew").requestUrl!!.queryParameter("data"), "YOUR_16_BYTE_KEY")
        // Both the number and the two-letter code of the picked country replace GB and 44 in the
        // login payload.
        assertTrue(sent, sent.contains("\"code\":\"233\"") && sent.contains("\"countryCode\":\"GH\""))
    }

    @Test
    fun forgotPasswordSendsTheCodeChecksItAndSetsTheNewPassword() {
        // Three answers for the three steps: sending the code, checking it, and submitting the new
        // password.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"200","msg":"sent"}""")
        ServerStandIn.answer("sms/validateVerificationCode", """{"code":"200"}""")
        ServerStandIn.answer("profile/app/submitResetPassword", """{"code":"200"}""")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        // The page's NavController is read from its NavHostFragment so that each step can be
        // checked by destination id.
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.loginFragment) as androidx.navigation.fragment.NavHostFragment).navController
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<EditText>(R.id.etMobile).setText("7700900123")
        activity.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.forgetPwdFirstFragment, nav.currentDestination?.id)
        // The lambda gives back tvSendEms only once it is shown, and that view is then used.
        val mobile = waitFor { activity.findViewById<android.widget.TextView>(R.id.tvSendEms)?.takeIf { it.isShown } }
        // The number typed on the login page is expected to be filled in on the first step.
        assertEquals("7700900123", find(mobile.rootView.findViewById(R.id.etMobile), EditText::class.java)?.text.toString())
        mobile.performClick()
        val code = ServerStandIn.awaitRequest("sms/sendVerificationCode") { nav.currentDestination?.id == R.id.forgetPwdSecondFragment }
        // sms/sendVerificationCode sends encrypted JSON in the body, with the number as
        // phoneNumber.
        assertTrue(CryptoUtil.decrypt(code.body.readUtf8(), "<encryption-key>").contains("\"phoneNumber\":\"7700900123\""))
        // back on step 2 leads to step one, whose send leads to step 2 again
        click(activity.findViewById<View>(R.id.mHeaderBar).findViewById(R.id.ivLeft))
        // Waits for the destination to leave the second step, then requires it to be the first
        // step.
        assertEquals(R.id.forgetPwdFirstFragment, waitFor { nav.currentDestination?.id?.takeIf { it != R.id.forgetPwdSecondFragment } })
        waitFor { activity.findViewById<TextView>(R.id.tvSendEms)?.takeIf { it.isShown } }.performClick()
        ServerStandIn.awaitRequest("sms/sendVerificationCode") { nav.currentDestination?.id == R.id.forgetPwdSecondFragment }
        // After the second send, the code typed into the second step's PasswordView leads to the
        // check, which moves the graph on to the third step.
        typeCode(waitFor { activity.findViewById<PasswordView>(R.id.passwordView) }, "864213")
        ServerStandIn.awaitRequest("sms/validateVerificationCode") { nav.currentDestination?.id == R.id.forgetPwdThirdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        find(activity.findViewById(R.id.etPwd), EditText::class.java)!!.setText("NewPass1!")
        find(activity.findViewById(R.id.etConfirmPwd), EditText::class.java)!!.setText("NewPass1!")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val reset = ServerStandIn.awaitRequest("submitResetPassword") { nav.currentDestination?.id == R.id.loginFragment }
        val sent = CryptoUtil.decrypt(reset.body.readUtf8(), "<encryption-key>")
        // randStr carries the code typed in the second step, 864213, alongside the new password
        // and the number.
        assertTrue(sent, sent.contains("\"password\":\"NewPass1!\"") && sent.contains("\"randStr\":\"864213\"") && sent.contains("\"phoneNumber\":\"7700900123\""))
        // After the reset the graph is back on the login destination.
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }

    @Test
    fun firstEmailLoginIsFinishedWithTheMailedCode() {
        // The first login answer carries V10005 and the account's email but no token, and the test
        // expects it to move to the code step.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10005","data":{"obj":{"email":"ann@example.com"}}}""")
        ServerStandIn.answer("email/sendEmailCode", """{"resultCode":"V00000","msgInfo":"sent","data":{"obj":{"txId":"tx-3"}}}""")
        ServerStandIn.answer("email/preValidateEmailCode", """{"resultCode":"V00000"}""")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.loginFragment) as androidx.navigation.fragment.NavHostFragment).navController
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The email fields are used only after tvOptionA is tapped and a second of looper time has
        // passed.
        activity.findViewById<View>(R.id.tvOptionA).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret12")
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        // Sending the mailed code moves the graph to forgetPwdSecondFragment, the same code step
        // the forgot-password flow uses; bizType 4 is expected here and again in the check.
        val mailed = ServerStandIn.awaitRequest("email/sendEmailCode") { nav.currentDestination?.id == R.id.forgetPwdSecondFragment }
        assertEquals("4", mailed.requestUrl!!.queryParameter("bizType"))
        // Replaced before the code is typed, so the login sent after the code check gets this
        // session answer.
        ServerStandIn.answer("loginNew", """{"resultCode":"V10016","data":{"obj":{"userId":"u-4","token":"tk-4","twoFactorUser":true}}}""")
        typeCode(waitFor { activity.findViewById<PasswordView>(R.id.passwordView) }, "135790")
        val check = ServerStandIn.awaitRequest("email/preValidateEmailCode").requestUrl!!
        assertEquals("135790", check.queryParameter("code"))
        assertEquals("4", check.queryParameter("bizType"))
        // The txId from the sendEmailCode answer is sent back with the code check.
        assertEquals("tx-3", check.queryParameter("txId"))
        val login = ServerStandIn.awaitRequest("loginNew") { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = CryptoUtil.decrypt(login.requestUrl!!.queryParameter("data"), "YOUR_AES_KEY")
        // The final login sends the email as count, with the password, and the mailed code as
        // validateCode.
        assertTrue(sent, sent.contains("\"count\":\"ann@example.com\"") && sent.contains("\"userPassword\":\"secret12\"") && sent.contains("\"validateCode\":\"135790\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("tk-4", UserSession.getToken())
    }

    @Test
    fun passkeyLoginShowsTheCredentialManagersAnswer() {
        // A host without a credential provider (no system credential service, no Play services).
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false)
        // jsonData holds a JSON document encoded as a string inside the answer.
        ServerStandIn.answer("passKey/loginData", """{"resultCode":"V00000","data":{"obj":{"jsonData":"{\"challenge\":\"c-1\",\"rpId\":\"example.com\"}","passKeyId":"pk-1"}}}""")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tvOptionA).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
        // Cleared so that the toast awaited below can only come from this tap.
        org.robolectric.shadows.ShadowToast.reset()
        activity.findViewById<View>(R.id.passkeyLoginView).performClick()
        val data = ServerStandIn.awaitRequest("passKey/loginData") { org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        // The typed email goes to passKey/loginData as a query parameter.
        assertEquals("ann@example.com", data.requestUrl!!.queryParameter("email"))
        // With no credential provider, the toast shown is expected to mention provider.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("provider"))
    }

    @Test
    fun googleSignInNeedsPlayServicesAndFacebookSignInHandsItsTokenToTheThirdPartyLogin() {
        ServerStandIn.answer("thirdPartyLogin", """{"code":"1001004027","data":{"userId":"u-6","token":"tk-6","twoFactorUser":true}}""")
        // Set up before the activity is built, so the Facebook SDK's init provider has run before
        // the Facebook button is tapped.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java, "cn.com.torrovo.FacebookInitProvider")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.ivGoogleLogin).performClick()
        // This host has no Play services: Google sign-in is refused with a word, not a crash.
        assertEquals(activity.getString(R.string.not_supported_coming_soon), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.ivFaceBookLogin).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The Facebook button is expected to start FacebookActivity for a result, and
        // nextStartedActivityForResult gives that intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(com.facebook.FacebookActivity::class.java.name, started.intent.component?.className)
        shadowOf(activity).nextStartedActivity // the same start, as the plain list holds it
        @Suppress("DEPRECATION")
        val request = started.intent.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY)!!
            .getParcelable<com.facebook.login.LoginClient.Request>(com.facebook.login.LoginFragment.EXTRA_REQUEST)!!
        // The token string fb-tk and the user id fb-7 are what the later request must carry as
        // thirdpartyAccount and thirdpartyId; applicationId and permissions are copied from the
        // request.
        val token = com.facebook.AccessToken("fb-tk", request.applicationId, "fb-7", request.permissions, null, null, null, null, null, null)
        val result = Intent().putExtra(com.facebook.login.LoginFragment.RESULT_KEY, com.facebook.login.LoginClient.Result.createTokenResult(request, token))
        // Delivering the token result for the started intent is what leads to the thirdPartyLogin
        // request awaited below.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        val login = ServerStandIn.awaitRequest("thirdPartyLogin") { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = CryptoUtil.decrypt(login.body.readUtf8(), "YOUR_16_BYTE_KEY")
        assertTrue(sent, sent.contains("\"thirdpartyType\":\"1\"") && sent.contains("\"thirdpartyId\":\"fb-7\"") && sent.contains("\"thirdpartyAccount\":\"fb-tk\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun telegramSignUpBindsTheEmailToTheTelegramAccountThenLogsIn() {
        // Stored first, and the bind request is expected to carry its id, tg-5, as telegramId.
        SpManager.setTelegramAuthorizeData("""{"id":"tg-5","first_name":"Ann","hash":"h"}""")
        ServerStandIn.answer("thirdparty/bind", """{"resultCode":"V00000"}""")
        ServerStandIn.answer("emailbindingPhone", """{"resultCode":"V10016","data":{"obj":{"userId":"u-3","token":"tk-3","twoFactorUser":true}}}""")
        // The TELEGRAM handle type is what makes this screen bind the email to the Telegram
        // account, as the requests below check.
        val bean = SignUpRequestBean(mobile = "7700900123", countryNum = "44", countryCode = "GB").apply { thirdHandleType = ThirdHandleType.TELEGRAM }
        val intent = Intent(RuntimeEnvironment.getApplication(), BindEmailActivity::class.java).putExtra("signUpRequestBean", bean)
        val activity = Robolectric.buildActivity(BindEmailActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // For this Telegram bean, emailInput is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emailInput).visibility)
        activity.findViewById<LoginInputContentView>(R.id.etEmail).getEditTextView().setText("ann@example.com")
        activity.findViewById<LoginInputPwdView>(R.id.etPassword).getEditTextView().setText("secret12")
        activity.findViewById<View>(R.id.tvNext).performClick()
        // The bind request comes first, then emailbindingPhone, each with an encrypted data form
        // field that is read through formData.
        val bind = ServerStandIn.awaitRequest("thirdparty/bind")
        val bindSent = CryptoUtil.decrypt(formData(bind), "YOUR_AES_KEY")
        assertTrue(bindSent, bindSent.contains("\"telegramId\":\"tg-5\"") && bindSent.contains("\"userEmail\":\"ann@example.com\""))
        val phone = ServerStandIn.awaitRequest("emailbindingPhone") { shadowOf(activity).peekNextStartedActivity() != null }
        val phoneSent = CryptoUtil.decrypt(formData(phone), "YOUR_AES_KEY")
        // emailbindingPhone pairs the bean's mobile with the typed email, and its answer's token
        // is the one stored.
        assertTrue(phoneSent, phoneSent.contains("\"phoneNum\":\"7700900123\"") && phoneSent.contains("\"email\":\"ann@example.com\""))
        assertEquals(AccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("tk-3", UserSession.getToken())
    }

    /** The "data" field of a form-encoded request. */
    private fun formData(request: okhttp3.mockwebserver.RecordedRequest): String =
        java.net.URLDecoder.decode(request.body.readUtf8().substringAfter("data=").substringBefore("&"), "UTF-8")
}
