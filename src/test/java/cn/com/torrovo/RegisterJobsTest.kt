/*
 * Drives the registration screens under Robolectric against canned server replies. Each test
 * queues JSON answers with ServerStandIn.answer, opens an activity and taps through it. It then
 * reads the recorded request to check what the app sent and where navigation landed. openRegister
 * prepares the phone step with a number typed and the terms accepted, and returns the activity
 * with its NavController so tests can follow fragment destinations. The register endpoints' bodies
 * go through sentJson, which unwraps a JSON string and decrypts it before the assertions search it
 * for fields.
 */
package cn.com.torrovo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.login.LoginInputContentView
import cn.com.torrovo.common.view.login.LoginInputMobileView
import cn.com.torrovo.common.view.login.LoginInputPwdView
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.SignUpActivityMain
import cn.com.torrovo.page.login.activity.SignUpAsicActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.NewSelectCountryResidenceActivity
import cn.com.torrovo.page.user.register.RegisterFirstActivity
import com.google.gson.Gson
import java.time.Duration
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.CryptoUtil
import unnamed.UserSession

/** Register through the phone step, the code step and the details step. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {

    /**
     * Runs before each test, so the server helper is started before a test queues answers or opens
     * an activity that sends requests.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
    }

    @Test
    fun phoneStepSendsTheCodeAndOpensTheCodeStep() {
        // A code of 200 with an smsCodeId is the success reply, so the phone step should move on
        // to the code fragment.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"200","msg":"sent","data":{"smsCodeId":"s-1"}}""")
        val (activity, navController) = openRegister()
        activity.findViewById<TextView>(R.id.sendSmsButton).performClick()
        // The block given to awaitRequest idles the main looper and reports whether the code
        // fragment has become the current destination.
        val sent = sentJson(ServerStandIn.awaitRequest("sms/sendVerificationCode") {
            idle()
            navController.currentDestination?.id == R.id.registerFirstSecondFragment
        })
        // Checks the number typed by openRegister, dialling code 44 and send type 1. The assertion
        // message is the decrypted body, so a failure prints what was sent.
        assertTrue(sent, sent.contains("\"phoneNumber\":\"7700900123\"") && sent.contains("\"phoneCode\":\"44\"") && sent.contains("\"smsSendType\":\"1\""))
        assertEquals(R.id.registerFirstSecondFragment, navController.currentDestination?.id)
        // The code step shows the dialling code and the number joined as "+44 7700900123".
        assertEquals("+44 7700900123", activity.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
    }

    @Test
    fun captchaDemandedByTheServerIsPassedAndTheCodeRequestRepeatedWithItsToken() {
        // Result code 1010100028 makes the app ask for a captcha. The smsCodeId s-9 in this reply
        // must be carried into the repeated request.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"1010100028","msg":"captcha","data":{"smsCodeId":"s-9"}}""")
        val (activity, navController) = openRegister()
        activity.findViewById<TextView>(R.id.sendSmsButton).performClick()
        // The first request is taken without a condition, because only the repeat, answered with
        // 200 below, is expected to move the screen on.
        val first = sentJson(ServerStandIn.awaitRequest("sms/sendVerificationCode"))
        // Queued for the repeated request, which should get a success reply and reach the code
        // step.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"200","msg":"sent","data":{"smsCodeId":"s-2"}}""")
        val again = sentJson(ServerStandIn.awaitRequest("sms/sendVerificationCode") {
            idle()
            navController.currentDestination?.id == R.id.registerFirstSecondFragment
        })
        assertTrue(first, !first.contains("recaptcha"))
        // The repeat must carry the first reply's smsCodeId and a non-empty recaptcha token, which
        // the first request lacked.
        assertTrue(again, again.contains("\"smsCodeId\":\"s-9\"") && Regex("\"recaptcha\":\"[^\"]+\"").containsMatchIn(again))
        assertEquals(R.id.registerFirstSecondFragment, navController.currentDestination?.id)
    }

    @Test
    fun phoneOfAnExistingAccountOpensTheLoginInstead() {
        // Here the outer code is 500 and the detail sits in resultCode 1010100077, which the app
        // handles by sending the user to the password login.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"500","resultCode":"1010100077","msg":"exists"}""")
        val (activity, navController) = openRegister()
        activity.findViewById<TextView>(R.id.sendSmsButton).performClick()
        // Waits until the activity is finishing, the sign that it has handed over to the login
        // screen.
        ServerStandIn.awaitRequest("sms/sendVerificationCode") { idle(); activity.isFinishing }
        assertEquals(LoginPwdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // In this case the nav graph stays on the phone fragment.
        assertEquals(R.id.registerFirstFragment, navController.currentDestination?.id)
    }

    @Test
    fun codeAndDetailsStepsRegisterTheAccountAndLogIn() {
        // Three replies cover the whole flow: the code is sent, the code is accepted, and the
        // registration returns a token and an account whose acountCd is 1001.
        ServerStandIn.answer("sms/sendVerificationCode", """{"code":"200","msg":"sent","data":{"smsCodeId":"s-1"}}""")
        ServerStandIn.answer("sms/validateVerificationCode", """{"code":"200"}""")
        ServerStandIn.answer("registration/register", """{"code":"200","data":{"userId":"u-7","token":"tk-7","accountMN":{"acountCd":"1001"}}}""")
        val (activity, navController) = openRegister()
        activity.findViewById<TextView>(R.id.sendSmsButton).performClick()
        ServerStandIn.awaitRequest("sms/sendVerificationCode") { idle(); navController.currentDestination?.id == R.id.registerFirstSecondFragment }
        (activity.findViewById<PasswordView>(R.id.passwordView).getChildAt(1) as EditText).setText("123456")
        // Typing six digits into child 1 of the PasswordView sends the validation request without
        // a button tap. The wait ends once the details fragment is current.
        val checked = ServerStandIn.awaitRequest("sms/validateVerificationCode") { idle(); navController.currentDestination?.id == R.id.registerSecondFragment }
        // This body is read as plain text, not through sentJson, so the code is matched directly.
        assertTrue(checked.body.readUtf8().contains("\"verificationCode\":\"123456\""))
        assertEquals(R.id.registerSecondFragment, navController.currentDestination?.id)
        // The four detail fields are filled through their inner EditText views. With all of them
        // set, the submit button is expected to be enabled.
        activity.findViewById<LoginInputContentView>(R.id.firstName).getEditTextView().setText("Ann")
        activity.findViewById<LoginInputContentView>(R.id.lastName).getEditTextView().setText("Lee")
        activity.findViewById<LoginInputContentView>(R.id.emailInput).getEditTextView().setText("ann@example.com")
        activity.findViewById<LoginInputPwdView>(R.id.password).getEditTextView().setText("Secret1!x")
        val submit = activity.findViewById<TextView>(R.id.btnSubmit)
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Waits until the session token equals the one in the register reply, which shows the
        // reply was stored.
        val sent = sentJson(ServerStandIn.awaitRequest("registration/register") { idle(); UserSession.getToken() == "tk-7" })
        // The register body carries the phone number from the first step together with the email
        // and password typed on this step.
        assertTrue(sent, sent.contains("\"userTel\":\"7700900123\"") && sent.contains("\"email\":\"ann@example.com\"") && sent.contains("\"userPassword\":\"Secret1!x\""))
        assertEquals("tk-7", UserSession.getToken())
        // After registering, the app logs in to the trade account. That request's plain body must
        // hold acountCd 1001 from the register reply.
        val login = ServerStandIn.awaitRequest("trade/account/login")
        assertTrue(login.body.readUtf8().contains("1001"))
    }

    /** The country step sends country 3512 to its own sign-up page, which sends the code to the typed number. */
    @Test
    fun signUpCountry3512GoesToItsOwnPageWhichSendsTheCode() {
        // V00000 is this endpoint's success resultCode, and txId tx-1 is its reply data.
        ServerStandIn.answer("getTelSms", """{"resultCode":"V00000","data":{"obj":{"txId":"tx-1"}}}""")
        // The country step runs as a separate activity, outside RegisterFirstActivity's nav graph.
        val countryStep = Robolectric.buildActivity(SignUpActivityMain::class.java).setup().get()
        click(countryStep.findViewById(R.id.tvCountry))
        // Tapping the country field opens the residence picker for a result. receiveResult below
        // hands back country id 3512 as if the user had picked it.
        val picker = shadowOf(countryStep).nextStartedActivityForResult
        assertEquals(NewSelectCountryResidenceActivity::class.java.name, picker.intent.component?.className)
        shadowOf(countryStep).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("id", "3512").putExtra("name", "Australia"))
        countryStep.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        // With country 3512 chosen and the agreement ticked, next should start SignUpAsicActivity.
        click(countryStep.findViewById(R.id.tvNext))
        val page = waitFor { shadowOf(countryStep).nextStartedActivity }
        assertEquals(SignUpAsicActivity::class.java.name, page.component?.className)

        // The started intent is passed to the new activity so it receives the chosen country.
        val activity = Robolectric.buildActivity(SignUpAsicActivity::class.java, page).setup().get()
        activity.findViewById<LoginInputMobileView>(R.id.mobileView).getEditTextView().setText("412345678")
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        click(activity.findViewById(R.id.tvSendCode))
        // This endpoint gets a form body, so the number is matched as userTel=412345678.
        // peekNextStartedActivity leaves the intent queued for the nextStartedActivity call below.
        val form = ServerStandIn.awaitRequest("getTelSms") { shadowOf(activity).peekNextStartedActivity()?.component?.className == VerifySmsCodeNewActivity::class.java.name }.body.readUtf8()
        assertTrue(form, form.contains("userTel=412345678"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VerifySmsCodeNewActivity::class.java.name, next.component?.className)
        // The bean handed to the code screen still carries country 3512 from the first step.
        @Suppress("DEPRECATION")
        assertEquals("3512", next.getParcelableExtra<SignUpRequestBean>("signUpRequestBean")?.countryId)
    }

    /** The register activity at its phone step, with a number typed and the terms accepted. */
    private fun openRegister(): Pair<RegisterFirstActivity, NavController> {
        val activity = Robolectric.buildActivity(RegisterFirstActivity::class.java).setup().get()
        // Runs pending main-thread work so the phone fragment's views exist before the lookups
        // below.
        idle()
        activity.findViewById<LoginInputMobileView>(R.id.phoneInput).getEditTextView().setText("7700900123")
        activity.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        // The NavController comes from the NavHostFragment in R.id.registerFragment, which lets
        // tests read the current destination.
        return activity to (activity.supportFragmentManager.findFragmentById(R.id.registerFragment) as NavHostFragment).navController
    }

    /**
     * Advances Robolectric's main looper by one second, running posted tasks and any delayed tasks
     * that fall due within that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The register requests send their JSON encrypted, as a JSON string. */
    private fun sentJson(request: RecordedRequest): String =
        CryptoUtil.decrypt(Gson().fromJson(request.body.readUtf8(), String::class.java), "<encryption-key>")
}
