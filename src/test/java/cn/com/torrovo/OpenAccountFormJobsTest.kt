/*
 * Runs the same-name additional-account screen and the live-account form steps inside Robolectric,
 * against JSON answers registered with ServerStandIn per endpoint path. The steps are personal
 * details, address with its country, state and city pickers, employment questions, account type
 * and declaration. A typical test registers answers, builds an activity and waits on the request
 * for a path until a view condition holds. It then taps views and checks the posted JSON body and
 * the next started activity. Picker pages are built by hand from the intent the previous page
 * started, and a result is handed back with receiveResult. Work posted to the main looper is run
 * through idle(), which is why it follows clicks whose effects are posted there.
 */
package cn.com.torrovo

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.com.torrovo.page.common.selectNation.NewSelectNationalityActivity
import cn.com.torrovo.page.common.selectResidence.activity.NewSelectCityActivity
import cn.com.torrovo.page.common.selectResidence.activity.NewSelectProvinceActivity
import cn.com.torrovo.page.common.selectResidence.activity.NewSelectResidenceActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFifthActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstSecondActivity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.page.user.openAccountForth.OpenAccountForthActivity
import cn.com.torrovo.page.user.openAccountSecond.OpenAccountSecondActivity
import cn.com.torrovo.page.user.openAccountThird.OpenAccountThirdActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession

