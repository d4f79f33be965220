/*
 * Drives screens that share joined code and checks both what they send and how they react. Each
 * test seeds UserSession and the ShareMarketManager lists, registers ServerStandIn replies, and
 * builds an activity whose controller goes into screens. It then acts on views and uses
 * awaitRequest with a UI condition before checking the body or query and the view state. setUp
 * seeds a single EURUSD product, and its prices decide which levels the order sheets accept.
 * tearDown destroys every screen still alive and empties the shared singletons, because their
 * contents otherwise stay for the next test. idle advances the main looper by half a second, so
 * posted work and short delays run.
 */
package cn.com.torrovo

import android.content.Intent
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.login.LoginInputPwdView
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import cn.com.torrovo.profile.activity.manageFunds.FundsActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import android.os.Looper
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetwork
import com.google.android.material.tabs.TabLayout
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.trade.st.fragment.StCopyTradingFragment
import cn.com.torrovo.trade.st.fragment.child.StCopyTradingPositionsFragment
import cn.com.torrovo.ui.card.main.CardMainActivity
import cn.com.torrovo.ui.card.manage.activity.CardManageActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.activity.ManageSymbolsActivity
import cn.com.torrovo.trade.dialog.BottomTakeProfitStopLossDialog
import cn.com.torrovo.trade.fragment.kchart.KLinePendingOrderFragment
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.ui.wallet.WalletMainActivity
import cn.com.torrovo.ui.wallet.fragment.MultipleAccountsFragment
import cn.com.torrovo.ui.wallet.fragment.WalletAccountListFragment
import cn.com.torrovo.ui.wallet.fragment.WalletAssetListFragment
import androidx.fragment.app.Fragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AccountSessionManager
import unnamed.ShareMarketManager
import unnamed.UserSession

/** Jobs whose screens share joined code: the order-edit sheets, the KYC password and e-mail pages, the watchlist manager's tabs, the wallet's lists, the withdrawal's proof checks. */
@RunWith(RobolectricTestRunner::class)
class JoinsJobsTest {

    /**
     * Holds every activity controller a test builds, so that tearDown can close each of them.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        ServerStandIn.start()
        UserSession.setAccountNo("880011")
        UserSession.setToken("tk")
        // Account type "1" is the default here. The copy-trading test switches to "5" before
        // opening its screen.
        UserSession.setAccountType("1")
        // Cleared before the test as well as after, so no account left by an earlier test class is
        // seen.
        AccountSessionManager.getInstance().clear()
        // With digits 2, bid 100 and ask 101, prices show two decimals. A buy position's take
        // profit must lie above bid 100, and a buy limit must lie below ask 101. stopLevel "0"
        // adds no extra distance.
        ShareMarketManager.getProductList().add(ShareProductData().apply {
            symbol = "EURUSD"; digits = 2; bid = 100f; ask = 101f; stopLevel = "0"
        })
    }

    @After
    fun tearDown() {
        // Skips controllers whose activity is already destroyed, since pause, stop and destroy
        // would run again on a dead activity.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        AccountSessionManager.getInstance().clear()
        // The product, order and temp lists are shared by every test, and emptying them keeps the
        // next setUp's single product the only one.
        ShareMarketManager.getProductList().clear()
        ShareMarketManager.getOrderList().clear()
        ShareMarketManager.getTempList().clear()
    }

    /** A buy position's take profit below the closing price is refused; a valid one is sent and the sheet closes. */
    @Test
    fun takeProfitStopLossSheetRefusesALevelBelowThePriceAndSendsAValidOne() {
        ServerStandIn.answer("api/trade/position/update", """{"code":"200","msg":"done"}""")
        val activity = host()
        // A buy position opened at 99.00. The checks below compare against the product's bid, not
        // this price.
        val order = ShareOrderData().apply { orderId = "77"; symbol = "EURUSD"; orderType = "0"; volume = "0.10"; openPrice = "99.00" }
        val sheet = BottomTakeProfitStopLossDialog.TakeProfitBuilder(activity, order).build()
        sheet.show()
        // Idling lets the sheet's views inflate and attach before they are looked up.
        idle()
        val decor = activity.window.decorView
        // Both inputs use R.id.etInput inside, so the search is scoped to the take-profit input
        // first.
        val takeProfit = decor.findViewById<View>(R.id.takeProfitInput).findViewById<EditText>(R.id.etInput)
        val tip = decor.findViewById<TextView>(R.id.tvTakeProfitTip)
        val next = decor.findViewById<TextView>(R.id.tvNext)

        // 99.50 is below bid 100, so the tip shows and Next stays disabled.
        takeProfit.setText("99.50")
        assertEquals(View.VISIBLE, tip.visibility)
        assertFalse(next.isEnabled)

        // 105.00 is above bid 100, so the tip hides and Next can send.
        takeProfit.setText("105.00")
        assertEquals(View.GONE, tip.visibility)
        next.performClick()
        // The wait lasts until the sheet has closed, which follows a successful reply.
        val request = ServerStandIn.awaitRequest("position/update") { !sheet.isShow }
        val body = request.body.readUtf8()
        // sl goes as "0" because no stop loss was entered. The body is passed as the assertion
        // message so a failure shows what was sent.
        assertTrue(body, body.contains("\"positionId\":\"77\"") && body.contains("\"tp\":\"105.00\"") && body.contains("\"sl\":\"0\""))
        assertFalse(sheet.isShow)
    }

