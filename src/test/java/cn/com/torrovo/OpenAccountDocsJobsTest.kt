/*
 * Walks the account-opening screens under Robolectric: the ASIC steps, identity and address
 * uploads, the quiz and questionnaire, the success and level result pages, and the level-one and
 * level-two guides. Each test registers ServerStandIn answers, opens a screen through open(),
 * which records its controller, and waits with awaitRequest until the screen has applied an answer
 * before it taps anything. Screens started along the way are read from the Robolectric shadow and,
 * where the flow goes on, opened again with that same intent. EventBus posts are gathered in
 * posted, and tearDown destroys every recorded screen so late answers cannot reach the next test.
 */
package cn.com.torrovo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.DocumentType
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicExampleActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicQuizActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicUploadActivity
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFirstFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFirstSecondFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFifthAddressFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFifthIdentifyFragment
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenAccoGuideLv1Activity
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenLv1AccoConfFragment
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenLv1PersDeclFragment
import cn.com.torrovo.page.user.openAccoGuide.lv2.OpenAccoGuideLv2Activity
import cn.com.torrovo.page.user.openAccoGuide.lv2.OpenUoloadPreviewActivity
import cn.com.torrovo.page.user.openAccoGuide.result.OpenAccountLvResultActivity
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressSelectActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthIdentifyActivity
import cn.com.torrovo.page.user.openAccountFifth.UploadingActivity
import cn.com.torrovo.page.user.question.AsicQuestionnaireActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import unnamed.UserSession