/** An additional live account under the same name, and the multi-step live-account form. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountFormJobsTest {

    /**
     * Before each test ServerStandIn is started and a session token and account number are set;
     * the "tk" token is what the same-name application test later finds as "token" in the posted
     * body.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setToken("tk")
        UserSession.setAccountNo("880011")
    }

    /**
     * Registers the answers the same-name tests rely on: three platform groups in the order MT4,
     * MT5, mts, a false openAccountValidate, a participation status of 0, the given checkAccount
     * answer and a plain success for the application. [from] is put as the "from" extra only when
     * given, so without it the screen opens with no such extra.
     */
    private fun sameNameScreen(checkAccount: String, from: String? = null): OpenAccoSameNameActivity {
        ServerStandIn.answer("accountType/getAccountTypesApp", """{"code":"200","data":{"accountTypeGroups":[
            {"platFormName":"MT4","displayPlatFormName":"MetaTrader 4","listPlatFormAccountType":[{"accountTypeName":"Classic","accountTypeNum":3,"listCurrency":[{"currencyName":"GBP"}]}]},
            {"platFormName":"MT5","displayPlatFormName":"MetaTrader 5","listPlatFormAccountType":[
                {"accountTypeName":"Standard","accountTypeNum":1,"listCurrency":[{"currencyName":"USD"},{"currencyName":"EUR"}]}]},
            {"platFormName":"mts","displayPlatFormName":"Copy Trading","listPlatFormAccountType":[{"accountTypeName":"Copy","accountTypeNum":7,"listCurrency":[{"currencyName":"AUD"}]}]}]}}""")
        ServerStandIn.answer("wallet/openAccountValidate", """{"code":"200","data":{"value":false}}""")
        ServerStandIn.answer("newCredit/isParticipating/v1", """{"code":"200","data":{"status":0}}""")
        // [checkAccount] picks the branch the application takes in the tests below: an empty data
        // object lets it go straight through, activeAccountId brings a confirmation question, and
        // existUnderReviewAccount stops it with a notice.
        ServerStandIn.answer("openAccount/checkAccount", checkAccount)
        ServerStandIn.answer("openAccount/app/applyTradeAccount", """{"code":"200"}""")
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), OpenAccoSameNameActivity::class.java)
        if (from != null) intent.putExtra("from", from)
        val activity = Robolectric.buildActivity(OpenAccoSameNameActivity::class.java, intent).setup().get()
        val currency = activity.findViewById<TextView>(R.id.tvCurrencyType)
        // Waits on the account-type request until the currency field shows text, the sign used
        // here that the default platform, type and currency are in place; idle() then runs what is
        // still queued on the main looper.
        ServerStandIn.awaitRequest("accountType/getAccountTypesApp") { currency.text.isNotEmpty() }
        idle()
        return activity
    }

    @Test
    fun sameNameAccountIsAppliedForWithTheChosenPlatformTypeCurrencyAndNotes() {
        val activity = sameNameScreen("""{"code":"200","data":{}}""")
        // Although MT4 is listed first, the screen opens on MetaTrader 5 with its Standard type.
        assertEquals("MetaTrader 5", activity.findViewById<TextView>(R.id.tvMetaTraderType).text.toString())
        assertEquals("Standard", activity.findViewById<TextView>(R.id.tvAccountType).text.toString())
        activity.findViewById<TextView>(R.id.etNotes).text = "IB 42"
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        val congratulations = activity.getString(R.string.congratulations)
        // The application request is awaited until the congratulations text is on screen, so the
        // body read below belongs to the request that led to success.
        val apply = ServerStandIn.awaitRequest("openAccount/app/applyTradeAccount") { textShown(activity.window.decorView, congratulations) }
        val body = apply.body.readUtf8()
        // With that default the body carries "tradingPlatform":"MT5", the type number 1 as the
        // string "1", the first currency "USD", the typed notes and the session token "tk".
        assertTrue(body, body.contains("\"tradingPlatform\":\"MT5\"") && body.contains("\"accountType\":\"1\"")
            && body.contains("\"currency\":\"USD\"") && body.contains("\"notes\":\"IB 42\"") && body.contains("\"token\":\"tk\""))
        // Dismissing the success message with OK closes the whole screen.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sameNameScreenOpenedForCopyTradingAppliesForTheCopyTradingPlatformWhichCannotBeChanged() {
        // With the "from" extra set to "238" the screen opens on the mts group, shown as Copy
        // Trading with its only currency AUD.
        val activity = sameNameScreen("""{"code":"200","data":{}}""", from = "238")
        val platform = activity.findViewById<TextView>(R.id.tvMetaTraderType)
        assertEquals("Copy Trading", platform.text.toString())
        assertEquals("AUD", activity.findViewById<TextView>(R.id.tvCurrencyType).text.toString())
        // Tapping the platform field offers no other platform: after a layout pass no view reads
        // MetaTrader 5.
        platform.performClick()
        idle()
        assertNull(find(layOut(activity.window.decorView), "MetaTrader 5"))
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        val body = ServerStandIn.awaitRequest("openAccount/app/applyTradeAccount") { textShown(activity.window.decorView, activity.getString(R.string.congratulations)) }.body.readUtf8()
        // Posted values come straight from the mts group: platform "mts", type 7 sent as the
        // string "7", and currency "AUD".
        assertTrue(body, body.contains("\"tradingPlatform\":\"mts\"") && body.contains("\"accountType\":\"7\"") && body.contains("\"currency\":\"AUD\""))
    }

    @Test
    fun sameNamePlatformPickerAsksBeforeTheFourthPlatformAndConfirmingMovesBackToTheFifth() {
        val activity = sameNameScreen("""{"code":"200","data":{}}""")
        val platform = activity.findViewById<TextView>(R.id.tvMetaTraderType)
        platform.performClick()
        idle()
        // Choosing MetaTrader 4 switches the field and its currency, GBP, at once and raises the
        // fourth-platform question.
        clickText(activity.window.decorView, "MetaTrader 4")
        assertEquals("MetaTrader 4", platform.text.toString())
        assertEquals("GBP", activity.findViewById<TextView>(R.id.tvCurrencyType).text.toString())
        assertTrue(textShown(activity.window.decorView, activity.getString(R.string.are_you_sure_select_platform_4th)))
        // Confirming the question does not keep MetaTrader 4; it puts back MetaTrader 5 with
        // Standard and USD.
        activity.window.decorView.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        assertEquals("MetaTrader 5", platform.text.toString())
        assertEquals("Standard", activity.findViewById<TextView>(R.id.tvAccountType).text.toString())
        assertEquals("USD", activity.findViewById<TextView>(R.id.tvCurrencyType).text.toString())
    }

    @Test
    fun sameNameApplicationNeedsTheAgreementAndAConfirmationWhenALiveAccountExists() {
        val activity = sameNameScreen("""{"code":"200","data":{"activeAccountId":"770033"}}""")
        // The first tap has the agreement unchecked, so it ends in a toast asking to read the
        // agreements.
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        assertEquals(activity.getString(R.string.please_read_and_agreements), ShadowToast.getTextOfLatestToast())
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        // The question is formatted with the activeAccountId from checkAccount, here "770033".
        // Confirm then leads on to the application request and its success message.
        val question = activity.getString(R.string.you_already_have_with_x_live_demo, "770033")
        ServerStandIn.awaitRequest("openAccount/checkAccount") { textShown(activity.window.decorView, question) }
        clickText(activity.window.decorView, activity.getString(R.string.confirm))
        ServerStandIn.awaitRequest("openAccount/app/applyTradeAccount") { textShown(activity.window.decorView, activity.getString(R.string.congratulations)) }
    }

    @Test
    fun sameNameApplicationStopsWhileAnotherIsUnderReview() {
        // existUnderReviewAccount true makes the checkAccount step end the flow with a notice.
        val activity = sameNameScreen("""{"code":"200","data":{"existUnderReviewAccount":true}}""")
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        val hint = activity.getString(R.string.there_is_already_please_review_results)
        ServerStandIn.awaitRequest("openAccount/checkAccount") { textShown(activity.window.decorView, hint) }
        // Dismissing the notice neither shows success nor closes the screen.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertFalse(textShown(activity.window.decorView, activity.getString(R.string.congratulations)))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun sameNameApplicantInTheNdbPromotionOptsOutFirstThenTheAccountIsApplied() {
        // The opt-out answer is registered before the screen is built, while the participation
        // status is switched to 1 only after setup. Any participation check during setup therefore
        // sees status 0, and the one awaited after tapping next sees 1.
        ServerStandIn.answer("newCredit/manualExitActivity/v1", """{"code":"200"}""")
        val activity = sameNameScreen("""{"code":"200","data":{}}""")
        ServerStandIn.answer("newCredit/isParticipating/v1", """{"code":"200","data":{"status":1}}""")
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        val optOut = activity.getString(R.string.opt_out_ndb_additional_account)
        ServerStandIn.awaitRequest("newCredit/isParticipating/v1") { textShown(activity.window.decorView, optOut) }
        // Pressing OK before choosing the opt-out option leaves that option on screen. Choosing it
        // and then pressing OK sends manualExitActivity, after which the application goes out.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertTrue(textShown(activity.window.decorView, optOut))
        clickText(activity.window.decorView, optOut)
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        ServerStandIn.awaitRequest("newCredit/manualExitActivity/v1")
        ServerStandIn.awaitRequest("openAccount/app/applyTradeAccount") { textShown(activity.window.decorView, activity.getString(R.string.congratulations)) }
    }

    @Test
    fun personalDetailsStepSavesTheNamesBirthDateAndPickedNationalityThenOpensTheAddressStep() {
        // Empty title and ID-type lists are enough for getAccountSelect here.
        ServerStandIn.answer("api/getAccountSelect", """{"code":"200","data":{"accountTitleList":[],"accountIdTypeList":[]}}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"updateEmail":true,"email":"ann@mail.test",
            "firstName":"Ann","lastName":"Lee","dob":"1990-05-17","supervisionType":"1"}}""")
        ServerStandIn.answer("address/queryNationalities", """{"code":"200","data":[{"letterName":"A","list":[{"id":"12","nationality":"Austria"}]},
            {"letterName":"F","list":[{"id":"33","nationality":"France"}]}]}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        val activity = Robolectric.buildActivity(OpenAccountFirstActivity::class.java).setup().get()
        val firstName = activity.findViewById<EditText>(R.id.etFirstName)
        ServerStandIn.awaitRequest("verification/getData") { firstName.text.toString() == "Ann" }
        // The stored dob "1990-05-17" appears in the field as "17/05/1990" and is posted back
        // below in its stored form.
        assertEquals("17/05/1990", activity.findViewById<EditText>(R.id.etDateOfBirth).text.toString())

        // The nationality field starts the picker for a result. The test builds that picker from
        // the same intent, taps France and hands the picker's result intent back through
        // receiveResult as the system would.
        activity.findViewById<View>(R.id.etNationality).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NewSelectNationalityActivity::class.java.name, pick.intent.component?.className)
        val picker = Robolectric.buildActivity(NewSelectNationalityActivity::class.java, pick.intent).setup().get()
        ServerStandIn.awaitRequest("address/queryNationalities") { find(layOut(picker.window.decorView), "France") != null }
        clickText(picker.window.decorView, "France")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("France", activity.findViewById<EditText>(R.id.etNationality).text.toString())
        // Clearing the started-activity queue drops the picker launch, so the later peek only sees
        // what the next button starts.
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<EditText>(R.id.etMiddleName).setText("Jo")
        // With updateEmail true, next first shows the email for checking. Confirm then sends step
        // "1-1" with the names, nationality id "33" for France, the dob and the email.
        activity.findViewById<View>(R.id.btnNext).performClick()
        idle()
        assertTrue(textShown(activity.window.decorView, "ann@mail.test"))
        clickText(activity.window.decorView, activity.getString(R.string.confirm))
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }
        val body = save.body.readUtf8()
        assertTrue(body, body.contains("\"step\":\"1-1\"") && body.contains("\"firstName\":\"Ann\"") && body.contains("\"middleName\":\"Jo\"")
            && body.contains("\"lastName\":\"Lee\"") && body.contains("\"nationalityId\":\"33\"") && body.contains("\"dob\":\"1990-05-17\"")
            && body.contains("\"email\":\"ann@mail.test\""))
        assertEquals(OpenAccountFirstSecondActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun personalStepOffersToLinkAnEmailThatAnotherAccountAlreadyUses() {
        ServerStandIn.answer("api/getAccountSelect", """{"code":"200","data":{}}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"updateEmail":true,"firstName":"Ann"}}""")
        ServerStandIn.answer("email/checkEmailIsExistExcludeOwn", """{"code":"200","data":{"emailStatus":true}}""")
        val activity = Robolectric.buildActivity(OpenAccountFirstActivity::class.java).setup().get()
        val firstName = activity.findViewById<EditText>(R.id.etFirstName)
        ServerStandIn.awaitRequest("verification/getData") { firstName.text.toString() == "Ann" }
        val email = activity.findViewById<EditText>(R.id.etEmail)
        // The email check runs when focus leaves the email field, so the test types while focused
        // and then moves focus to the first-name field.
        email.requestFocus()
        email.setText("taken@mail.test")
        firstName.requestFocus()
        val question = activity.getString(com.brand.config.R.string.this_email_has_would_account)
        val check = ServerStandIn.awaitRequest("email/checkEmailIsExistExcludeOwn") { textShown(activity.window.decorView, question) }
        // The check posts a body holding only the typed email, and an emailStatus of true brings
        // up the link question.
        assertEquals("{\"email\":\"taken@mail.test\"}", check.body.readUtf8())
        // Link opens BindEmailActivity carrying the typed email as the "email" extra.
        clickText(activity.window.decorView, activity.getString(R.string.link))
        val bind = shadowOf(activity).nextStartedActivity
        assertEquals(cn.com.torrovo.page.user.bindEmail.BindEmailActivity::class.java.name, bind.component?.className)
        assertEquals("taken@mail.test", bind.getStringExtra("email"))
    }

    @Test
    fun nationalityPickerSearchListsTheNamesStartingWithTheWordsAndReturnsTheTappedOne() {
        // France, id 33, appears twice: under a group named "Hot" and again under F.
        ServerStandIn.answer("address/queryNationalities", """{"code":"200","data":[{"letterName":"Hot","list":[{"id":"33","nationality":"France"}]},
            {"letterName":"F","list":[{"id":"33","nationality":"France"},{"id":"34","nationality":"French Guiana"}]},
            {"letterName":"G","list":[{"id":"49","nationality":"Germany"}]}]}""")
        val picker = Robolectric.buildActivity(NewSelectNationalityActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("address/queryNationalities") { find(layOut(picker.window.decorView), "Germany") != null }
        // Searching "fr" keeps the names that start with it, in list order. France is listed once
        // despite its two groups, French Guiana follows, and Germany is filtered out.
        picker.findViewById<EditText>(R.id.searchInput).setText("fr")
        idle()
        // Layout runs once before both checks so the list reflects the filter.
        layOut(picker.window.decorView)
        assertNull(find(picker.window.decorView, "Germany"))
        val results = picker.findViewById<ViewGroup>(R.id.nationalityList)
        assertEquals(listOf("France", "French Guiana"), (0 until results.childCount).map { results.getChildAt(it).findViewById<TextView>(R.id.tvCountryName).text.toString() })
        // Tapping the second row finishes the picker with the SelectNationalityObjDetail for id
        // "34" in the "select_nationality_data" extra.
        results.getChildAt(1).performClick()
        idle()
        assertTrue(picker.isFinishing)
        val picked = shadowOf(picker).resultIntent.getSerializableExtra("select_nationality_data") as cn.com.torrovo.data.account.SelectNationalityObjDetail
        assertEquals("34", picked.id)
    }

    @Test
    fun addressStepPicksCountryStateAndCityThenSavesTheAddressAndOpensTheEmploymentStep() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"address":"","postcode":""}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        val activity = Robolectric.buildActivity(OpenAccountFirstSecondActivity::class.java).setup().get()
        // viewModel.cacheData turning non-null marks that the getData answer has been applied.
        ServerStandIn.awaitRequest("verification/getData") { activity.viewModel.cacheData != null }
        // The country, state and city pickers form a chain. Picking the city closes all three
        // pickers and writes their names, joined by single spaces, into this field, as "Australia
        // New South Wales Sydney".
        activity.findViewById<View>(R.id.etCountryOfMainResidence).performClick()
        idle()
        val country = shadowOf(activity).nextStartedActivity
        assertEquals(NewSelectResidenceActivity::class.java.name, country.component?.className)

        // All three picker levels share the queryAddress path, so each level's answer is
        // registered just before the tap that asks for it.
        ServerStandIn.answer("address/queryAddress", """{"code":"200","data":[{"letterName":"A","list":[{"id":13,"countryNameEn":"Australia"}]}]}""")
        val countries = Robolectric.buildActivity(NewSelectResidenceActivity::class.java, country).setup().get()
        val state = pickPlace(countries, "Australia", """[{"letterName":"N","list":[{"provinceCode":"NSW","provinceNameEn":"New South Wales"}]}]""")!!
        assertEquals(NewSelectProvinceActivity::class.java.name, state.component?.className)
        val states = Robolectric.buildActivity(NewSelectProvinceActivity::class.java, state).setup().get()
        val city = pickPlace(states, "New South Wales", """[{"letterName":"S","list":[{"cityCode":"SYD","cityNameEn":"Sydney"}]}]""")!!
        assertEquals(NewSelectCityActivity::class.java.name, city.component?.className)
        val cities = Robolectric.buildActivity(NewSelectCityActivity::class.java, city).setup().get()
        assertNull(pickPlace(cities, "Sydney", null))
        assertTrue(cities.isFinishing && states.isFinishing && countries.isFinishing)
        assertEquals("Australia New South Wales Sydney", activity.findViewById<EditText>(R.id.etCountryOfMainResidence).text.toString())

        activity.findViewById<EditText>(R.id.etAddress).setText("1 George St")
        activity.findViewById<EditText>(R.id.etPostcode).setText("2000")
        // The save posts step "1-2" with the country's numeric id 13 as the string "13". It sends
        // the codes NSW and SYD as state and suburb, not the displayed names.
        activity.findViewById<View>(R.id.tvNext).performClick()
        // idle() sits inside the wait condition because the click is not followed by one, so
        // queued main-looper work runs while waiting.
        val save = ServerStandIn.awaitRequest("verification/process") { idle(); shadowOf(activity).peekNextStartedActivity() != null }
        val body = save.body.readUtf8()
        assertTrue(body, body.contains("\"step\":\"1-2\"") && body.contains("\"countryId\":\"13\"") && body.contains("\"state\":\"NSW\"")
            && body.contains("\"suburb\":\"SYD\"") && body.contains("\"address\":\"1 George St\"") && body.contains("\"postcode\":\"2000\""))
        assertEquals(OpenAccountSecondActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun backFromTheAddressStepReopensThePersonalStepWhichThenSavesWithoutAskingToCheckTheEmail() {
        ServerStandIn.answer("api/getAccountSelect", """{"code":"200","data":{}}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"updateEmail":true,"email":"ann@mail.test","firstName":"Ann","lastName":"Lee",
            "dob":"1990-05-17","nationalityId":"33","nationalityName":"France","address":"1 George St","postcode":"2000"}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        val address = Robolectric.buildActivity(OpenAccountFirstSecondActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("verification/getData") { address.viewModel.cacheData != null }
        // Back on the address step finishes it and starts the personal step explicitly.
        address.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(address.isFinishing)
        val back = shadowOf(address).nextStartedActivity
        assertEquals(OpenAccountFirstActivity::class.java.name, back.component?.className)

        // Built from that intent, the personal step shows the cached email disabled and saves on
        // next without the email confirmation. It reuses the cached nationality id "33".
        val personal = Robolectric.buildActivity(OpenAccountFirstActivity::class.java, back).setup().get()
        val email = personal.findViewById<EditText>(R.id.etEmail)
        ServerStandIn.awaitRequest("verification/getData") { email.text.toString() == "ann@mail.test" }
        assertFalse(email.isEnabled)
        personal.findViewById<View>(R.id.btnNext).performClick()
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(personal).peekNextStartedActivity() != null }
        assertTrue(save.body.readUtf8().contains("\"nationalityId\":\"33\""))
        val next = shadowOf(personal).nextStartedActivity
        assertEquals(OpenAccountFirstSecondActivity::class.java.name, next.component?.className)
        // The address step it opens gets 0 in the "souce_open_acount" extra; the default of -1
        // makes a missing extra fail.
        assertEquals(0, next.getIntExtra("souce_open_acount", -1))
    }

    @Test
    fun countryPickerSearchNarrowsTheListAndTheFoundCountryLeadsToItsStates() {
        ServerStandIn.answer("address/queryAddress", """{"code":"200","data":[{"letterName":"A","list":[{"id":13,"countryNameEn":"Australia"}]},
            {"letterName":"B","list":[{"id":21,"countryNameEn":"Belgium"}]}]}""")
        // Built without an intent, this picker lists the countries from queryAddress.
        val countries = Robolectric.buildActivity(NewSelectResidenceActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("address/queryAddress") { find(layOut(countries.window.decorView), "Belgium") != null }
        // Typing "aus" keeps Australia and hides Belgium.
        countries.findViewById<EditText>(R.id.searchInput).setText("aus")
        idle()
        assertEquals(null, find(layOut(countries.window.decorView), "Belgium"))
        // Tapping a country queries its states by name, posting exactly {"country":"Australia"}.
        // It then opens the state picker with the id 13 as the string "13" in the "countryId"
        // extra, and the search box is emptied.
        ServerStandIn.answer("address/queryAddress", """{"code":"200","data":[{"letterName":"V","list":[{"provinceCode":"VIC","provinceNameEn":"Victoria"}]}]}""")
        clickText(countries.window.decorView, "Australia")
        val query = ServerStandIn.awaitRequest("address/queryAddress") { shadowOf(countries).peekNextStartedActivity() != null }
        assertEquals("{\"country\":\"Australia\"}", query.body.readUtf8())
        val state = shadowOf(countries).nextStartedActivity
        assertEquals(NewSelectProvinceActivity::class.java.name, state.component?.className)
        assertEquals("13", state.getStringExtra("countryId"))
        assertEquals("", countries.findViewById<EditText>(R.id.searchInput).text.toString())
    }

    @Test
    fun personalAndAddressStepsPostNothingWhileAFieldIsMissingOrWrong() {
        ServerStandIn.answer("api/getAccountSelect", """{"code":"200","data":{}}""")
        // With no lastName in the cached data, next shows no email confirmation, whose text would
        // end in ":", and starts nothing.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"updateEmail":true,"email":"ann@mail.test","firstName":"Ann",
            "dob":"1990-05-17","nationalityId":"33","nationalityName":"France"}}""")
        val first = Robolectric.buildActivity(OpenAccountFirstActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("verification/getData") { first.findViewById<EditText>(R.id.etFirstName).text.toString() == "Ann" }
        first.findViewById<View>(R.id.btnNext).performClick()
        idle()
        assertFalse(textShown(first.window.decorView, first.getString(R.string.please_check_your_email) + ":"))
        assertNull(shadowOf(first).peekNextStartedActivity())

        // A postcode of "- -" is rejected with the correct-postcode toast even though country,
        // state and suburb are all filled from cache, and nothing is started.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"address":"1 George St","postcode":"- -",
            "countryId":"13","countryName":"Australia","state":"NSW","stateName":"New South Wales","suburb":"SYD","suburbName":"Sydney"}}""")
        val second = Robolectric.buildActivity(OpenAccountFirstSecondActivity::class.java).setup().get()
        val residence = second.findViewById<EditText>(R.id.etCountryOfMainResidence)
        ServerStandIn.awaitRequest("verification/getData") { residence.text.isNotEmpty() }
        assertEquals("Australia New South Wales Sydney", residence.text.toString())
        second.findViewById<View>(R.id.tvNext).performClick()
        idle()
        assertEquals(second.getString(R.string.please_enter_correct_postcode), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(second).peekNextStartedActivity())
    }

    /**
     * Builds the employment step with two questions and waits until the second is laid out. It
     * then answers Retired (12) and Over 50k (22); [save] is the reply the step's save request
     * gets.
     */
    private fun employmentStep(save: String): OpenAccountSecondActivity {
        ServerStandIn.answer("api/question/employmentFinance", """{"code":"200","data":[
            {"questionId":"1","desc":"Employment status","questionOptions":[{"id":11,"desc":"Employed"},{"id":12,"desc":"Retired"}]},
            {"questionId":"2","desc":"Annual income","questionOptions":[{"id":21,"desc":"Under 50k"},{"id":22,"desc":"Over 50k"}]}]}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("verification/process", save)
        val activity = Robolectric.buildActivity(OpenAccountSecondActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("verification/getData") { find(layOut(activity.window.decorView), "Annual income") != null }
        clickText(activity.window.decorView, "Employment status")
        clickText(activity.window.decorView, "Retired")
        clickText(activity.window.decorView, "Annual income")
        clickText(activity.window.decorView, "Over 50k")
        assertEquals(listOf("Retired", "Over 50k"), answersShown(activity))
        return activity
    }

    @Test
    fun employmentStepSavesTheChosenAnswersAndOpensTheAccountStep() {
        val activity = employmentStep("""{"code":"200","data":{}}""")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }
        val body = save.body.readUtf8()
        // The answers are posted as numbers even though questionId arrives as a string: question 1
        // with option 12 and question 2 with option 22, under step "2".
        assertTrue(body, body.contains("\"step\":\"2\"") && body.contains("{\"questionId\":1,\"optionId\":12}")
            && body.contains("{\"questionId\":2,\"optionId\":22}"))
        assertEquals(OpenAccountThirdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Moving to the account step also finishes this one.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun employmentStepRefusedByTheServerStaysAndClearsTheAnswersOnceTheMessageIsConfirmed() {
        // A save answered with code V10031 shows its msgInfo and starts nothing; confirming clears
        // both answers to empty text.
        val activity = employmentStep("""{"code":"V10031","msgInfo":"Your answers do not fit a live account"}""")
        activity.findViewById<View>(R.id.tvNext).performClick()
        ServerStandIn.awaitRequest("verification/process") { textShown(activity.window.decorView, "Your answers do not fit a live account") }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        clickText(activity.window.decorView, activity.getString(R.string.confirm))
        assertEquals(listOf("", ""), answersShown(activity))
        activity.findViewById<View>(R.id.tvNext).performClick()
        // The loop alternates draining the main looper and sleeping, about one second of real time
        // in all, so that a second save could bring the message back. It does not reappear while
        // no answers are chosen.
        repeat(20) { idle(); Thread.sleep(50) }
        assertFalse(textShown(activity.window.decorView, "Your answers do not fit a live account"))
    }

    @Test
    fun employmentStepWhereTheServerAdvisesADemoAccountGoesOnOnceTheUserAccepts() {
        // Code V10032 shows the demo-account advice instead of moving on.
        val activity = employmentStep("""{"code":"V10032","info":"https://demo.example/"}""")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val advice = activity.getString(R.string.we_recommend_you_and_demo_account_start)
        ServerStandIn.awaitRequest("verification/process") { textShown(activity.window.decorView, advice) }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // The save is re-answered with success before OK. OK repeats the save with
        // "goToNextStep":1, and that reply leads to the account step.
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(save.body.readUtf8().contains("\"goToNextStep\":1"))
        assertEquals(OpenAccountThirdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun accountStepSavesTheChosenAccountTypeAndCurrencyAndOpensTheDeclarationStep() {
        // One MT5 group offers Standard (USD) and Raw ECN (EUR, JPY).
        ServerStandIn.answer("accountType/getAccountTypesApp", """{"code":"200","data":{"accountTypeGroups":[{"platFormName":"MT5","displayPlatFormName":"MetaTrader 5",
            "listPlatFormAccountType":[{"accountTypeName":"Standard","accountTypeNum":1,"listCurrency":[{"currencyName":"USD"}]},
            {"accountTypeName":"Raw ECN","accountTypeNum":2,"listCurrency":[{"currencyName":"EUR"},{"currencyName":"JPY"}]}]}]}}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        val activity = Robolectric.buildActivity(OpenAccountThirdActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("verification/getData") { find(layOut(activity.window.decorView), "Raw ECN") != null }
        clickText(activity.window.decorView, "Raw ECN")
        // Choosing Raw ECN swaps in its currencies, so layout runs again before JPY is tapped.
        clickText(layOut(activity.window.decorView), "JPY")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }
        val body = save.body.readUtf8()
        // Here accountType is posted as the number 2, unlike the string form in the same-name
        // application. The same type and currency also travel to the declaration step as extras.
        assertTrue(body, body.contains("\"step\":\"3\"") && body.contains("\"tradingPlatform\":\"MT5\"")
            && body.contains("\"accountType\":2") && body.contains("\"currency\":\"JPY\""))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccountForthActivity::class.java.name, next.component?.className)
        assertEquals("JPY", next.getStringExtra("currency"))
        assertEquals(2, next.getIntExtra("accountType", 0))
    }

    @Test
    fun accountStepOffersEachPlatformAndCopyTradingNeedsNoAccountTypeChoice() {
        ServerStandIn.answer("accountType/getAccountTypesApp", """{"code":"200","data":{"accountTypeGroups":[
            {"platFormName":"MT5","displayPlatFormName":"MetaTrader 5","listPlatFormAccountType":[{"accountTypeName":"Standard","accountTypeNum":1,"listCurrency":[{"currencyName":"USD"}]}]},
            {"platFormName":"MTS","displayPlatFormName":"Copy Trading","listPlatFormAccountType":[{"accountTypeName":"Copy","accountTypeNum":7,"listCurrency":[{"currencyName":"AUD"}]}]}]}}""")
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        val activity = Robolectric.buildActivity(OpenAccountThirdActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("verification/getData") { find(layOut(activity.window.decorView), "Copy Trading") != null }
        // Both platforms are offered and Standard is shown at first. Picking Copy Trading hides
        // the account-type list and posts "MTS", 7 and "AUD" from that group's only type.
        assertTrue(textShown(activity.window.decorView, "Standard"))
        clickText(activity.window.decorView, "Copy Trading")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvAccountType).visibility)
        activity.findViewById<View>(R.id.tvNext).performClick()
        val body = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }.body.readUtf8()
        assertTrue(body, body.contains("\"tradingPlatform\":\"MTS\"") && body.contains("\"accountType\":7") && body.contains("\"currency\":\"AUD\""))
    }

    @Test
    fun declarationStepSavesTheAgreementAndOpensTheDocumentStep() {
        // With readingProtocol 0 the first tap on next starts nothing; only after the agreement is
        // checked does the save go out with "readingProtocol":1.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"readingProtocol":0,"supervisionType":"1"}}""")
        // The "type" in the save reply reaches the document step as the "skipType" extra, here 2.
        ServerStandIn.answer("verification/process", """{"code":"200","data":{"type":2}}""")
        val activity = Robolectric.buildActivity(OpenAccountForthActivity::class.java).setup().get()
        val agreement = activity.findViewById<CheckBox>(R.id.cbAgreement)
        ServerStandIn.awaitRequest("verification/getData")
        activity.findViewById<View>(R.id.tvNext).performClick()
        idle()
        assertNull(shadowOf(activity).peekNextStartedActivity())
        agreement.isChecked = true
        activity.findViewById<View>(R.id.tvNext).performClick()
        val save = ServerStandIn.awaitRequest("verification/process") { shadowOf(activity).peekNextStartedActivity() != null }
        val body = save.body.readUtf8()
        assertTrue(body, body.contains("\"step\":\"4\"") && body.contains("\"readingProtocol\":1"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccountFifthActivity::class.java.name, next.component?.className)
        assertEquals(2, next.getIntExtra("skipType", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declarationRefusedByTheServerShowsTheApplicationStatusAndLeaves() {
        // readingProtocol 1 shows up as a ticked agreement, which is what the wait checks.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"readingProtocol":1}}""")
        // A save answered with code 1010100012 shows its msg under the application-status title
        // and starts nothing; OK then closes the step.
        ServerStandIn.answer("verification/process", """{"code":"1010100012","msg":"Applications are closed in your region"}""")
        val activity = Robolectric.buildActivity(OpenAccountForthActivity::class.java).setup().get()
        val agreement = activity.findViewById<CheckBox>(R.id.cbAgreement)
        ServerStandIn.awaitRequest("verification/getData") { agreement.isChecked }
        activity.findViewById<View>(R.id.tvNext).performClick()
        ServerStandIn.awaitRequest("verification/process") { textShown(activity.window.decorView, "Applications are closed in your region") }
        assertTrue(textShown(activity.window.decorView, activity.getString(R.string.application_status)))
        assertNull(shadowOf(activity).peekNextStartedActivity())
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertTrue(activity.isFinishing)
    }

    /**
     * Waits for the picker page to list [name] and taps it, the server answering the next level's
     * query with [nextLevel]; returns the page it opens, once the query is answered (null with none).
     */
    private fun pickPlace(page: Activity, name: String, nextLevel: String?): android.content.Intent? {
        // Waits on the query that filled this page until [name] is listed.
        ServerStandIn.awaitRequest("address/queryAddress") { find(layOut(page.window.decorView), name) != null }
        // The last level opens no further page, so nothing is registered or awaited after the tap.
        if (nextLevel == null) {
            clickText(page.window.decorView, name)
            return null
        }
        // The next level's answer is registered before the tap, because the query the tap sends is
        // what receives it.
        ServerStandIn.answer("address/queryAddress", """{"code":"200","data":$nextLevel}""")
        clickText(page.window.decorView, name)
        // Both the query and the page launch must have happened before the started intent is
        // taken.
        ServerStandIn.awaitRequest("address/queryAddress") { shadowOf(page).peekNextStartedActivity() != null }
        return shadowOf(page).nextStartedActivity
    }

    /**
     * Reads the answer text of every employment row, after a layout pass so the rows show the
     * latest choices.
     */
    private fun answersShown(activity: OpenAccountSecondActivity): List<String> {
        val rows = activity.findViewById<ViewGroup>(R.id.rvEmployment)
        layOut(activity.window.decorView)
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvAnswer).text.toString() }
    }

    /**
     * Advances the main looper's clock by two seconds, running the tasks posted or delayed within
     * that span.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