    /** Modifying a buy limit refuses a price above the ask, then sends the new price and take profit. */
    @Test
    fun modifyingAPendingOrderRefusesAPriceAboveTheAskAndSendsTheNewPriceAndLevels() {
        // One pending order of type "2", a buy limit at 99.00, on the product from setUp.
        ServerStandIn.answer("api/trade/order/getList", """{"code":"200","data":[
            {"orderId":"11","symbol":"EURUSD","orderType":"2","volume":"0.10","openPrice":"99.00"}]}""")
        ServerStandIn.answer("api/trade/order/update", """{"code":"200","msg":"Modified"}""")
        val activity = host()
        // The symbol is set on the activity-scoped KLineViewModel before the fragment is added, so
        // it is present when the fragment loads its orders.
        ViewModelProvider(activity)[KLineViewModel::class.java].symbol = "EURUSD"
        val fragment = KLinePendingOrderFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ServerStandIn.awaitRequest("order/getList") { list.adapter?.itemCount == 1 }
        // The layout pass is needed, or findViewHolderForAdapterPosition returns null and the !!
        // throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvModify).performClick()
        idle()
        val decor = activity.window.decorView
        // The edit sheet opens with the order's current price, 99.00.
        val price = decor.findViewById<View>(R.id.stopPriceInput).findViewById<EditText>(R.id.etInput)
        val takeProfit = decor.findViewById<View>(R.id.takeProfitInput).findViewById<EditText>(R.id.etInput)
        val next = decor.findViewById<TextView>(R.id.tvNext)
        assertEquals("99.00", price.text.toString())

        // 102.00 is above ask 101, which a buy limit may not be, so the tip shows and Next is
        // disabled.
        price.setText("102.00")
        assertEquals(View.VISIBLE, decor.findViewById<TextView>(R.id.tvStopPriceTip).visibility)
        assertFalse(next.isEnabled)

        // 98.00 is below the ask and the take profit of 103.00 is above it, so Next becomes
        // enabled.
        price.setText("98.00")
        takeProfit.setText("103.00")
        assertTrue(next.isEnabled)
        next.performClick()
        val body = ServerStandIn.awaitRequest("order/update").body.readUtf8()
        assertTrue(body, body.contains("\"orderId\":\"11\"") && body.contains("\"orderPrice\":\"98.00\"")
            && body.contains("\"tp\":\"103.00\"") && body.contains("\"sl\":\"0\""))
    }

