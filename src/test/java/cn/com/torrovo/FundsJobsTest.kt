/*
 * Robolectric tests that drive the profile, funds, web page, help centre, wallet, card, card
 * payment and identity proof screens through their views. Most tests register canned JSON answers
 * with ServerStandIn for the paths a screen calls, build the screen with Robolectric, and use
 * ServerStandIn.awaitRequest to wait until the path has been requested and a view condition holds.
 * They then check the recorded request body or query, the views, toasts and started activities.
 * setUp puts a fixed token and account into UserSession before every test, and many URL and body
 * assertions expect exactly those values. Started activities come from the shadow queue:
 * nextStartedActivity removes the head, while peekNextStartedActivity leaves it in place for a
 * later read.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.photopreview.PhotoActivity
import cn.com.torrovo.profile.ProfileFragment
import cn.com.torrovo.profile.activity.depositNew.DepositDetailsActivity
import cn.com.torrovo.profile.activity.manageFunds.FundsActivity
import cn.com.torrovo.profile.activity.transferNew.TransferDetailsActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.H5UrlConfig
import unnamed.UrlConfig
import unnamed.UserSession
import cn.com.torrovo.common.storage.SpManager

/** Funds, wallet, card and web-page jobs, driven through their screens. */
@RunWith(RobolectricTestRunner::class)
class FundsJobsTest {

    /**
     * Runs before every test, so each test starts with ServerStandIn started and the same session.
     * Tests that need more session state, such as the loss coupon test's account id, add it
     * themselves.
     */
    @Before
    fun setUp() {
        ServerStandIn.start()
        // The token "t-1" and account number "880011" set here reappear in the expected withdraw
        // and portal URLs ("userToken=t-1", "mt4AccountId=880011", "token=t-1", "mt4=880011") and
        // in request bodies ("accountId":"880011"). Changing them means changing those expected
        // strings too.
        UserSession.setToken("t-1")
        UserSession.setAccountNo("880011")
        UserSession.setAccountType("1")
    }