/** ASIC opening steps and uploads, document photos, the quiz, result pages, the level-1 guide. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountDocsJobsTest {

    /** The string events the screens post (e.g. "event_tag_asic_fifth_goto_poa"). */
    private val posted = mutableListOf<String>()

    /**
     * EventBus calls this for each String posted while the test is registered, and tests look for
     * tags such as logout_account in posted.
     */
    @Subscribe
    fun onPosted(event: String) {
        posted.add(event)
    }

    /**
     * A DataEvent is reduced to its tag, so both kinds of post land in one list and a test need
     * not know which kind a screen used.
     */
    @Subscribe
    fun onPosted(event: cn.com.torrovo.common.base.DataEvent) {
        posted.add(event.tag)
    }

    @Before
    fun setUp() {
        ServerStandIn.start()
        // Token tk and account 880011 are set before any screen opens, and the GreenID test
        // expects tk at the end of the URL it is sent to.
        UserSession.setToken("tk")
        UserSession.setAccountNo("880011")
        // Registered before the screens open, so events posted during their first setup are caught
        // as well.
        EventBus.getDefault().register(this)
        // The tap throttle compares with the device's uptime, which starts near 0 here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    }

    @After
    fun tearDown() {
        // Unregistered first, so events posted while the screens are destroyed no longer reach
        // posted.
        EventBus.getDefault().unregister(this)
        // Screens left open would still get the answers of their pending requests in the next test.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * Controllers of the screens opened through open() in this test, kept in opening order; only
     * tearDown reads them.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /**
     * The controller is recorded before setup(), so a screen that throws while being created,
     * started or resumed is still destroyed in tearDown.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    @Test
    fun asicFirstStepsShowTheSavedAnswersAndSaveEachStepInTurn() {
        // The stored answers for both first steps. dob comes in ISO form and the form must show it
        // as day/month/year: 1990-02-01 shows as 01/02/1990.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"firstName":"Ann","lastName":"Lee","dob":"1990-02-01",
            "nationalityId":"12","nationalityName":"Australia","email":"ann@example.com","countryId":"13","countryName":"Australia",
            "address":"1 George St","postcode":"2000"}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        // The step extra picks 1-1, and the getData request must carry that same step.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoAsicActivity::class.java).putExtra("key_asic_open_step", "1-1")
        val activity = open(OpenAccoAsicActivity::class.java, intent)
        // The window is laid out so the step's fragment is attached and can be found by type.
        layOut(activity.window.decorView)
        val first = activity.supportFragmentManager.fragments.filterIsInstance<AsicStepFirstFragment>().single()
        val firstName = first.requireView().findViewById<TextView>(R.id.etFirstName)
        // Waiting on the first name shows the stored answers have reached the form, not only been
        // asked for.
        val read = ServerStandIn.awaitRequest("verification/getData") { firstName.text.isNotEmpty() }
        assertEquals("1-1", read.requestUrl!!.queryParameter("step"))
        assertEquals("01/02/1990", first.requireView().findViewById<TextView>(R.id.etDateOfBirth).text.toString())

        first.requireView().findViewById<View>(R.id.tvNext).performClick()
        // The save is awaited until the view model has moved to STEP_1_2, so the body checked here
        // is the one that advanced the step.
        val saveFirst = ServerStandIn.awaitRequest("verification/process") { activity.viewModel.currentStep == unnamed.OpenStep.STEP_1_2 }
        val body = saveFirst.body.readUtf8()
        // dob goes back in ISO form and nationality by its id, so the date shown in the form is
        // turned back before saving.
        assertTrue(body, body.contains("\"step\":\"1-1\"") && body.contains("\"dob\":\"1990-02-01\"") && body.contains("\"nationalityId\":\"12\""))

        // Running the looper and laying out again lets the 1-2 fragment take the place of the
        // first one before it is looked up.
        idle()
        layOut(activity.window.decorView)
        val second = activity.supportFragmentManager.fragments.filterIsInstance<AsicStepFirstSecondFragment>().single()
        val residence = second.requireView().findViewById<TextView>(R.id.etCountryOfMainResidence)
        // The second step reads getData again, and the residence field filling up shows that this
        // answer reached the new fragment.
        ServerStandIn.awaitRequest("verification/getData") { residence.text.isNotEmpty() }
        assertEquals("Australia", residence.text.toString())
        second.requireView().findViewById<View>(R.id.tvNext).performClick()
        val saveSecond = ServerStandIn.awaitRequest("verification/process").body.readUtf8()
        // The second save carries step 1-2 with countryId 13 and postcode 2000 from the same
        // stored answer.
        assertTrue(saveSecond, saveSecond.contains("\"step\":\"1-2\"") && saveSecond.contains("\"countryId\":\"13\"") && saveSecond.contains("\"postcode\":\"2000\""))
    }

    @Test
    fun asicDeclarationIsSavedOnceAgreedAndLeadsToTheDocumentStep() {
        // With readingProtocol 0 stored, the next button starts disabled until the agreement is
        // ticked.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"readingProtocol":0}}""")
        // The save answer's type 2 is expected to reach the documents screen as its open type.
        ServerStandIn.answer("verification/process", """{"code":"200","data":{"type":2,"appraisal":true}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoAsicActivity::class.java).putExtra("key_asic_open_step", "4")
        val activity = open(OpenAccoAsicActivity::class.java, intent)
        layOut(activity.window.decorView)
        // getCacheDataFourth becomes non-null once the step-4 answer has been stored in the view
        // model.
        val read = ServerStandIn.awaitRequest("verification/getData") { activity.viewModel.getCacheDataFourth() != null }
        assertEquals("4", read.requestUrl!!.queryParameter("step"))
        val next = activity.findViewById<View>(R.id.nextButton)
        assertFalse(next.isEnabled)
        // Ticking the agreement box is what enables the next button.
        activity.findViewById<View>(R.id.agreeCheckBox).performClick()
        assertTrue(next.isEnabled)

        next.performClick()
        // Awaited until the activity is finishing, which happens only after the save answer has
        // been handled.
        val save = ServerStandIn.awaitRequest("verification/process") { activity.isFinishing }.body.readUtf8()
        // The agreement is saved as readingProtocol 1.
        assertTrue(save, save.contains("\"step\":\"4\"") && save.contains("\"readingProtocol\":1"))
        val documents = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccoAsicFifthActivity::class.java.name, documents.component?.className)
        // The documents screen is told to skip its own request, and it gets type 2 from the save
        // answer as its open type.
        assertTrue(documents.getBooleanExtra("key_asic_open_fifth_skip_api_request", false))
        assertEquals(2, documents.getIntExtra("key_asic_open_fifth_open_type", 0))
    }

    @Test
    fun asicDeclarationKeepsTheSavedAgreementAndARejectedApplicationLogsOut() {
        // readingProtocol 1 restores the agreement, so next is enabled without a tick.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"readingProtocol":1}}""")
        // With this code the screen is expected to show the message in a dialog whose OK logs the
        // user out.
        ServerStandIn.answer("verification/process", """{"code":"1010100013","msg":"Application declined"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoAsicActivity::class.java).putExtra("key_asic_open_step", "4")
        val activity = open(OpenAccoAsicActivity::class.java, intent)
        layOut(activity.window.decorView)
        ServerStandIn.awaitRequest("verification/getData") { activity.viewModel.getCacheDataFourth() != null }
        val next = activity.findViewById<View>(R.id.nextButton)
        assertTrue(next.isEnabled)
        next.performClick()
        // Waits until the message text appears somewhere in the window.
        ServerStandIn.awaitRequest("verification/process") { find(activity.window.decorView, "Application declined") != null }
        // Confirming posts logout_account and finishes the screen without starting any other
        // screen.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertTrue(posted.contains("logout_account"))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun asicPassportUploadSendsThePickedPhotoThenSavesItAndMovesToTheAddressProof() {
        // The upload answer gives two paths: imgFile is saved as crmAddress and imgFileoos as
        // oosAddress.
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poi/p.jpg","imgFileoos":"oss/p.jpg"}}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        // With no intent given, startAsicUpload opens the upload screen for PASSPORT.
        val activity = startAsicUpload()
        pickPhoto(activity, jpeg("passport"))
        val rows = activity.findViewById<RecyclerView>(R.id.rvUpload)
        // After one pick the list holds two rows: the photo at 0 and, last, the empty slot for
        // another.
        assertEquals(2, rows.adapter!!.itemCount)
        // Tapping the photo at row 0 opens a preview titled with the photo name and its one-based
        // number, here 1.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clUpload).performClick()
        idle()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(OpenUoloadPreviewActivity::class.java.name, preview.component?.className)
        assertEquals(activity.getString(R.string.photo_name) + " 1", preview.getStringExtra("title"))
        activity.findViewById<View>(R.id.tvSeeExample).performClick()
        val example = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccoAsicExampleActivity::class.java.name, example.component?.className)
        assertEquals("PASSPORT", example.getStringExtra("key_asic_open_fifth_upload_type"))
        // The example and preview screens are opened with the very intents that were started, to
        // check what they show from those extras.
        val sample = open(OpenAccoAsicExampleActivity::class.java, example)
        assertTrue(find(sample.window.decorView, sample.getString(R.string.must_show_passport_clearly)) != null)
        val shown = open(OpenUoloadPreviewActivity::class.java, preview)
        assertTrue(find(shown.window.decorView, shown.getString(R.string.photo_name) + " 1") != null)

        // Submit first uploads the photo as the multipart part imgFile, then saves step 5-2 with
        // the two returned paths.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        val upload = ServerStandIn.awaitRequest("file/fileUpload").body.readUtf8()
        assertTrue(upload.contains("name=\"imgFile\""))
        val save = ServerStandIn.awaitRequest("verification/process") { activity.isFinishing }.body.readUtf8()
        assertTrue(save, save.contains("\"step\":\"5-2\"") && save.contains("\"crmAddress\":\"/poi/p.jpg\"") && save.contains("\"oosAddress\":\"oss/p.jpg\""))
        assertTrue(activity.isFinishing)
        // The posted goto_poa tag is what moves the documents screen on to the address page, as
        // the document-step test shows.
        assertTrue(posted.contains("event_tag_asic_fifth_goto_poa"))
    }

    @Test
    fun asicUploadTurnsAwayAFileThatIsNoPictureAndKeepsThePhotoWhenTheServerRefusesIt() {
        ServerStandIn.answer("file/fileUpload", """{"code":"500","msg":"File rejected"}""")
        val activity = startAsicUpload()
        // A .txt file is turned away: the file type dialog shows and submit stays disabled, as no
        // photo was added.
        pickPhoto(activity, File.createTempFile("notes", ".txt").apply { writeText("not a picture") })
        assertTrue(find(activity.window.decorView, activity.getString(R.string.file_type_restriction)) != null)
        assertFalse(activity.findViewById<View>(R.id.btnSubmit).isEnabled)

        // The dialog is closed before the JPEG is picked.
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        pickPhoto(activity, jpeg("passport"))
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // A refused upload shows the server's msg as a toast, keeps the screen open and leaves the
        // photo and the empty slot in the list.
        ServerStandIn.awaitRequest("file/fileUpload") { ShadowToast.getTextOfLatestToast() == "File rejected" }
        assertEquals("File rejected", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvUpload).adapter!!.itemCount)
    }

    @Test
    fun addressProofUploadsThePickedPhotoSubmitsItAndOpensTheSuccessPage() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"appraisal":true}}""")
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poa/bill.jpg"}}}""")
        ServerStandIn.answer("updateIdOrAddressProof", """{"code":"200"}""")
        // pageType 2 is checked to reach the example screen unchanged, and skipType 1 goes with
        // it.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenFifthAddressActivity::class.java).putExtra("pageType", 2).putExtra("skipType", 1)
        val activity = open(OpenFifthAddressActivity::class.java, intent)
        ServerStandIn.awaitRequest("verification/getData")
        // The pick fills the slot, leaving the photo plus a new empty slot.
        pickFromSlot(activity, R.id.rvPhotos, jpeg("bill"))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvPhotos).adapter!!.itemCount)
        activity.findViewById<View>(R.id.tvSeeExample).performClick()
        val example = shadowOf(activity).nextStartedActivity
        assertEquals(cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressExampleActivity::class.java.name, example.component?.className)
        assertEquals(2, example.getIntExtra("pageType", 0))

        // Next starts UploadingActivity for a result; the upload and proof requests run there, so
        // it is opened with that intent.
        activity.findViewById<View>(R.id.tvNext).performClick()
        val uploadingIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(UploadingActivity::class.java.name, uploadingIntent.component?.className)
        val uploading = open(UploadingActivity::class.java, uploadingIntent)
        val title = uploading.findViewById<TextView>(R.id.tvTitle)
        // Waits until the title reads documents received, the state after the proof answer.
        val proof = ServerStandIn.awaitRequest("updateIdOrAddressProof") { title.text.toString() == uploading.getString(R.string.documents_received) }
        val body = proof.body.readUtf8()
        // The proof is form-encoded, so the returned path /poa/bill.jpg appears with each slash as
        // %2F.
        assertTrue(body, body.contains("proofType=2") && body.contains("docType=2") && body.contains("imgUrls=%2Fpoa%2Fbill.jpg"))
        uploading.findViewById<View>(R.id.tvNext).performClick()
        // Next on the received page sets result 101.
        assertEquals(101, shadowOf(uploading).resultCode)

        // Feeding 101 back makes the address screen open the success page with type 1 and finish.
        shadowOf(activity).receiveResult(uploadingIntent, 101, null)
        idle()
        val success = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccountSuccessAsicActivity::class.java.name, success.component?.className)
        assertEquals(1, success.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addressProofNeedsAPhotoAndARefusedUploadAsksToUploadAgain() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("file/fileUpload", """{"code":"500","msg":"Too large"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenFifthAddressActivity::class.java).putExtra("pageType", 1)
        val activity = open(OpenFifthAddressActivity::class.java, intent)
        idle()
        // With no photo, next only shows the prompt toast and starts nothing.
        activity.findViewById<View>(R.id.tvNext).performClick()
        assertEquals(activity.getString(R.string.take_a_picture_or_upload), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        pickFromSlot(activity, R.id.rvPhotos, jpeg("statement"))
        activity.findViewById<View>(R.id.tvNext).performClick()
        val uploadingIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val uploading = open(UploadingActivity::class.java, uploadingIntent)
        val title = uploading.findViewById<TextView>(R.id.tvTitle)
        // A refused upload turns the title into upload unsuccessful and the button into upload
        // again.
        ServerStandIn.awaitRequest("file/fileUpload") { title.text.toString() == uploading.getString(R.string.upload_unsuccessful) }
        assertEquals(uploading.getString(R.string.upload_again), uploading.findViewById<TextView>(R.id.tvNext).text.toString())
        // Upload again finishes with RESULT_CANCELED, returning the user to the address screen.
        uploading.findViewById<View>(R.id.tvNext).performClick()
        assertTrue(uploading.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(uploading).resultCode)
    }

    @Test
    fun cameraPhotoJoinsTheAddressProofWhileACancelledShotAddsNothing() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenFifthAddressActivity::class.java).putExtra("pageType", 1)
        val activity = open(OpenFifthAddressActivity::class.java, intent)
        val photos = activity.findViewById<RecyclerView>(R.id.rvPhotos)
        // The first pass cancels the shot and the second takes one, so the count must stay 1 and
        // then become 2.
        for (taken in listOf(false, true)) {
            layOut(activity.window.decorView)
            // The last row is the empty slot; tapping it opens the chooser where camera is picked.
            photos.findViewHolderForAdapterPosition(photos.adapter!!.itemCount - 1)!!.itemView.performClick()
            idle()
            clickText(activity.window.decorView, activity.getString(R.string.camera))
            val shot = shadowOf(activity).nextStartedActivityForResult
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
            // The camera intent carries the output uri, and its last segment names the file
            // written below.
            val output = shot.intent.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
            // The camera writes its photo to the file behind the uri it was given (the app's cache).
            if (taken) jpeg("photos/" + output.lastPathSegment!!.removeSuffix(".jpg"))
            // The result comes back with no data, so a taken photo can only come from the file
            // written to the output uri.
            shadowOf(activity).receiveResult(shot.intent, if (taken) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            idle()
            assertEquals(if (taken) 2 else 1, photos.adapter!!.itemCount)
        }
    }

    @Test
    fun asicDocumentStepOffersTheIdentityProofsThenTheAddressProofsThenTheResult() {
        // verifyMethod upload keeps the applicant in the app with the identity page shown, while
        // greenid in the next test sends them to a web page.
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"verifyMethod":"upload"}}""")
        val activity = open(OpenAccoAsicFifthActivity::class.java)
        val identity = activity.supportFragmentManager.fragments.filterIsInstance<AsicStepFifthIdentifyFragment>().single()
        val identityPage = identity.requireView().findViewById<View>(R.id.layoutContent)
        val read = ServerStandIn.awaitRequest("verification/getData") { identityPage.visibility == View.VISIBLE }
        assertEquals("5", read.requestUrl!!.queryParameter("step"))
        // The first identity document opens the upload screen for PASSPORT.
        identity.requireView().findViewById<View>(R.id.tvDocument1).performClick()
        val passport = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccoAsicUploadActivity::class.java.name, passport.component?.className)
        assertEquals("PASSPORT", passport.getStringExtra("key_asic_open_fifth_upload_type"))

        // Posting the goto_poa string moves the pager to page 1, the address proofs.
        EventBus.getDefault().post("event_tag_asic_fifth_goto_poa")
        layOut(activity.window.decorView)
        assertEquals(1, activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager2).currentItem)
        val address = activity.supportFragmentManager.fragments.filterIsInstance<AsicStepFifthAddressFragment>().single()
        address.requireView().findViewById<View>(R.id.tvDocument2).performClick()
        val bill = shadowOf(activity).nextStartedActivity
        assertEquals("UTILITY_BILL", bill.getStringExtra("key_asic_open_fifth_upload_type"))
        // From the account steps the upload is marked as not from a withdrawal; the default true
        // makes a missing extra fail.
        assertFalse(bill.getBooleanExtra("key_asic_open_fifth_is_from_withdraw", true))

        // The result event is a DataEvent carrying true, and it opens the success page with type 1
        // and finishes.
        EventBus.getDefault().post(cn.com.torrovo.common.base.DataEvent("event_tag_asic_fifth_goto_result_page", true))
        idle()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccountSuccessAsicActivity::class.java.name, result.component?.className)
        assertEquals(1, result.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asicDocumentStepHandsAGreenIdApplicantToTheWebVerification() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{"verifyMethod":"greenid"}}""")
        val activity = open(OpenAccoAsicFifthActivity::class.java)
        // Waits until a started activity is queued, since the web page is started from the getData
        // answer.
        ServerStandIn.awaitRequest("verification/getData") { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(cn.com.torrovo.page.html.HtmlActivity::class.java.name, page.component?.className)
        // The URL must end with the greenId path followed by the token set in setUp.
        assertTrue(page.getStringExtra("url")!!.endsWith("h5/feature/noTitle/greenId?token=tk"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withdrawalAddressProofIsSubmittedAsAddressPairsAndClosesTheDocumentScreens() {
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poa/w.jpg","imgFileoos":"oss/w.jpg"}}}""")
        ServerStandIn.answer("updateIdOrAddressProof", """{"code":"200"}""")
        // into_index 1 opens the document screen straight on the address page.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoAsicFifthActivity::class.java).putExtra("key_asic_open_fifth_into_index", 1)
        val documents = open(OpenAccoAsicFifthActivity::class.java, intent)
        layOut(documents.window.decorView)
        val address = documents.supportFragmentManager.fragments.filterIsInstance<AsicStepFifthAddressFragment>().single()
        address.requireView().findViewById<View>(R.id.tvDocument1).performClick()
        val uploadIntent = shadowOf(documents).nextStartedActivity
        // On this route the upload is marked as coming from a withdrawal.
        assertTrue(uploadIntent.getBooleanExtra("key_asic_open_fifth_is_from_withdraw", false))

        // The upload screen is opened with the intent the documents screen started.
        val upload = startAsicUpload(uploadIntent)
        pickPhoto(upload, jpeg("statement"))
        upload.findViewById<View>(R.id.btnSubmit).performClick()
        val proof = ServerStandIn.awaitRequest("updateIdOrAddressProof") { upload.isFinishing }
        // Decoded, the form lists the paths as list[0].crmAddress and list[0].aliAddress, taken
        // from imgFile and imgFileoos in the upload answer.
        val body = java.net.URLDecoder.decode(proof.body.readUtf8(), "UTF-8")
        assertTrue(body, body.contains("list[0].crmAddress=/poa/w.jpg") && body.contains("list[0].aliAddress=oss/w.jpg"))
        assertEquals(upload.getString(R.string.submitted_successfully_we_it_asap), ShadowToast.getTextOfLatestToast())
        // Success shows a toast and also closes the documents screen, not only the upload screen.
        assertTrue(documents.isFinishing)
    }

    @Test
    fun identityProofUploadLeadsOnToTheChoiceOfTheAddressDocument() {
        ServerStandIn.answer("verification/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poi/id.jpg"}}}""")
        ServerStandIn.answer("updateIdOrAddressProof", """{"code":"200"}""")
        // skipType 2 is handed on to the address choice and from there to the address screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenFifthIdentifyActivity::class.java).putExtra("pageType", 1).putExtra("skipType", 2)
        val activity = open(OpenFifthIdentifyActivity::class.java, intent)
        ServerStandIn.awaitRequest("verification/getData")
        pickFromSlot(activity, R.id.rvIdentityPath, jpeg("id"))
        activity.findViewById<View>(R.id.tvSeeExample).performClick()
        val example = shadowOf(activity).nextStartedActivity
        assertEquals(cn.com.torrovo.page.user.openAccountFifth.OpenFifthIdentifyExampleActivity::class.java.name, example.component?.className)
        assertEquals(1, example.getIntExtra("pageType", 0))
        activity.findViewById<View>(R.id.tvNext).performClick()
        val uploadingIntent = shadowOf(activity).nextStartedActivityForResult.intent
        // The identity proof goes as proofType 1 and docType 1 with the returned path.
        val proof = ServerStandIn.awaitRequest("updateIdOrAddressProof").body.readUtf8()
        assertTrue(proof, proof.contains("proofType=1") && proof.contains("docType=1") && proof.contains("imgUrls=%2Fpoi%2Fid.jpg"))

        // Result 101 opens the choice of address document.
        shadowOf(activity).receiveResult(uploadingIntent, 101, null)
        idle()
        val select = shadowOf(activity).nextStartedActivity
        assertEquals(OpenFifthAddressSelectActivity::class.java.name, select.component?.className)
        assertEquals(2, select.getIntExtra("skipType", 0))
        val choice = open(OpenFifthAddressSelectActivity::class.java, select)
        // Choosing utility bills opens the address screen with pageType 2.
        choice.findViewById<View>(R.id.tvUtilityBills).performClick()
        idle()
        val address = shadowOf(choice).nextStartedActivity
        assertEquals(OpenFifthAddressActivity::class.java.name, address.component?.className)
        assertEquals(2, address.getIntExtra("pageType", 0))
        assertEquals(2, address.getIntExtra("skipType", 0))
    }

    @Test
    fun quizSubmitsTheAnswersInQuestionOrderOnceAllAreGivenAndReturnsThePass() {
        // QUESTIONS holds two questions, so the list must show two rows.
        ServerStandIn.answer("appraisal/appraisalList", QUESTIONS)
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"200","msg":"Quiz passed"}""")
        val activity = open(OpenAccoAsicQuizActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 2 }
        val submit = activity.findViewById<View>(R.id.tvNext)
        answer(activity, "Often")
        // With one of two answered, submit has no click listener at all, so a tap would do
        // nothing.
        assertFalse(submit.hasOnClickListeners())
        answer(activity, "Yes")
        submit.performClick()
        val sent = ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, "Quiz passed") != null }
        // Answers go in question order as a JSON array of the chosen texts.
        assertEquals("{\"userAnswers\":[\"Often\",\"Yes\"]}", sent.body.readUtf8())
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        // OK on the pass dialog returns 101 with submitResult true.
        assertEquals(101, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("submitResult", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedQuizOffersATryAgainThatClearsTheAnswersAndReloadsTheQuestions() {
        ServerStandIn.answer("appraisal/appraisalList", QUESTIONS)
        // With this code the screen is expected to offer try again.
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"1010100103","msg":"Failed"}""")
        val activity = open(OpenAccoAsicQuizActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 2 }
        answer(activity, "Often")
        answer(activity, "Yes")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val tryAgain = activity.getString(R.string.try_again)
        ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, tryAgain) != null }
        val submit = activity.findViewById<View>(R.id.tvNext)
        clickText(activity.window.decorView, tryAgain)
        // Try again asks for the questions again, and waiting until submit loses its listener
        // shows the answers were cleared.
        ServerStandIn.awaitRequest("appraisal/appraisalList") { !submit.hasOnClickListeners() }
        assertTrue(activity.viewModel.quizAnswerMap.isEmpty())
        assertFalse(submit.hasOnClickListeners())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun quizAnswerJudgedIncorrectShowsThePromptWhoseLinkLeadsToTheAccounts() {
        ServerStandIn.answer("appraisal/appraisalList", QUESTIONS)
        // This code carries a prompt and the part of it to turn into a link.
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"1010100088","data":{"incorrectAnswerPrompt":"Please review your accounts first","jumpLink":"your accounts"}}""")
        val activity = open(OpenAccoAsicQuizActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 2 }
        answer(activity, "Never")
        answer(activity, "No")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val prompt = "Please review your accounts first"
        ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, prompt) != null }
        val text = (find(activity.window.decorView, prompt) as TextView).text as android.text.Spanned
        // Exactly one clickable span must cover the jumpLink text inside the prompt.
        val link = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single()
        assertEquals("your accounts", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(find(activity.window.decorView, prompt)!!)
        val accounts = shadowOf(activity).nextStartedActivity
        assertEquals(cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity::class.java.name, accounts.component?.className)
        // The link starts the accounts screen with CLEAR_TOP set and finishes the quiz.
        assertTrue(accounts.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun questionnaireSubmitsItsTenAnswersAndReturnsThePassOnceTheMessageIsRead() {
        // Ten questions s1 to s10, each answered Yes n or No n, so every radio label in the list
        // is unique for answer() to find.
        val questions = (1..10).joinToString(",") { """{"subjectGuid":"s$it","description":"Question $it","answer":["Yes $it","No $it"]}""" }
        ServerStandIn.answer("appraisal/appraisalList", """{"code":"200","data":{"questionNum":"10","list":[$questions]}}""")
        ServerStandIn.answer("appraisal/submitAnswers", """{"code":"200","resultCode":"V00000","msg":"Questionnaire passed"}""")
        val activity = open(AsicQuestionnaireActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 10 }
        // Question 3 gets No 3, so the sent array shows the order follows the questions.
        for (i in 1..10) answer(activity, if (i == 3) "No 3" else "Yes $i")
        activity.findViewById<View>(R.id.tvNext).performClick()
        val sent = ServerStandIn.awaitRequest("appraisal/submitAnswers") { find(activity.window.decorView, "Questionnaire passed") != null }
        val expected = (1..10).joinToString(",") { if (it == 3) "\"No 3\"" else "\"Yes $it\"" }
        assertEquals("{\"userAnswers\":[$expected]}", sent.body.readUtf8())
        // Unlike the quiz, the questionnaire stays open until OK on its message is tapped.
        assertFalse(activity.isFinishing)
        clickText(activity.window.decorView, activity.getString(R.string.ok))
        assertEquals(101, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asicSuccessPageLeadsAnOpenedAccountToDepositAndAPendingOneToTheAccounts() {
        val app = RuntimeEnvironment.getApplication()
        // type 1 shows congratulations with deposit now, which opens the web page and finishes.
        val opened = open(OpenAccountSuccessAsicActivity::class.java, Intent(app, OpenAccountSuccessAsicActivity::class.java).putExtra("type", 1))
        assertEquals(opened.getString(R.string.congratulations), opened.findViewById<TextView>(R.id.titleText).text.toString())
        val deposit = opened.findViewById<TextView>(R.id.continueButton)
        assertEquals(opened.getString(R.string.deposit_now), deposit.text.toString())
        deposit.performClick()
        assertEquals(NewHtmlActivity::class.java.name, shadowOf(opened).nextStartedActivity.component?.className)
        assertTrue(opened.isFinishing)

        // type 3 shows get started, which leads to the accounts screen.
        val pending = open(OpenAccountSuccessAsicActivity::class.java, Intent(app, OpenAccountSuccessAsicActivity::class.java).putExtra("type", 3))
        val start = pending.findViewById<TextView>(R.id.continueButton)
        assertEquals(pending.getString(R.string.get_started), start.text.toString())
        start.performClick()
        idle()
        assertEquals(cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity::class.java.name,
            shadowOf(pending).nextStartedActivity.component?.className)
        assertTrue(pending.isFinishing)
    }

    @Test
    fun unappraisedApplicantIsSentToTheQuestionnaireWhichWantsTenAnswers() {
        ServerStandIn.answer("appraisal/appraisalList", QUESTIONS)
        // isAppraisal false turns the button into the questionnaire, confirmed through a dialog.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccountSuccessAsicActivity::class.java)
            .putExtra("type", 1).putExtra("isAppraisal", false)
        val success = open(OpenAccountSuccessAsicActivity::class.java, intent)
        val button = success.findViewById<TextView>(R.id.continueButton)
        assertEquals(success.getString(R.string.asic_questionnaire), button.text.toString())
        button.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val started = shadowOf(success).nextStartedActivity
        assertEquals(AsicQuestionnaireActivity::class.java.name, started.component?.className)
        assertFalse(success.isFinishing)

        // The questionnaire is opened with the intent that was started.
        val questionnaire = open(AsicQuestionnaireActivity::class.java, started)
        val list = questionnaire.findViewById<RecyclerView>(R.id.rvContent)
        ServerStandIn.awaitRequest("appraisal/appraisalList") { list.adapter?.itemCount == 2 }
        answer(questionnaire, "Often")
        answer(questionnaire, "Yes")
        // With only two questions answered, submit shows the finish toast and keeps the screen
        // open.
        questionnaire.findViewById<View>(R.id.tvNext).performClick()
        idle()
        assertEquals(questionnaire.getString(R.string.please_finish_the_questionnaire), ShadowToast.getTextOfLatestToast())
        assertFalse(questionnaire.isFinishing)
    }

    @Test
    fun levelResultShowsWhatTheApprovedAccountMayDoAndLeadsOnToDepositAndVerification() {
        // Audit status 1 with tradeAccount 1 shows congratulations and the deposit preparation
        // button.
        ServerStandIn.answer("auditStatus/get", """{"code":"200","data":{"accountAuditStatus":"1","tradeAccount":1}}""")
        ServerStandIn.answer("getEventsAndRookieTicket", """{"resultCode":"V00000","data":{}}""")
        ServerStandIn.answer("proof/sumsub/jump", """{"code":"200","data":{"value":true}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccountLvResultActivity::class.java).putExtra("num_step_open_account", "1")
        val activity = open(OpenAccountLvResultActivity::class.java, intent)
        val title = activity.getBinding().layoutPermission.tvPermissionTitle
        ServerStandIn.awaitRequest("auditStatus/get") { title.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.congratulations), title.text.toString())
        val next = activity.getBinding().tvNext
        assertEquals(activity.getString(R.string.deposit_preparation), next.text.toString())

        next.performClick()
        assertEquals(NewHtmlActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.getBinding().tvLink.performClick()
        // The link asks proof/sumsub/jump with type 2; value true opens SumsubPromptActivity and
        // finishes the page.
        val jump = ServerStandIn.awaitRequest("proof/sumsub/jump") { activity.isFinishing }
        assertEquals("2", jump.requestUrl!!.queryParameter("type"))
        assertEquals(SumsubPromptActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The level-two ID, its type and number saved, then its picture from the gallery uploaded and submitted with them. */
    @Test
    fun levelTwoIdIsSavedThenItsPictureIsUploadedAndSubmittedWithIt() {
        ServerStandIn.answer("api/getAccountSelect", """{"code":"200","data":{"accountIdTypeList":[{"id":1,"displayName":"Passport"}]}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poi/id.jpg"}}}""")
        val activity = open(OpenAccoGuideLv2Activity::class.java)
        layOut(activity.window.decorView)
        val info = activity.supportFragmentManager.fragments.filterIsInstance<cn.com.torrovo.page.user.openAccoGuide.lv2.OpenLv2IdInfoFragment>().single()
        // Waits until the ID type answer has set a selected type before the number is typed.
        ServerStandIn.awaitRequest("api/getAccountSelect") { activity.viewModel.selectedIDType != null }
        info.binding.etFirst.setText("P1234567")
        info.binding.tvNext.performClick()
        // Saving the ID moves the pager to the upload page.
        ServerStandIn.awaitRequest("verification/process") { activity.getBinding().viewPager2.currentItem == 1 }
        layOut(activity.window.decorView)
        val upload = activity.supportFragmentManager.fragments.filterIsInstance<cn.com.torrovo.page.user.openAccoGuide.lv2.OpenLv2UploadFragment>().single()
        // Here the upload row starts a gallery pick at once, and the result returns the JPEG's
        // uri.
        upload.binding.rvUpload.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clUpload).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg("id"))))
        idle()
        upload.binding.tvNext.performClick()
        val submit = ServerStandIn.awaitRequest("verification/process") { activity.isFinishing }.body.readUtf8()
        // The final save carries the typed number and the uploaded path in idDocList, then the
        // result page opens.
        assertTrue(submit, submit.contains("\"idSerialNum\":\"P1234567\"") && submit.contains("\"idDocList\":[\"/poi/id.jpg\"]"))
        assertEquals(OpenAccountLvResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun levelOneResultOfAnAccountNotYetApprovedGoesStraightToTheLevelTwoGuide() {
        // Audit status 0 and value false send the result page straight on to the level-two guide.
        ServerStandIn.answer("auditStatus/get", """{"code":"200","data":{"accountAuditStatus":"0"}}""")
        ServerStandIn.answer("proof/sumsub/jump", """{"code":"200","data":{"value":false}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccountLvResultActivity::class.java).putExtra("num_step_open_account", "1")
        val activity = open(OpenAccountLvResultActivity::class.java, intent)
        ServerStandIn.awaitRequest("proof/sumsub/jump") { activity.isFinishing }
        assertEquals(OpenAccoGuideLv2Activity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun levelOneGuideSubmitsTheChosenAccountWithTheDeclarationAndOpensTheResult() {
        ServerStandIn.answer("accountType/getAccountTypesApp", """{"code":"200","data":{"accountTypeGroups":[{"platFormName":"MT5",
            "listPlatFormAccountType":[{"accountTypeNum":3,"listCurrency":[{"currencyName":"AUD"},{"currencyName":"USD"}]}]}]}}""")
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        ServerStandIn.answer("auditStatus/get", """{"code":"200","data":{"accountAuditStatus":"1"}}""")
        // index 1 opens the guide on the account configuration page.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoGuideLv1Activity::class.java).putExtra("index", 1)
        val activity = open(OpenAccoGuideLv1Activity::class.java, intent)
        layOut(activity.window.decorView)
        // Waits until AUD, the first currency in the answer, is set in the view model.
        ServerStandIn.awaitRequest("accountType/getAccountTypesApp") { activity.viewModel.openAccountData.value?.currency == "AUD" }
        val config = activity.supportFragmentManager.fragments.filterIsInstance<OpenLv1AccoConfFragment>().single()
        config.binding.tvNext.performClick()
        idle()
        layOut(activity.window.decorView)
        // Next on the configuration moves to page 2, the declaration.
        assertEquals(2, activity.getBinding().viewPager2.currentItem)

        val declaration = activity.supportFragmentManager.fragments.filterIsInstance<OpenLv1PersDeclFragment>().single()
        declaration.binding.tvFinish.performClick()
        val save = ServerStandIn.awaitRequest("verification/process").body.readUtf8()
        // Finishing the declaration saves step 4 with the platform, type and currency chosen on
        // the page before.
        assertTrue(save, save.contains("\"step\":\"4\"") && save.contains("\"tradingPlatform\":\"MT5\"")
            && save.contains("\"accountType\":3") && save.contains("\"currency\":\"AUD\""))
        // Audit status is read next, and the result page opens with step 1 as the activity
        // finishes.
        ServerStandIn.awaitRequest("auditStatus/get") { activity.isFinishing }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(OpenAccountLvResultActivity::class.java.name, result.component?.className)
        assertEquals("1", result.getStringExtra("num_step_open_account"))
    }

    @Test
    fun levelOneGuideStartsWithThePersonalDetailsWhichNeedAValidEmailBeforeTheyAreSaved() {
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        ServerStandIn.answer("accountType/getAccountTypesApp", """{"code":"200","data":{"accountTypeGroups":[]}}""")
        // With no index the guide starts on page 0, the personal details.
        val activity = open(OpenAccoGuideLv1Activity::class.java)
        layOut(activity.window.decorView)
        val info = activity.supportFragmentManager.fragments.filterIsInstance<cn.com.torrovo.page.user.openAccoGuide.lv1.OpenLv1PersInfoFragment>().single()
        info.binding.etFirstName.setText("Ann")
        info.binding.etLastName.setText("Lee")
        info.binding.etDateOfBirth.setText("01/02/1990")
        // This email lacks an @, so next shows a toast and the pager stays on page 0.
        info.binding.etEmail.setText("ann.example.com")
        info.binding.tvNext.performClick()
        idle()
        assertEquals(activity.getString(R.string.email), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.getBinding().viewPager2.currentItem)

        info.binding.etEmail.setText("ann@example.com")
        info.binding.tvNext.performClick()
        val save = ServerStandIn.awaitRequest("verification/process") { activity.getBinding().viewPager2.currentItem == 1 }.body.readUtf8()
        // The valid save sends dob turned from 01/02/1990 into 1990-02-01.
        assertTrue(save, save.contains("\"step\":\"1\"") && save.contains("\"dob\":\"1990-02-01\"") && save.contains("\"email\":\"ann@example.com\""))
        assertEquals(1, activity.getBinding().viewPager2.currentItem)
    }

    @Test
    fun levelOneDeclarationFromTheWalletEndsWithTheSubmittedNotice() {
        ServerStandIn.answer("verification/process", """{"code":"200","data":{}}""")
        // index 2 opens on the declaration, and fromWallet changes how the guide ends.
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoGuideLv1Activity::class.java)
            .putExtra("index", 2).putExtra("fromWallet", true)
        val activity = open(OpenAccoGuideLv1Activity::class.java, intent)
        layOut(activity.window.decorView)
        val declaration = activity.supportFragmentManager.fragments.filterIsInstance<OpenLv1PersDeclFragment>().single()
        declaration.binding.tvFinish.performClick()
        val gotIt = activity.getString(R.string.got_it)
        // From the wallet the save ends with a submitted notice instead of a result screen.
        ServerStandIn.awaitRequest("verification/process") { find(activity.window.decorView, gotIt) != null }
        assertTrue(find(activity.window.decorView, activity.getString(R.string.account_opening_application_submitted)) != null)
        clickText(activity.window.decorView, gotIt)
        // Got it posts html_jump_open_account_back and finishes, starting no other screen.
        assertTrue(posted.contains("html_jump_open_account_back"))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun startAsicUpload(
        intent: Intent = Intent(RuntimeEnvironment.getApplication(), OpenAccoAsicUploadActivity::class.java)
            .putExtra("key_asic_open_fifth_upload_type", DocumentType.PASSPORT.name)
    ): OpenAccoAsicUploadActivity {
        // Storage and camera permissions are granted before the screen opens, so picking does not
        // stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AppConfig.getStoragePermissions(), Manifest.permission.CAMERA)
        val activity = open(OpenAccoAsicUploadActivity::class.java, intent)
        idle()
        return activity
    }

    /** Taps the upload list's empty slot, picks "Photo library" and hands back [file] as the gallery's answer. */
    private fun pickPhoto(activity: Activity, file: File) = pickFromSlot(activity, R.id.rvUpload, file)

    /**
     * Shared by the ASIC, address and identity lists, which all keep their empty slot as the last
     * row.
     */
    private fun pickFromSlot(activity: Activity, listId: Int, file: File) {
        layOut(activity.window.decorView)
        val list = activity.findViewById<RecyclerView>(listId)
        // The tap goes to clUpload when it has a listener, else to the whole row, since the lists
        // differ in which view takes it.
        val slot = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
        (slot.findViewById<View>(R.id.clUpload)?.takeIf { it.hasOnClickListeners() } ?: slot).performClick()
        idle()
        // Photo library must start ACTION_GET_CONTENT, and the file's uri is returned as the
        // result data.
        clickText(activity.window.decorView, activity.getString(R.string.photo_library))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** A small file that starts as a JPEG does. */
    private fun jpeg(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, "$name.jpg").apply {
        // Written again on each call, so the same name always gives the same content in the cache
        // dir.
        writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4))
    }

    /**
     * Finds the radio button by its label, so labels must be unique in the window; the looper is
     * run so the choice is applied.
     */
    private fun answer(activity: Activity, text: String) {
        layOut(activity.window.decorView)
        val button = find(activity.window.decorView, text) as RadioButton
        button.performClick()
        idle()
    }

    /**
     * Advances the main looper two seconds, running posted work and delayed work due within that
     * span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private companion object {
        // Two questions with distinct answer labels; questionNum 2 matches the list length.
        const val QUESTIONS = """{"code":"200","data":{"questionNum":"2","list":[
            {"subjectGuid":"q1","description":"How often do you trade?","answer":["Never","Often"]},
            {"subjectGuid":"q2","description":"Do you know leverage?","answer":["Yes","No"]}]}}"""
    }
}