    /** Change of login password: the page shows the withdrawal restriction; submit waits for the rules, then sends the new password and ends the session. */
    @Test
    fun changeLoginPasswordShowsTheRestrictionAndSendsTheNewPasswordOnceTheRulesHold() {
        // These endpoints use resultCode "V00000" for success rather than code "200".
        ServerStandIn.answer("fund/withdrawRestrictionMessage", """{"resultCode":"V00000","data":{"obj":"No withdrawals for 24 h"}}""")
        ServerStandIn.answer("profile/app/updatePassword", """{"resultCode":"V00000","msg":"Changed","data":{"obj":{"type":"2","msg":"Log in again"}}}""")
        // The bean travels in the intent. Its smsCode is expected back in the body as
        // validateCode.
        val bean = SignUpRequestBean().apply { sendCodeType = SendCodeType.PHONE; smsCode = "123456" }
        val controller = Robolectric.buildActivity(ChangeLoginPwdKycActivity::class.java, Intent().putExtra("signUpRequestBean", bean)).setup()
        screens.add(controller)
        val activity = controller.get()
        val restriction = ServerStandIn.awaitRequest("withdrawRestrictionMessage") { activity.findViewById<TextView>(R.id.restrictionMessageView).text.isNotEmpty() }
        // The restriction request sends type as the number 2, not a string.
        assertTrue(restriction.body.readUtf8().contains("\"type\":2"))
        assertEquals("No withdrawals for 24 h", activity.findViewById<TextView>(R.id.restrictionMessageView).text.toString())

        val submit = activity.findViewById<TextView>(R.id.submitButton)
        activity.findViewById<LoginInputPwdView>(R.id.currentPasswordView).setInputText("Old12345!")
        activity.findViewById<LoginInputPwdView>(R.id.newPasswordView).setInputText("New12345!")
        // The confirmation lacks the "!", so it differs from the new password and submit stays
        // disabled.
        activity.findViewById<LoginInputPwdView>(R.id.confirmPasswordView).setInputText("New12345")
        assertFalse(submit.isEnabled)
        activity.findViewById<LoginInputPwdView>(R.id.confirmPasswordView).setInputText("New12345!")
        assertTrue(submit.isEnabled)
        // Waiting one second gets past the window in which the submit button ignores taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the button ignores taps in the first moments
        submit.performClick()
        // The wait lasts until SpManager's exit status turns true, which marks the session as
        // ended after the change.
        val change = ServerStandIn.awaitRequest("profile/app/updatePassword") { SpManager.getExitStatus(false) }
        val body = change.body.readUtf8()
        assertTrue(body, body.contains("\"userPassword\":\"Old12345!\"") && body.contains("\"userNewPassword\":\"New12345!\"")
            && body.contains("\"validateCode\":\"123456\"") && body.contains("\"authOptType\":1"))
    }

    /** Watchlist manager: "My symbols" lists the watchlist and "Add symbols" the rest; adding and deleting send the new watchlist and both tabs follow. */
    @Test
    fun watchlistManagerAddsAndDeletesSymbolsAndBothTabsFollow() {
        // Every product must be enabled to appear in either tab.
        ShareMarketManager.getProductList().forEach { it.enable = "1" }
        ShareMarketManager.getProductList().add(ShareProductData().apply { symbol = "XAUUSD"; enable = "1" })
        // The temp list holds the watchlist. EURUSD is in it, so XAUUSD is the only symbol left to
        // add.
        ShareMarketManager.getTempList().add(ShareMarketManager.getProductList().first())
        // The accountId is sent with each watchlist update.
        UserSession.setAccountId("a-1")
        ServerStandIn.answer("account/product/my/base/upd", """{"code":"200","msg":"ok"}""")
        val controller = Robolectric.buildActivity(ManageSymbolsActivity::class.java).setup()
        screens.add(controller)
        val activity = controller.get()
        idle()
        // The first page is "My symbols" and the second is "Add symbols".
        val mine = activity.fragments[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val others = activity.fragments[1].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("EURUSD"), symbolsIn(mine))
        assertEquals(listOf("XAUUSD"), symbolsIn(others))

        others.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvAction).performClick()
        // The condition idles the looper on each poll, so the reply's posted list updates run
        // before the count is read.
        val add = ServerStandIn.awaitRequest("my/base/upd") { shadowOf(Looper.getMainLooper()).idle(); others.adapter?.itemCount == 0 }
        val added = add.body.readUtf8()
        // The new symbol goes first and each symbol ends with a comma: adding XAUUSD to [EURUSD]
        // sends "XAUUSD,EURUSD,".
        assertTrue(added, added.contains("\"accountId\":\"a-1\"") && added.contains("\"symbols\":\"XAUUSD,EURUSD,\""))
        assertEquals(listOf("XAUUSD", "EURUSD"), symbolsIn(mine))