    /**
     * Hosts ProfileFragment in a bare AppCompatActivity and checks that its deposit and transfer
     * buttons each start NewHtmlActivity carrying the page address in the "vau_html_url" extra.
     */
    @Test
    fun profileMoneyButtonsOpenTheDepositAndTransferPages() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views are in the decor view before
        // idle and clickText search it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        idle()
        clickText(host.window.decorView, host.getString(R.string.deposit))
        // nextStartedActivity removes the deposit intent from the queue. The transfer click below
        // therefore reads its own intent rather than the deposit one.
        val deposit = shadowOf(host).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, deposit.component?.className)
        assertEquals(UrlConfig.getDepositUrl(), deposit.getStringExtra("vau_html_url"))

        clickText(host.window.decorView, host.getString(R.string.transfer))
        assertEquals(H5UrlConfig.transferUrl(), shadowOf(host).nextStartedActivity.getStringExtra("vau_html_url"))
    }

    /**
     * Serves a fund index with two flows and checks three things: the list shows both, the request
     * carries the session account, and each row opens the detail screen for its kind.
     */
    @Test
    fun fundsPageListsTheRecordsAndOpensTheDetailOfEachKind() {
        // Two flows with different action codes: "00" with order "D-1" and "10" with order "T-2".
        // The assertions below expect the "10" row to open TransferDetailsActivity with orderNo
        // "T-2" and the "00" row to open DepositDetailsActivity.
        ServerStandIn.answer("um/fund/index", """{"resultCode":"V00000","data":{"profit":"12.5","fundFlows":[
            {"actionCode":"00","orderNo":"D-1","actionName":"Card deposit","amount":"100"},
            {"actionCode":"10","orderNo":"T-2","actionName":"Transfer","amount":"50"}]}}""")
        val activity = Robolectric.buildActivity(FundsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the index path has been requested and the adapter holds both flows. The
        // returned request is the recorded one, whose body is read below.
        val request = ServerStandIn.awaitRequest("um/fund/index") { list.adapter?.itemCount == 2 }
        assertTrue(request.body.readUtf8().contains("\"accountId\":\"880011\""))

        // Rows are found by their action names. Transfer is clicked first and its intent is
        // consumed before the deposit click, so each nextStartedActivity call reads the intent of
        // the click just before it.
        clickText(activity.window.decorView, "Transfer")
        val transfer = shadowOf(activity).nextStartedActivity
        assertEquals(TransferDetailsActivity::class.java.name, transfer.component?.className)
        assertEquals("T-2", transfer.getStringExtra("orderNo"))
        clickText(activity.window.decorView, "Card deposit")
        assertEquals(DepositDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /**
     * Withdraw from the funds page first asks the proof path, then the withdraw path, and opens
     * HtmlActivity on the address the server returned, with session parameters appended.
     */
    @Test
    fun withdrawChecksTheProofsThenOpensTheServersWithdrawPage() {
        // An empty fund index only lets the page load. The proof answer says no upload is needed,
        // so the flow goes on to the withdraw path.
        ServerStandIn.answer("um/fund/index", """{"resultCode":"V00000","data":{}}""")
        ServerStandIn.answer("addressproof/withrawNeedUploadIdPoaProof", """{"resultCode":"V00000","data":{"obj":{"needUploadIdPoaProof":"0"}}}""")
        ServerStandIn.answer("fund/isH5Withdraw", """{"resultCode":"V00000","data":{"obj":{"h5Url":"https://h5.example/withdraw"}}}""")
        val activity = Robolectric.buildActivity(FundsActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.tvWithdraw).performClick()
        // The condition peeks, so the started intent stays queued for the nextStartedActivity read
        // on the next line.
        ServerStandIn.awaitRequest("fund/isH5Withdraw") { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(HtmlActivity::class.java.name, page.component?.className)
        // Worked example: the served address has no query, so the page appends "?" and then
        // "&userToken=t-1&mt4AccountId=880011&currency=&type=&socialtradingtype=0". That yields
        // the "?&" seen here, with empty currency and type values. Compare the profile withdraw
        // test, where the served address already has a query.
        assertEquals("https://h5.example/withdraw?&userToken=t-1&mt4AccountId=880011&currency=&type=&socialtradingtype=0", page.getStringExtra("url"))
    }

    /**
     * Opens NewHtmlActivity on the deposit address, then feeds its jsBridge a web event as the
     * page script would. Code "232" with an order number is expected to open that deposit record
     * and close the web page.
     */
    @Test
    fun webPageLoadsItsUrlAndItsDepositEventOpensTheDepositRecord() {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewHtmlActivity::class.java)
            .putExtra("vau_html_url", UrlConfig.getDepositUrl())
        val activity = Robolectric.buildActivity(NewHtmlActivity::class.java, intent).setup().get()
        idle()
        // lastLoadedUrl is the last address loadUrl was called with on the shadow WebView, so the
        // activity must have loaded the "vau_html_url" extra.
        assertEquals(UrlConfig.getDepositUrl(), shadowOf(activity.webView!!).lastLoadedUrl)

        activity.jsBridge.webEvent("""{"code":"232","orderNo":"D-7","accountID":"880011"}""")
        val record = shadowOf(activity).nextStartedActivity
        assertEquals(DepositDetailsActivity::class.java.name, record.component?.className)
        assertEquals("D-7", record.getStringExtra("orderNo"))
        // Besides opening the record for "D-7", the event must finish the web page, so back does
        // not return to it.
        assertTrue(activity.isFinishing)
    }

    /**
     * A web page's image list opens PhotoActivity at the tapped position. The counter shows that
     * position one-based out of the list size.
     */
    @Test
    fun webPageImagesOpenInThePhotoPreview() {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewHtmlActivity::class.java)
            .putExtra("vau_html_url", UrlConfig.getDepositUrl())
        val web = Robolectric.buildActivity(NewHtmlActivity::class.java, intent).setup().get()
        // Index 1 of three images: the preview below must show "2/3" and an adapter of 3 items.
        // The later call with index 0 must show "1/3".
        web.jsBridge.startPhotoActivity(arrayOf("a.png", "b.png", "c.png"), 1)
        // The intent the web page started is fed straight into a new PhotoActivity, so the preview
        // is tested with exactly the extras the bridge put in.
        val preview = Robolectric.buildActivity(PhotoActivity::class.java, shadowOf(web).nextStartedActivity).setup().get()
        idle()
        assertEquals("2/3", preview.findViewById<TextView>(R.id.tvIndex).text.toString())
        assertEquals(3, preview.findViewById<RecyclerView>(R.id.rvPhoto).adapter?.itemCount)
        // The close button finishes the preview. A second preview is then opened from the same web
        // page to check the first position.
        preview.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(preview.isFinishing)

        web.jsBridge.startPhotoActivity(arrayOf("a.png", "b.png", "c.png"), 0)
        val first = Robolectric.buildActivity(PhotoActivity::class.java, shadowOf(web).nextStartedActivity).setup().get()
        idle()
        assertEquals("1/3", first.findViewById<TextView>(R.id.tvIndex).text.toString())
    }

    /**
     * Both web activities must let a page open a popup window into the page's own parent and
     * remove it again when the popup closes itself. The local helper runs the same check on each
     * activity's WebView.
     */
    @Test
    fun webPagePopupsCloseWhenTheirPageClosesThem() {
        // Simulates a popup request: onCreateWindow gets a message whose obj is a
        // WebViewTransport. The chrome client is expected to put a new WebView into the transport
        // and add it to the page's parent, which is what the next two lines check.
        fun closesItsPopup(page: android.webkit.WebView) {
            val transport = page.WebViewTransport()
            // The message targets a main-looper Handler so it can be dispatched if the client
            // sends it. The flags ask for a non-dialog window opened by a user gesture.
            shadowOf(page).webChromeClient.onCreateWindow(page, false, true, android.os.Message.obtain(android.os.Handler(Looper.getMainLooper()), 0, transport))
            val popup = transport.webView
            assertEquals(page.parent, popup.parent)
            // the popup page's window.close() reaches the popup's own chrome client
            shadowOf(popup).webChromeClient?.onCloseWindow(popup)
            // After onCloseWindow the popup must have been removed from its parent, so a popup
            // that closes itself does not stay on screen.
            assertNull(popup.parent)
        }
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewHtmlActivity::class.java)
            .putExtra("vau_html_url", UrlConfig.getDepositUrl())
        // NewHtmlActivity is opened on the deposit address; HtmlActivity below is opened with
        // tradeType -2 and an explicit "url" extra. The two activities take their address through
        // different extras.
        closesItsPopup(Robolectric.buildActivity(NewHtmlActivity::class.java, intent).setup().get().webView!!)
        val page = Intent(org.robolectric.RuntimeEnvironment.getApplication(), HtmlActivity::class.java)
            .putExtra("tradeType", -2).putExtra("url", "https://h5.example/promo")
        closesItsPopup(Robolectric.buildActivity(HtmlActivity::class.java, page).setup().get().findViewById(R.id.webView))
    }

    /**
     * The help centre lists consult items. An item "Contact us" makes the contact block visible
     * and clicking it opens the contact page with the extInfo time in the "ext" extra. The contact
     * page then shows the returned email.
     */
    @Test
    fun helpCentreOpensContactUsWhichShowsTheEmail() {
        ServerStandIn.answer("consult/items", """{"resultCode":"V00000","data":{"obj":{"items":[{"code":"cs03","name":"Contact us"}],"extInfo":{"contactUsTime":"9-18"}}}}""")
        ServerStandIn.answer("consult/contactus", """{"resultCode":"V00000","data":{"obj":[{"area":"AU","phonelist":["+61 1"],"email":"help@example.com"}]}}""")
        val help = Robolectric.buildActivity(cn.com.torrovo.page.customerservice.HelpCenterActivity::class.java).setup().get()
        // The wait ends only once the contact block has turned VISIBLE, so the items answer must
        // have been applied before the click.
        ServerStandIn.awaitRequest("consult/items") { help.findViewById<View>(R.id.ctlContactUs).visibility == View.VISIBLE }
        clickText(help.window.decorView, "Contact us")
        val open = shadowOf(help).nextStartedActivity
        assertEquals("9-18", open.getStringExtra("ext"))

        val contact = Robolectric.buildActivity(cn.com.torrovo.page.customerservice.support.ContactUsActivity::class.java, open).setup().get()
        ServerStandIn.awaitRequest("consult/contactus") { contact.findViewById<TextView>(R.id.tvEmail).text.contains("@") }
        // The email line is the localised email label, then ": ", then the address from the first
        // area entry.
        assertEquals(contact.getString(R.string.email) + ": help@example.com", contact.findViewById<TextView>(R.id.tvEmail).text.toString())
        // The phone line stays GONE even though the served area has one number in its phonelist.
        // Only the email is expected to show.
        assertEquals(View.GONE, contact.findViewById<View>(R.id.tvPhone).visibility)
    }

    /**
     * Of two open positions, the loss coupon page lists only the losing one. After the user picks
     * it and submits, the coupon is used on that order, with its profit and the account's server,
     * and the page closes with result code 5.
     */
    @Test
    fun lossCouponListsOnlyLosingOrdersAndIsUsedOnThePickedOne() {
        // The withdraw accounts answer below is keyed by this account id. Its serverId "s1" is
        // what the use request must carry.
        UserSession.setAccountId("880011")
        ServerStandIn.answer("account/getAppWithdrawAccounts", """{"code":"200","data":{"listAccount":[{"accountId":"880011","serverId":"s1","currencyType":"USD"}]}}""")
        // Profits "-20.5" (XAUUSD) and "15" (EURUSD): only the negative one is expected in the
        // list, so the adapter count becomes 1 and EURUSD is not found on screen.
        ServerStandIn.answer("deal/getPositionList", """{"code":"200","data":[{"orderId":"o1","symbol":"XAUUSD","profit":"-20.5"},{"orderId":"o2","symbol":"EURUSD","profit":"15"}]}""")
        ServerStandIn.answer("usercoupon/useLossCoupon", """{"resultCode":"00000000"}""")
        val coupon = cn.com.torrovo.data.depositcoupon.DepositCouponDetail(couponId = "c5", userCouponId = "uc5", couponType = "5")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.deal.activity.LossOrderActivity::class.java)
            .putExtra("currentCoupon", coupon)
        val activity = Robolectric.buildActivity(cn.com.torrovo.ui.deal.activity.LossOrderActivity::class.java, intent).setup().get()
        ServerStandIn.awaitRequest("deal/getPositionList") { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 }
        assertNull(find(activity.window.decorView, "EURUSD"))

        clickText(activity.window.decorView, "XAUUSD")
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        // Waits for the use request and for the success text. The request's query is checked for
        // the picked order, its profit, the coupon's userCouponId and the account's serverId.
        val use = ServerStandIn.awaitRequest("useLossCoupon") { find(activity.window.decorView, activity.getString(R.string.rescue_your_losses_successfully)) != null }
        assertTrue(use.requestUrl!!.query!!.let { it.contains("orderNo=o1") && it.contains("profit=-20.5") && it.contains("userCouponId=uc5") && it.contains("serverId=s1") })
        // Confirming the success dialog sets the result code and finishes the page.
        clickText(activity.window.decorView, activity.getString(R.string.confirm))
        assertEquals(5, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /**
     * With both wallet and trading account open, the wallet home loads the funding view and shows
     * the total fiat balance followed by the currency.
     */
    @Test
    fun openedWalletShowsTheFundingAccountsTotal() {
        ServerStandIn.answer("wallet/base-info", """{"code":"200","data":{"openWalletAccountFlag":true,"openTradingAccountFlag":true}}""")
        // The earn overview answer is registered so the home can finish loading. Its content is
        // not asserted.
        ServerStandIn.answer("home/show-overview-earn", """{"code":"200","data":{"show":false}}""")
        ServerStandIn.answer("wallet/home-funding", """{"code":"200","data":{"totalFiatBalance":"1250.00"}}""")
        val wallet = Robolectric.buildActivity(cn.com.torrovo.ui.wallet.WalletMainActivity::class.java).setup().get()
        ServerStandIn.awaitRequest("wallet/home-funding") { wallet.findViewById<TextView>(R.id.tvTotalBalance)?.text?.startsWith("1250") == true }
        // Worked example: totalFiatBalance "1250.00" is shown as "1250.00 USD". The wait above
        // only checks the prefix, and this line checks the full text.
        assertEquals("1250.00 USD", wallet.findViewById<TextView>(R.id.tvTotalBalance).text.toString())
    }

    /**
     * When the wallet is not open but a trading account is, the wallet shows the
     * activate-by-verification message, and its next button opens AuthenticationActivity.
     */
    @Test
    fun walletNotYetOpenedSendsATraderToVerification() {
        ServerStandIn.answer("wallet/base-info", """{"code":"200","data":{"openWalletAccountFlag":false,"openTradingAccountFlag":true}}""")
        val wallet = Robolectric.buildActivity(cn.com.torrovo.ui.wallet.WalletMainActivity::class.java).setup().get()
        // The next button only exists once the base-info answer has been applied, so its presence
        // is the wait condition.
        ServerStandIn.awaitRequest("wallet/base-info") { wallet.findViewById<View>(R.id.tvNext) != null }
        assertEquals(wallet.getString(R.string.complete_verification_to_activate_wallet), wallet.findViewById<TextView>(R.id.tvContent).text.toString())
        wallet.findViewById<View>(R.id.tvNext).performClick()
        assertEquals(cn.com.torrovo.profile.activity.authentication.AuthenticationActivity::class.java.name, shadowOf(wallet).nextStartedActivity.component?.className)
    }

    /**
     * Applying for a card without the agreement ticked shows a toast and starts nothing. With it
     * ticked, the tier shown ("2") is submitted, the page finishes, and the result page gets the
     * server's next tier ("3").
     */
    @Test
    fun cardApplicationNeedsTheTermsAgreedThenSubmitsTheShownTier() {
        ServerStandIn.answer("apply/query-card-tier-benefits", """{"code":"200","data":{"tierCode":"2"}}""")
        ServerStandIn.answer("apply/query-referral-verify-result", """{"code":"200","data":{}}""")
        ServerStandIn.answer("apply/submit-card-apply", """{"code":"200","data":{"poaStatus":"0","nextCardTier":"3"}}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.open.activity.OpenCardActivity::class.java)
            .putExtra("key_card_apply_status", "0")
        val card = Robolectric.buildActivity(cn.com.torrovo.ui.card.open.activity.OpenCardActivity::class.java, intent).setup().get()
        // the chosen card is bound (its benefits line shown) once the cover pager has laid out
        ServerStandIn.awaitRequest("query-card-tier-benefits") {
            card.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE && run {
                layOut(card.window.decorView)
                card.findViewById<TextView>(R.id.tvCashback).text.toString() == card.getString(R.string.explore_card_benefits)
            }
        }
        // First attempt with the agreement unticked: no activity may start, and the latest toast
        // must be the terms message.
        card.findViewById<View>(R.id.tvApplyNow).performClick()
        idle()
        assertNull(shadowOf(card).nextStartedActivity)
        assertEquals(card.getString(R.string.please_agree_the_terms_conditions), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        card.findViewById<android.widget.CompoundButton>(R.id.cbAgreement).isChecked = true
        card.findViewById<View>(R.id.tvApplyNow).performClick()
        idle()
        val submit = ServerStandIn.awaitRequest("submit-card-apply") { card.isFinishing }
        // The body must carry the tierCode from the benefits answer as "cardTier", which ties the
        // submitted tier to the one shown.
        assertTrue(submit.body.readUtf8().contains("\"cardTier\":\"2\""))
        val result = shadowOf(card).nextStartedActivity
        assertEquals(cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity::class.java.name, result.component?.className)
        // nextCardTier "3" from the submit answer is passed on as the result page's upgrade level.
        assertEquals("3", result.getStringExtra("key_upgrade_card_level"))
    }

    /**
     * The withdraw button in ProfileFragment runs the same proof and withdraw checks as the funds
     * page but opens NewHtmlActivity instead, with the address in "vau_html_url".
     */
    @Test
    fun profileWithdrawChecksTheIdProofThenOpensTheWithdrawPage() {
        ServerStandIn.answer("addressproof/withrawNeedUploadIdPoaProof", """{"resultCode":"V00000","data":{"obj":{"needUploadIdPoaProof":"0"}}}""")
        ServerStandIn.answer("fund/isH5Withdraw", """{"resultCode":"V00000","data":{"obj":{"h5Url":"https://h5.example/withdraw?type=9"}}}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        idle()
        clickText(host.window.decorView, host.getString(R.string.withdraw))
        ServerStandIn.awaitRequest("fund/isH5Withdraw") { shadowOf(host).peekNextStartedActivity() != null }
        val page = shadowOf(host).nextStartedActivity
        assertEquals(NewHtmlActivity::class.java.name, page.component?.className)
        // Worked example: the served address already has "?type=9", so the parameters are appended
        // after it with "&" and no extra "?". Unlike the funds page URL, there is no "&type=" and
        // the served type=9 is kept.
        assertEquals("https://h5.example/withdraw?type=9&userToken=t-1&mt4AccountId=880011&currency=&socialtradingtype=0", page.getStringExtra("vau_html_url"))
    }

    /**
     * Freezing a card goes through a confirm dialog and a security verify whose srcId is then sent
     * with the freeze request. Afterwards the freeze result page opens.
     */
    @Test
    fun freezingTheCardPassesTheSecurityCheckThenShowsTheResult() {
        ServerStandIn.answer("v1/card/base-info", """{"code":"200","data":{"cardStatus":"3","cardNo":"4000"}}""")
        ServerStandIn.answer("center/applySecurityVerify", """{"code":"200","data":{"srcId":"src-1","nextVerifyList":[]}}""")
        ServerStandIn.answer("v1/card/freeze", """{"code":"200"}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.manage.activity.CardManageActivity::class.java)
            .putExtra("key_card_id", "card-9")
        val screen = Robolectric.buildActivity(cn.com.torrovo.ui.card.manage.activity.CardManageActivity::class.java, intent).setup()
        val manage = screen.get()
        // ViewModelProvider on the activity returns the same CardManageViewModel instance the
        // activity holds, so the test can wait on its live data.
        val model = androidx.lifecycle.ViewModelProvider(manage)[cn.com.torrovo.ui.card.manage.vm.CardManageViewModel::class.java]
        // The freeze button is only used once the card base info has reached the view model.
        ServerStandIn.awaitRequest("v1/card/base-info") { model.cardManagerResultLiveData.value != null }

        idle()
        manage.findViewById<View>(R.id.btnFreeze).performClick()
        // The freeze button opens a dialog, and its confirm button starts the security verify.
        clickText(manage.window.decorView, manage.getString(R.string.confirm))
        ServerStandIn.awaitRequest("applySecurityVerify")
        val freeze = ServerStandIn.awaitRequest("v1/card/freeze") { shadowOf(manage).peekNextStartedActivity() != null }
        // "src-1" comes from the verify answer and "card-9" from the intent extra. Both must reach
        // the freeze body.
        assertTrue(freeze.body.readUtf8().let { it.contains("\"srcId\":\"src-1\"") && it.contains("\"cardId\":\"card-9\"") })
        val result = shadowOf(manage).nextStartedActivity
        assertEquals(cn.com.torrovo.ui.card.manage.activity.CardFreezeResultActivity::class.java.name, result.component?.className)
        // The activity controller is driven to destroy at the end, so the screen does not stay
        // resumed after the test.
        screen.pause().stop().destroy()
    }

    /**
     * The code page for a phone verify sends the code by SMS for the given srcId. Once six digits
     * are typed, it verifies them, posts one DataEvent tagged with the bean's eventTag and
     * carrying the srcId, and finishes.
     */
    @Test
    fun cardPayCodeIsSentByTextThenTheTypedCodeIsCheckedAndReported() {
        ServerStandIn.answer("center/sendMessage", """{"code":"200","data":{"leftTime":60}}""")
        ServerStandIn.answer("center/standardVerify", """{"code":"200","data":{"authFlag":true,"nextVerifyList":[]}}""")
        val received = Received()
        // The Received subscriber collects DataEvents posted on the default EventBus, so the test
        // can see what the code page reports.
        org.greenrobot.eventbus.EventBus.getDefault().register(received)
        val bean = cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean(
            sendCodeType = cn.com.torrovo.ui.card.otp.vm.OTPViewModel.OTPVerifyType.PHONE, srcId = "src-2", eventTag = "CARD_PAY_TEST_EVENT")
        val otp = codePage(bean)
        val send = ServerStandIn.awaitRequest("center/sendMessage")
        // A PHONE verify type must be sent as "sendType":"SMS", with the srcId from the bean.
        assertTrue(send.body.readUtf8().let { it.contains("\"sendType\":\"SMS\"") && it.contains("\"srcId\":\"src-2\"") })

        // Typing the sixth digit into the EditText inside the password view is enough to start
        // verification. No submit click is made.
        editText(otp.findViewById(R.id.passwordView)).setText("123456")
        val verify = ServerStandIn.awaitRequest("center/standardVerify") { received.events.isNotEmpty() }
        // Unregistered before the assertions, so later posts from other tests do not reach this
        // subscriber.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(received)
        assertTrue(verify.body.readUtf8().contains("\"validCodes\":\"123456\""))
        // single() requires exactly one event: a second post for the same verification would fail
        // the test.
        val event = received.events.single()
        assertEquals("CARD_PAY_TEST_EVENT", event.tag)
        assertEquals("src-2", (event.data as cn.com.torrovo.data.card.OtpNoticeBean).srcId)
        assertTrue(otp.isFinishing)
    }

    /** A code the user copied goes into the code page's cells from its paste button and is checked. */
    @Test
    fun cardCodePagePastesTheCopiedCodeAndChecksIt() {
        // The paste path must produce the same verify request as typing: the clip text "654321" is
        // expected as validCodes, and the page finishes.
        ServerStandIn.answer("center/sendMessage", """{"code":"200","data":{"leftTime":60}}""")
        ServerStandIn.answer("center/standardVerify", """{"code":"200","data":{"authFlag":true,"nextVerifyList":[]}}""")
        val bean = cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean(
            sendCodeType = cn.com.torrovo.ui.card.otp.vm.OTPViewModel.OTPVerifyType.PHONE, srcId = "src-5")
        val otp = codePage(bean)
        ServerStandIn.awaitRequest("center/sendMessage")
        // The primary clip is set on the clipboard service before the paste button is clicked,
        // since the paste button reads from it.
        val clipboard = otp.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("code", "654321"))
        click(otp.findViewById(R.id.tvPaste))
        val verify = ServerStandIn.awaitRequest("center/standardVerify") { otp.isFinishing }
        assertTrue(verify.body.readUtf8().contains("\"validCodes\":\"654321\""))
    }

    /** Opens the card's code page for [bean]. */
    private fun codePage(bean: cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean): cn.com.torrovo.ui.card.otp.activity.OTPActivity {
        // The bean travels in the "OTPSendRequestBean" extra. The returned activity is already set
        // up, so its send request is made during setup.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.otp.activity.OTPActivity::class.java)
            .putExtra("OTPSendRequestBean", bean)
        return Robolectric.buildActivity(cn.com.torrovo.ui.card.otp.activity.OTPActivity::class.java, intent).setup().get()
    }

    /**
     * The title bar's left arrow finishes the code page without starting another screen.
     */
    @Test
    fun cardCodePageBackArrowClosesIt() {
        ServerStandIn.answer("center/sendMessage", """{"code":"200","data":{"leftTime":60}}""")
        val bean = cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean(
            sendCodeType = cn.com.torrovo.ui.card.otp.vm.OTPViewModel.OTPVerifyType.PHONE, srcId = "src-4")
        val otp = codePage(bean)
        // ivLeft is looked up inside titleBar, so a view with the same id elsewhere in the layout
        // is not the one clicked.
        otp.findViewById<View>(R.id.titleBar).findViewById<View>(R.id.ivLeft).performClick()
        assertTrue(otp.isFinishing)
        assertNull(shadowOf(otp).nextStartedActivity)
    }

    /** The code page's hint bubble: hidden when it opens, shown after the user waits, hidden by an action. */
    @Test
    fun cardCodePageShowsItsHintOnlyAfterTheUserWaits() {
        // The hint bubble is GONE right after setup and VISIBLE once idle has moved the looper
        // clock 30 seconds on. Clicking the clear button hides it again.
        ServerStandIn.answer("center/sendMessage", """{"code":"200","data":{"leftTime":60}}""")
        val bean = cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean(
            sendCodeType = cn.com.torrovo.ui.card.otp.vm.OTPViewModel.OTPVerifyType.PHONE, srcId = "src-3")
        val otp = codePage(bean)
        val bubble = otp.findViewById<View>(R.id.bubbleLayout)
        assertEquals(View.GONE, bubble.visibility)
        idle()
        assertEquals(View.VISIBLE, bubble.visibility)
        otp.findViewById<View>(R.id.tvClear).performClick()
        assertEquals(View.GONE, bubble.visibility)
    }

    /**
     * A card payment waiting while the main shell is in front shows the pay sheet with the merchant and
     * amount; the server asks for the slider, sliding it authorises the payment, and the result page says so.
     */
    @Test
    fun pendingCardPaymentIsSlidToAuthoriseAndTheResultPageShowsItCompleted() {
        // The card is marked open in local storage before the main shell starts, because the shell
        // must look for pending card payments.
        SpManager.setCardOpenState(true)
        // A pending order with merchant and amount "4.50" "EUR". The sheet must show the amount as
        // "4.50 EUR".
        ServerStandIn.answer("three-ds/app/orders/pending", """{"code":"200","data":{"orderNo":"ord-1","authForm":"0","merchantName":"Corner Cafe","originalAmount":"4.50","originalCurrency":"EUR"}}""")
        ServerStandIn.answer("three-ds/app/device/report", """{"code":"200","data":{"status":"0"}}""")
        // verifyMethod 2 with an auth token makes the sheet ask for the slider.
        ServerStandIn.answer("three-ds/app/auth/status", """{"code":"200","data":{"verifyMethod":2,"authToken":"at-1"}}""")
        ServerStandIn.answer("three-ds/app/auth/verify", """{"code":"200","data":{}}""")
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = shell.get()
        // waitFor keeps looking until the slide view is attached and shown, and returns it for the
        // gesture below.
        val slider = waitFor { main.window.decorView.findViewById<View>(R.id.slideView)?.takeIf { it.isShown } }
        assertTrue(textShown(main.window.decorView, "Corner Cafe") && textShown(main.window.decorView, "4.50 EUR"))

        // The slider must be laid out so that its width and height used for the touch coordinates
        // are real sizes.
        layOut(main.window.decorView)
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) with y fixed at half
        // the slider height. Only x changes between the three events.
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, slider.height / 2f, 0))
        // The drag starts half a height from the left edge and moves to the full width, then lifts
        // there, so the thumb travels across the whole slider.
        touch(android.view.MotionEvent.ACTION_DOWN, slider.height / 2f)
        touch(android.view.MotionEvent.ACTION_MOVE, slider.width.toFloat())
        touch(android.view.MotionEvent.ACTION_UP, slider.width.toFloat())
        val verify = ServerStandIn.awaitRequest("three-ds/app/auth/verify") { shadowOf(main).peekNextStartedActivity() != null }
        val body = json(verify.body.readUtf8())
        // The JSON helper yields numbers as doubles, so verifyMethod 2 and status 0 are compared
        // as 2.0 and 0.0. The sign is only checked for being non-empty.
        assertEquals(listOf("ord-1", 2.0, 0.0), listOf(body["orderNo"], body["verifyMethod"], body["status"]))
        assertTrue(body["sign"].toString().isNotEmpty())
        val result = Robolectric.buildActivity(cn.com.torrovo.ui.card.main.CardPayResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(result.getString(R.string.authentication_completed), result.findViewById<TextView>(R.id.titleText).text.toString())
        // The shell controller is driven to destroy after the result page has been checked.
        shell.pause().stop().destroy()
    }

    /** A device the server holds bound but whose key is gone asks for Touch ID again; its reset button opens the card pay settings. */
    @Test
    fun lostTouchIdKeyAsksForARebindWhoseResetButtonOpensTheCardPaySettings() {
        // Locally the device is marked as bound to Touch ID. The server answer also says bound,
        // which is the case where a missing key leads to the rebind prompt.
        SpManager.setBindTouchId(true)
        ServerStandIn.answer("um/fund/index", """{"resultCode":"V00000","data":{}}""")
        ServerStandIn.answer("userLiveInformationBinding/selectByUserIdAndDeviceId", """{"code":"200","data":{"touchIdBind":true}}""")
        val host = Robolectric.buildActivity(FundsActivity::class.java).setup().get()
        // checkPrivateKey is called directly to start the key check. Its request to the binding
        // path is awaited next.
        unnamed.OrderLooperHolder.getInstance().checkPrivateKey()
        ServerStandIn.awaitRequest("selectByUserIdAndDeviceId")
        clickText(host.window.decorView, host.getString(R.string.reset_touch_id))
        // generateSequence drains the started-activity queue until nextStartedActivity returns
        // null. The test only needs the settings page to be among them, since other screens may be
        // started before it.
        val started = generateSequence { shadowOf(host).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(cn.com.torrovo.page.security.CardPaySettingActivity::class.java.name in started)
    }

    /** A card pay sheet closed while its screen is stopped in the background leaves that screen. */
    @Test
    fun cardPaySheetClosedWhileItsScreenIsStoppedLeavesIt() {
        // Opens the pay sheet on a bare activity, stops the activity, then closes the sheet. Its
        // fragment must be gone from the manager even though the host is no longer started.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val host = screen.get()
        val order = cn.com.torrovo.data.card.CardPayOrderData(orderNo = "ord-2", merchantName = "Corner Cafe")
        cn.com.torrovo.widget.dialog.BottomPayDialogFragment.show(host, cn.com.torrovo.data.card.CardPayDialogParams(order, 2))
        idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("BottomPayDialogFragment") as cn.com.torrovo.widget.dialog.BottomPayDialogFragment
        // pause then stop puts the host into the stopped state, which is the case under test.
        screen.pause().stop()
        sheet.closeDialog()
        idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("BottomPayDialogFragment"))
    }

    /** The card pay code sheet, told to close while its screen is stopped (the user reading the code elsewhere), leaves it. */
    @Test
    fun cardPayCodeSheetClosedWhileItsScreenIsStoppedLeavesIt() {
        // Same check for the code sheet, but it is closed by an EventBus post rather than a direct
        // call. The posted DataEvent tag must make the sheet dismiss while its host is stopped.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val host = screen.get()
        val order = cn.com.torrovo.data.card.CardPayOrderData(orderNo = "ord-3", otpCode = "123456")
        cn.com.torrovo.widget.dialog.BottomPayVerificationCodeDialogFragment.show(host, cn.com.torrovo.data.card.CardPayDialogParams(order, null))
        idle()
        assertTrue(host.supportFragmentManager.findFragmentByTag("BottomPayVerificationCodeDialogFragment") != null)
        screen.pause().stop()
        org.greenrobot.eventbus.EventBus.getDefault().post(cn.com.torrovo.common.base.DataEvent("notice_card_pay_verification_code_dismiss"))
        idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("BottomPayVerificationCodeDialogFragment"))
    }

    /**
     * EventBus subscriber used by the SMS code test. It keeps every DataEvent in arrival order.
     */
    class Received {
        /**
         * A synchronized list, because the subscriber may be called on the posting thread while
         * the test thread reads the list in its wait condition.
         */
        val events = java.util.Collections.synchronizedList(mutableListOf<cn.com.torrovo.common.base.DataEvent>())

        @org.greenrobot.eventbus.Subscribe
        fun onEvent(event: cn.com.torrovo.common.base.DataEvent) {
            events += event
        }
    }

    /**
     * Depth-first search for the first EditText at or under view. Children that are neither
     * EditText nor ViewGroup are skipped. runCatching turns a subtree with no EditText, where
     * firstNotNullOf throws NoSuchElementException, into null so the search goes on to later
     * siblings. At the top level, no EditText found means NoSuchElementException, and a view that
     * is neither type means ClassCastException.
     */
    private fun editText(view: View): android.widget.EditText =
        view as? android.widget.EditText ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { i ->
            view.getChildAt(i).let { if (it is android.widget.EditText || it is ViewGroup) runCatching { editText(it) }.getOrNull() else null }
        }

    /**
     * The identity proof page needs a picture for both sides of the document. Submitting with one
     * side shows a toast. With both, each side is uploaded, the paths are sent with the proof, and
     * the page finishes into KycResultActivity.
     */
    @Test
    fun identityProofAsksForBothSidesOfTheDocumentUploadsThemThenShowsTheResult() {
        ServerStandIn.answer("app/getData", """{"code":"200","data":{}}""")
        ServerStandIn.answer("app/getAllLastProof", """{"code":"200","data":{"walletPoi":{"status":"1"}}}""")
        ServerStandIn.answer("file/app/upload", """{"code":"200","data":{"obj":"/kyc/side.jpg"}}""")
        ServerStandIn.answer("app/verificationV2", """{"code":"200"}""")
        ServerStandIn.answer("app/updateUserIdAddress", """{"code":"200"}""")
        ServerStandIn.answer("apply/submit-kyc-audit", """{"code":"200"}""")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // createIntent's arguments are passed as given, 2, "2" and null, and a separate test uses
        // 0 to start on the applicant step.
        val intent = cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity.createIntent(app, 2, "2", null)
        val kyc = Robolectric.buildActivity(cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity::class.java, intent).setup().get()
        idle()
        // A small temporary file stands in for the picked picture. Its Uri is returned as the
        // picker's result.
        val image = java.io.File.createTempFile("side", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val slots = kyc.findViewById<RecyclerView>(R.id.rvUpload)
        // Slot i is laid out and clicked each round. That click starts an activity for result,
        // which is answered with RESULT_OK and the file Uri as if the user had picked it.
        for (i in 0..1) {
            layOut(kyc.window.decorView)
            slots.getChildAt(i).findViewById<View>(R.id.clUpload).performClick()
            val pick = shadowOf(kyc).nextStartedActivityForResult
            shadowOf(kyc).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(image)))
            idle()
            if (i == 0) { // one side only: submit asks for the other
                kyc.findViewById<View>(R.id.tvSubmit).performClick()
                assertEquals(kyc.getString(R.string.upload_your_id_to_proceed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                idle()
            }
        }
        kyc.findViewById<View>(R.id.tvSubmit).performClick()
        val proof = ServerStandIn.awaitRequest("app/updateUserIdAddress")
        // Both uploads get the same answered path, so the proof body lists that path twice, once
        // per side.
        assertTrue(proof.body.readUtf8().contains("\"filePathList\":[\"/kyc/side.jpg\",\"/kyc/side.jpg\"]"))
        ServerStandIn.awaitRequest("app/getAllLastProof") { kyc.isFinishing }
        val result = shadowOf(kyc).nextStartedActivity
        assertEquals(cn.com.torrovo.ui.card.kyc.activity.KycResultActivity::class.java.name, result.component?.className)
    }

    /**
     * On the applicant step, entering only a first name and pressing next shows the last-name
     * toast and keeps the pager on page 0.
     */
    @Test
    fun identityProofNamesAMissingLastNameAndStaysOnTheApplicant() {
        ServerStandIn.answer("app/getData", """{"code":"200","data":{}}""")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity.createIntent(app, 0, "2", null)
        val kyc = Robolectric.buildActivity(cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity::class.java, intent).setup().get()
        idle()
        // fragments[0] is the applicant page. Its view is used so that the fields are looked up
        // inside that page.
        val applicant = kyc.fragments[0].requireView()
        applicant.findViewById<TextView>(R.id.etFirstName).text = "Ann"
        applicant.findViewById<View>(R.id.tvNext).performClick()
        idle()
        assertEquals(kyc.getString(R.string.please_enter_your_last_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The pager index staying 0 shows that the failed check does not move on to the next step.
        assertEquals(0, kyc.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).currentItem)
    }

    /**
     * The address proof page uploads one picked bill and submits its path. After the last identity
     * proof is fetched, the page finishes into OpenCardResultActivity.
     */
    @Test
    fun addressProofSubmitsOnePictureThenReturnsToTheCardResult() {
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poa/bill.jpg"}}}""")
        ServerStandIn.answer("proof/getLastIdentityProof", """{"code":"200","data":{"status":"2"}}""")
        ServerStandIn.answer("proof/submit", """{"code":"200"}""")
        ServerStandIn.answer("apply/submit-kyc-audit", """{"code":"200"}""")
        val kyc = addressProofWithABillPicked()
        kyc.findViewById<View>(R.id.tvSubmit).performClick()
        val submit = ServerStandIn.awaitRequest("proof/submit")
        // The upload answer's imgFile becomes the only entry of poaDocFilePathList.
        assertTrue(submit.body.readUtf8().contains("\"poaDocFilePathList\":[\"/poa/bill.jpg\"]"))
        ServerStandIn.awaitRequest("proof/getLastIdentityProof") { kyc.isFinishing }
        assertEquals(cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity::class.java.name, shadowOf(kyc).nextStartedActivity.component?.className)
    }

    @Test
    fun addressProofWithNoEarlierProofIsSubmittedAsANewOne() {
        ServerStandIn.answer("file/fileUpload", """{"code":"200","data":{"obj":{"imgFile":"/poa/bill.jpg"}}}""")
        // The last identity proof answer has no data here. The test only requires that
        // proof/submit is still sent.
        ServerStandIn.answer("proof/getLastIdentityProof", """{"code":"200"}""")
        ServerStandIn.answer("proof/submit", """{"code":"200"}""")
        val kyc = addressProofWithABillPicked()
        kyc.findViewById<View>(R.id.tvSubmit).performClick()
        ServerStandIn.awaitRequest("proof/submit")
    }

    /** Opens the card's address proof and picks one bill picture for it. */
    private fun addressProofWithABillPicked(): cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity {
        // Opens the address proof page with a from-page value of "from_page_open_card", the value
        // the result test expects to lead to the open card result.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity.createIntent(app, 2, "2", "from_page_open_card")
        val kyc = Robolectric.buildActivity(cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity::class.java, intent).setup().get()
        idle()
        val bill = java.io.File.createTempFile("bill", ".jpg").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        // RecyclerView creates its row views during layout, so the first upload slot exists only
        // after this layout pass.
        layOut(kyc.window.decorView)
        kyc.findViewById<RecyclerView>(R.id.rvUpload).getChildAt(0).findViewById<View>(R.id.clUpload).performClick()
        val pick = shadowOf(kyc).nextStartedActivityForResult
        shadowOf(kyc).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(bill)))
        idle()
        return kyc
    }

    /**
     * HtmlActivity with tradeType 25 asks the server for the portal address and loads it with the
     * session token and account appended as query parameters.
     */
    @Test
    fun ibPortalAsksTheServerForItsPageAndOpensItSignedIn() {
        ServerStandIn.answer("getIbpUrl", """{"resultCode":"V00000","data":{"obj":"https://ib.example/portal"}}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), HtmlActivity::class.java).putExtra("tradeType", 25)
        val page = Robolectric.buildActivity(HtmlActivity::class.java, intent).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.webView)
        ServerStandIn.awaitRequest("getIbpUrl") { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        // The message argument puts the actual URL into the failure report if the check fails.
        assertTrue(url, url.startsWith("https://ib.example/portal?") && url.contains("&token=t-1") && url.contains("&mt4=880011"))
    }

    /**
     * The card address step is prefilled from the server. City is missing from the answer, so the
     * first submit starts nothing. Once a city is typed, the city, the prefilled country id and
     * the street are submitted, and the page finishes into OpenCardResultActivity.
     */
    @Test
    fun cardAddressStepIsPrefilledAsksForAMissingCityThenSubmitsTheAddress() {
        ServerStandIn.answer("apply/query-user-address-info", """{"code":"200","data":{"residenceStreet":"7 Canal Street","residenceCountry":"Australia","residenceCountryId":"61","residencePostalCode":"2000"}}""")
        ServerStandIn.answer("apply/complete-user-address", """{"code":"200","data":{"nextCardTier":""}}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.address.CardOpenAddressActivity::class.java)
        val address = Robolectric.buildActivity(cn.com.torrovo.ui.card.address.CardOpenAddressActivity::class.java, intent).setup().get()
        val city = address.findViewById<cn.com.torrovo.common.view.OpenAccountLengthEditText>(R.id.etCity)
        // The prefilled address field becoming non-empty shows that the query answer has been
        // applied to the form.
        ServerStandIn.awaitRequest("query-user-address-info") { address.findViewById<cn.com.torrovo.common.view.OpenAccountLengthEditText>(R.id.etAddress).textString.isNotEmpty() }

        // With the city still empty, submit must not start any screen.
        address.findViewById<View>(R.id.btnSubmit).performClick()
        idle()
        assertNull(shadowOf(address).nextStartedActivity)
        city.setText("Port Macquarie")
        address.findViewById<View>(R.id.btnSubmit).performClick()
        val submit = ServerStandIn.awaitRequest("complete-user-address") { address.isFinishing }
        val body = submit.body.readUtf8()
        // The body must combine the typed city with the prefilled country id "61" and street.
        // Passing body as the message shows it on failure.
        assertTrue(body, body.contains("\"residenceCity\":\"Port Macquarie\"") && body.contains("\"residenceCountryId\":\"61\"") && body.contains("\"residenceStreet\":\"7 Canal Street\""))
        assertEquals(cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity::class.java.name, shadowOf(address).nextStartedActivity.component?.className)
    }

    /**
     * When the card submit is answered with a "999207" code, the apply page opens the address step
     * and stays open instead of finishing.
     */
    @Test
    fun cardApplicationThatLacksAnAddressOpensTheAddressStep() {
        ServerStandIn.answer("apply/query-card-tier-benefits", """{"code":"200","data":{"tierCode":"1"}}""")
        ServerStandIn.answer("apply/query-referral-verify-result", """{"code":"200","data":{}}""")
        ServerStandIn.answer("apply/submit-card-apply", """{"code":"999207","msg":"address needed"}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.open.activity.OpenCardActivity::class.java)
            .putExtra("key_card_apply_status", "0")
        val card = Robolectric.buildActivity(cn.com.torrovo.ui.card.open.activity.OpenCardActivity::class.java, intent).setup().get()
        // the chosen card is bound (its benefits line shown) once the cover pager has laid out
        ServerStandIn.awaitRequest("query-card-tier-benefits") {
            card.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE && run {
                layOut(card.window.decorView)
                card.findViewById<TextView>(R.id.tvCashback).text.toString() == card.getString(R.string.explore_card_benefits)
            }
        }
        card.findViewById<android.widget.CompoundButton>(R.id.cbAgreement).isChecked = true
        card.findViewById<View>(R.id.tvApplyNow).performClick()
        idle()
        ServerStandIn.awaitRequest("submit-card-apply") { shadowOf(card).peekNextStartedActivity() != null }
        val step = shadowOf(card).nextStartedActivity
        assertEquals(cn.com.torrovo.ui.card.address.CardOpenAddressActivity::class.java.name, step.component?.className)
        // In contrast to the successful application, the apply page must not finish, so the user
        // comes back to it after the address step.
        assertEquals(false, card.isFinishing)
    }

    /**
     * The card operation history requests page 1 for the card id from the extra and lists each
     * operation by card number. Clicking a row opens the detail, which shows the note.
     */
    @Test
    fun cardOperationHistoryListsTheOperationsAndOpensTheirDetail() {
        ServerStandIn.answer("v1/card/operate-list", """{"code":"200","data":{"total":1,"list":[{"cardId":"card-9","cardNo":"4000 **** 1234","operationType":1,"note":"Lost"}]}}""")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.com.torrovo.ui.card.manage.activity.CardOperationHistoryActivity::class.java)
            .putExtra("key_card_id", "card-9")
        val history = Robolectric.buildActivity(cn.com.torrovo.ui.card.manage.activity.CardOperationHistoryActivity::class.java, intent).setup().get()
        // The decor view is laid out on each poll, so the RecyclerView rows exist and find can see
        // the card number text.
        val request = ServerStandIn.awaitRequest("card/operate-list") { find(history.window.decorView.also { layOut(it) }, "4000 **** 1234") != null }
        // "pageNum":1 shows that the first load asks for the first page.
        assertTrue(request.body.readUtf8().let { it.contains("\"cardId\":\"card-9\"") && it.contains("\"pageNum\":1") })

        clickText(history.window.decorView, "4000 **** 1234")
        val detail = Robolectric.buildActivity(cn.com.torrovo.ui.card.manage.activity.CardOperationDetailsActivity::class.java,
            shadowOf(history).nextStartedActivity).setup().get()
        // The detail is built from the intent the history started, so the note "Lost" must have
        // travelled in that intent.
        assertEquals("Lost", detail.findViewById<TextView>(R.id.noteText).text.toString())
    }

    /** Runs the main looper a while (past any click debounce left by an earlier test's clock). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
}