        // After the add, My symbols is [XAUUSD, EURUSD], so position 1 deletes EURUSD. The update
        // then sends "XAUUSD," and EURUSD returns to the other tab.
        mine.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvAction).performClick()
        val delete = ServerStandIn.awaitRequest("my/base/upd") { shadowOf(Looper.getMainLooper()).idle(); mine.adapter?.itemCount == 1 }
        assertTrue(delete.body.readUtf8().contains("\"symbols\":\"XAUUSD,\""))
        assertEquals(listOf("EURUSD"), symbolsIn(others))
    }

    /**
     * Reads one text per adapter item through its view holder, so every item must lie within the
     * 2000-pixel layout or the !! throws.
     */
    private fun symbolsIn(list: RecyclerView, id: Int = R.id.tvSymbol): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // A list with no adapter gives an empty list.
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /** Wallet with the earn overview: the accounts list and the currencies list each show the balance and its fiat value; an account row opens its page. */
    @Test
    fun walletOverviewListsTheAccountsAndTheCurrenciesAndTheFundingRowOpensItsPage() {
        ServerStandIn.answer("wallet/base-info", """{"code":"200","data":{"openWalletAccountFlag":true,"openTradingAccountFlag":true}}""")
        ServerStandIn.answer("home/show-overview-earn", """{"code":"200","data":{"show":true}}""")
        // The account row and the currency row both hold the same figures: a balance of 1200.5 and
        // a fiat value of 1250.
        ServerStandIn.answer("wallet/home-overview", """{"code":"200","data":{"totalFiatBalance":"1250",
            "accountAssetRes":[{"accountType":1,"totalCryptoBalance":"1200.50","totalFiatBalance":"1250"}],
            "currencyAccounts":[{"currency":"USDT","currencyWholeName":"Tether","balance":"1200.5","currencyValue":"1250"}]}}""")
        val controller = Robolectric.buildActivity(WalletMainActivity::class.java).setup()
        screens.add(controller)
        val wallet = controller.get()
        // Waits until the tab fragments under MultipleAccountsFragment have created their views
        // and each list holds its one row.
        ServerStandIn.awaitRequest("wallet/home-overview") {
            walletList(wallet, WalletAccountListFragment::class.java)?.adapter?.itemCount == 1
                && walletList(wallet, WalletAssetListFragment::class.java)?.adapter?.itemCount == 1
        }
        val account = row(walletList(wallet, WalletAccountListFragment::class.java)!!, 0)
        // accountType 1 is shown under the funding name.
        assertEquals(wallet.getString(R.string.funding), account.findViewById<TextView>(R.id.tvAccountName).text.toString())
        // The balance "1200.50" is shown grouped and without the trailing zero, as "1,200.5".
        assertEquals("1,200.5", account.findViewById<TextView>(R.id.tvAmount).text.toString())
        // The fiat value is shown with "≈ " and grouping, and only the prefix is checked because a
        // currency follows.
        assertTrue(account.findViewById<TextView>(R.id.tvFiatAmount).text.toString().startsWith("≈ 1,250 "))
        val asset = row(walletList(wallet, WalletAssetListFragment::class.java)!!, 0)
        assertEquals("Tether", asset.findViewById<TextView>(R.id.tvCurrencyName).text.toString())
        assertEquals("1,200.5", asset.findViewById<TextView>(R.id.tvBalance).text.toString())
        assertTrue(asset.findViewById<TextView>(R.id.tvCurrencyValue).text.toString().startsWith("≈ 1,250 "))

        // Answered only now, so the funding reply is ready before the account row is tapped.
        ServerStandIn.answer("wallet/home-funding", """{"code":"200","data":{"totalFiatBalance":"980.00"}}""")
        idle()
        account.performClick()
        ServerStandIn.awaitRequest("wallet/home-funding") { wallet.findViewById<TextView>(R.id.tvTotalBalance)?.text?.startsWith("980") == true }
        // The total is shown as the reply's string followed by " USD".
        assertEquals("980.00 USD", wallet.findViewById<TextView>(R.id.tvTotalBalance).text.toString())
    }

    /** Withdrawal on an ASIC account: a missing proof of address opens the address step instead of the withdraw page. */
    @Test
    fun asicWithdrawalWithoutAProofOfAddressOpensTheAddressStep() {
        // The supervise number is set before the page is built, so the withdrawal takes the
        // proof-of-address check.
        SpManager.setSuperviseNum("1")
        ServerStandIn.answer("um/fund/index", """{"resultCode":"V00000","data":{}}""")
        // needUploadAddressProof "1" makes the withdrawal open the address step.
        ServerStandIn.answer("addressproof/withrawNeedUploadAddressProof", """{"resultCode":"V00000","data":{"obj":{"needUploadAddressProof":"1"}}}""")
        val controller = Robolectric.buildActivity(FundsActivity::class.java).setup()
        screens.add(controller)
        val activity = controller.get()
        idle()
        activity.findViewById<View>(R.id.tvWithdraw).performClick()
        val check = ServerStandIn.awaitRequest("withrawNeedUploadAddressProof") { shadowOf(activity).peekNextStartedActivity() != null }
        // The token from setUp is sent as a query parameter.
        assertEquals("tk", check.requestUrl!!.queryParameter("token"))
        assertEquals(OpenAccoAsicFifthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The card home's management area opens card management for that card. */
    @Test
    fun cardHomeOpensCardManagementOfItsCard() {
        val app = RuntimeEnvironment.getApplication()
        // start records its intent on the application, and that intent builds the activity, so its
        // extras are exactly those start set.
        CardMainActivity.start(app, "c-7")
        val home = Robolectric.buildActivity(CardMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { screens.add(it) }.get()
        idle()
        home.findViewById<View>(R.id.cardManageView).performClick()
        val manage = shadowOf(home).nextStartedActivity
        assertEquals(CardManageActivity::class.java.name, manage?.component?.className)
        // The card id given to start is passed on under "key_card_id".
        assertEquals("c-7", manage.getStringExtra("key_card_id"))
    }

    /** When the network comes up, the main screen runs the update check and shows the forced update. */
    @Test
    fun networkComingUpRunsTheUpdateCheck() {
        // forceFlag 1 marks the update as forced.
        ServerStandIn.answer("apk/checkVersion", """{"resultCode":"00000000","data":{"obj":{"id":0,"forceFlag":1,
            "dlPath":"https://example.invalid/app.apk","versionName":"9.9.9","introduction":"Fixes"}}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
        // The update dialog belongs to the MainFragment registered under mainFragmentTag.
        val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
        idle()
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Calls onAvailable directly on every callback the app registered with the shadow
        // ConnectivityManager, standing for a network coming up.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        ServerStandIn.awaitRequest("apk/checkVersion") { shell.updateDialog.isShow() }
        assertTrue(shell.updateDialog.isShow())
    }

    /** A copy-trading account's Trade tab holds the copy-trading pages: "Pending review" lists the copy requests under review. */
    @Test
    fun copyTradingTabListsTheCopyRequestsPendingReview() {
        // Account type "5" is set before the trade tab opens, so the tab holds the copy-trading
        // pages.
        UserSession.setAccountType("5")
        ServerStandIn.answer("strategy-copy/request-list", """{"code":"200","data":[{"strategyId":"s1","strategyName":"Gold Runner"}]}""")
        val trade = openTradeTab(screens)
        val copy = trade.childFragmentManager.fragments.filterIsInstance<StCopyTradingFragment>().single()
        val tabs = copy.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The second tab is "Pending review". Selecting it then idling lets the pager switch and
        // create that page.
        assertEquals(trade.getString(R.string.pending_review), tabs.getTabAt(1)!!.text.toString())
        tabs.getTabAt(1)!!.select()
        idle()
        // Each copy-trading page carries its state in its arguments, and single fails unless
        // exactly one page is for pending review.
        val pending = copy.childFragmentManager.fragments.filterIsInstance<StCopyTradingPositionsFragment>()
            .single { it.arguments?.getSerializable("state") == EnumStrategyFollowState.PENDING_REVIEW }
        val list = pending.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val request = ServerStandIn.awaitRequest("request-list") { list.adapter?.itemCount == 1 }
        // Only the presence of a "status" field in the body is checked.
        assertTrue(request.body.readUtf8().contains("\"status\":\""))
        // The pager follows the selected tab to page 1.
        assertEquals(1, copy.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
        // Reuses symbolsIn with the strategy-name view instead of the symbol view.
        assertEquals(listOf("Gold Runner"), symbolsIn(list, R.id.tvStrategyName))
    }

    /** The list of the wallet's [type] tab, once the overview holds it. */
    private fun walletList(wallet: WalletMainActivity, type: Class<out Fragment>): RecyclerView? =
        wallet.supportFragmentManager.fragments.filterIsInstance<MultipleAccountsFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.firstOrNull { type.isInstance(it) }?.view?.findViewById(R.id.recyclerView)

    /**
     * Every host goes into screens, so tearDown destroys it after the test.
     */
    private fun host(): FragmentActivity =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens.add(it) }.get()

    /**
     * Advances the main looper's clock by 500 ms and runs whatever falls due, which covers posted
     * work and short delays.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}
