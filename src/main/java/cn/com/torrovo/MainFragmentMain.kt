/*
 * Runs the app's bottom-tab main screen and routes every way into the app (push extras, deep links
 * and EventBus events) to a tab switch, an activity launch or a presenter query. It keeps one of
 * two page lists, chosen once by whether the logged-in account is a copy-trading account, and
 * swaps those pages in a child container by the tags "fragment0" to "fragment4". Start-up runs
 * onViewCreated, then initPages (session clean-up, Flutter channels, page list, pending push
 * intent, first tab), then onAfterInit for network checks. Presenter callbacks then drive a chain
 * of popups: update, account error or cookie consent, newcomer gift, event image and new-version
 * guide. Logout, account switch and the app pause and resume events clear shared stores and
 * sockets, keep the app-lock timer, and start or cancel a one-minute background message on the
 * handler.
 */
package cn.com.torrovo

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import androidx.core.text.underline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.event.KycSyncData
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.dialog.BottomVerifyDialog
import cn.com.torrovo.common.view.dialog.FullScreenMaintenanceDialog
import cn.com.torrovo.common.view.dialog.FullScreenUpdateDialog
import cn.com.torrovo.common.view.popup.BottomNewVersionGuideDialog
import cn.com.torrovo.common.vm.MainAndroidViewModel
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.common.vm.OffLineViewModel
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.enums.EnumInitStep
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.init.AppVersionObj
import cn.com.torrovo.data.init.MaintenanceObj
import cn.com.torrovo.data.init.ServerMigrationObj
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.init.SocketRecord
import cn.com.torrovo.data.msg.PushParam
import cn.com.torrovo.home.activity.MainNewComerEventActivity
import cn.com.torrovo.home.model.MainModel
import cn.com.torrovo.home.presenter.MainPresenter
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.coupon.CouponManagerActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.security.SecurityActivity
import cn.com.torrovo.page.setting.activity.ConfigAndUnlockActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.profile.ProfileFragment
import cn.com.torrovo.signals.DiscoverFragment
import cn.com.torrovo.signals.stsignal.center.activity.StSignalCenterActivity
import cn.com.torrovo.trade.HomepageFragment
import cn.com.torrovo.trade.MarketFragment
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.st.StHomepageFragment
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.ui.common.activity.AccountErrorDialogActivity
import cn.com.torrovo.ui.order.OrderThemeFragment
import cn.com.torrovo.ui.order.StOrderThemeFragment
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.dialog.business.CenterMainEventDialog
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.messaging
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AccountState
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.AppResourceManager
import unnamed.AppStartupInitializer
import unnamed.BannerMessageBuilder
import unnamed.ConnectState
import unnamed.CrashReporter
import unnamed.DialogContentBinding
import unnamed.DomainConfig
import unnamed.FlutterChannelRegistry
import unnamed.FlutterEngineManager
import unnamed.CopyTradingSocket
import unnamed.FragmentMainBinding
import kotlinx.coroutines.Dispatchers
import unnamed.GlobalEventReceiver
import unnamed.ImageLoader
import unnamed.InAppPopupManager
import unnamed.TradingSocket
import unnamed.LevelRangeFormatter
import unnamed.LinkParser
import unnamed.LogCollector
import unnamed.LogUtil
import unnamed.LogoutHelper
import unnamed.MainView
import unnamed.MarginCallHelper
import unnamed.TopMessageManager
import unnamed.NavigationTarget
import unnamed.NewerGiftDialog
import unnamed.NotificationPermissionHelper
import unnamed.OrderLooperHolder
import unnamed.PromoTracker
import unnamed.SessionLogEntry
import unnamed.ShareMarketManager
import unnamed.ShumeiHelper
import unnamed.ShumeiParams
import unnamed.ThemeChannel
import unnamed.ThemeHelper
import unnamed.DateFormatter
import unnamed.ToastUtils
import unnamed.TradeGuard
import unnamed.TradeGuardObserver
import unnamed.TradePlanLoader
import unnamed.UrlConfig
import unnamed.UserInfoChannel
import unnamed.UserSession
import unnamed.dp2px
import unnamed.ifNull
import unnamed.toIntSafe
import com.google.android.gms.common.GoogleApiAvailability
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Generic over the presenter and model so subclasses can supply their own. As MainView, it
 * receives the presenter's callbacks (showUpdateFlow, onMaintenanceObj, onEarnSkip and others
 * below). Subclasses can replace the page lists and the promo behaviour through the open members.
 */
open class MainFragmentMain<P : MainPresenter, M : MainModel> :
    BaseFrameFragment<P, M>(), MainView {
    /**
     * Built once from the fragment's own layoutInflater. onCreateView returns this root, so every
     * view access in the class goes through this one instance.
     */
    val binding: FragmentMainBinding by lazy {
        FragmentMainBinding.inflate(
            layoutInflater
        )
    }
    /**
     * Shared with the host activity, so the index that switchTab stores here is visible to other
     * fragments of the same activity. initPages also hands it to the presenter.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Both are made by direct construction, not through a provider, so each instance of this
     * fragment holds its own pair.
     */
    val androidViewModel: MainAndroidViewModel by lazy { MainAndroidViewModel() }
    val offLineViewModel: OffLineViewModel by lazy { OffLineViewModel() }

    //首页
    private var homeIndex = 0

    //交易
    private var tradeIndex = 2

    //行情
    private var marketIndex = 1

    //发现
    private var discoverIndex = 3

    //个人
    private var profileIndex = 4

    //活动页
    private var promoIndex = -1

    /**
     * Each item must sit at the same index as its index field, because switchTab adds
     * fragmentListCurrent[position] when no page with that tag exists yet. Both lists are built as
     * soon as the fragment object is created, even though initPages copies only one of them.
     */
    open val fragmentList: ArrayList<Fragment> = arrayListOf(
        HomepageFragment(), MarketFragment(), OrderThemeFragment(),
        DiscoverFragment(), ProfileFragment()
    )

    //交易中心
    open val stFragmentList: ArrayList<Fragment> = arrayListOf(
        StHomepageFragment(), MarketFragment(), StOrderThemeFragment(),
        DiscoverFragment(), ProfileFragment()
    )
    /**
     * Filled once in initPages from getStFragments or getHomeFragments. Nothing else in this class
     * changes it. A position outside its size yields no page in switchTab.
     */
    private val fragmentListCurrent: ArrayList<Fragment> = ArrayList()

    /** The tabs' pages of a trading account; initPages shows these. */
    open fun getHomeFragments(): ArrayList<Fragment> = fragmentList

    /** The tabs' pages of a copy-trading account; initPages shows these. */
    open fun getStFragments(): ArrayList<Fragment> = stFragmentList
    /**
     * switchTab uses this to find the page it must hide, by its tag "fragment<currentIndex>".
     * onSaveInstanceState saves it and restorePosition reads it back.
     */
    private var currentIndex = 0 //正在显示的页面位置
    /**
     * Always updated together with currentIndex. showAdIfReady passes it as the location for
     * in-app popups.
     */
    private var selectedPosition = 0
    /**
     * The security-lock setting read from SpManager, refreshed in onResume and on "app_on_resume".
     * A value of 1 sends the user to the unlock screen on any resume while a lock order is
     * pending. A value of 2 does so only for the trade tab.
     */
    private var loginState = 0
    /**
     * One maintenance dialog is shared by onMaintenanceObj, onServerMigration, onIdleSourceStart
     * and handleMigrationClose. The weak reference lets it be collected once nothing else holds
     * it, after which a new one is built.
     */
    private var maintenanceDialogRef: WeakReference<FullScreenMaintenanceDialog>? = null
    /**
     * The three dialogs are built on first use with requireActivity(), so the first access must
     * happen while the fragment is attached.
     */
    val inviteDialog: NewerGiftDialog by lazy { NewerGiftDialog(requireActivity()) }
    val eventDialog: CenterMainEventDialog by lazy { CenterMainEventDialog.Builder(requireActivity()).build() }
    val updateDialog: FullScreenUpdateDialog by lazy { FullScreenUpdateDialog.Builder(requireActivity()).build() }
    /**
     * Runs on the main looper. It receives only the delayed message 60 posted on "app_on_pause".
     * onAfterInit, "app_on_resume" and onDestroy cancel it.
     */
    private val handler = MainHandler()
    /**
     * Guards the three account-error events so AccountErrorDialogActivity opens once. Only
     * "account_error_state_init" sets it back to false.
     */
    private var accountErrorShow = false
    /**
     * bindTradeGuard links these two. onTabSelected asks the guard before entering the trade tab,
     * and account switch and KYC-level events refresh it.
     */
    private val tradeGuardObserver: TradeGuardObserver by lazy { TradeGuardObserver(this) }
    private val tradeGuard: TradeGuard by lazy { TradeGuard(this) }
    private var currentFragment: Fragment? = null
    private var previousFragment: Fragment? = null
    /**
     * showAdIfReady needs both flags plus a login. Nothing in this class sets them back to false,
     * so after the first start and resume every later call can show a popup.
     */
    private var resumed = false
    private var started = false          // 来自 BaseFrameFragment 的 onStarted()

    /**
     * While true, showNewVersionGuide does nothing. The "gold_register_success" dialog sets it
     * when shown, and setInAppShown lets other code set it.
     */
    private var inAppShown = false

    /**
     * loginState is re-read on every resume because the security setting can change while the
     * screen is away. onResumeData and onTabSelected rely on it being current.
     */
    override fun onResume() {
        super.onResume()
        loginState = SpManager.getSecuritySetState(0)
        resumed = true
        showAdIfReady()
        // After the first resume the flag stays false for this presenter.
        if (presenter.firstInto) {
            presenter.firstInto = false
        }
    }

    /**
     * switchTab also calls this after every tab change, so showAdIfReady runs again with the new
     * selectedPosition.
     */
    override fun onStarted() {
        started = true
        showAdIfReady()
    }

    /**
     * Entry point of the popup chain after the version check. An updateFlag of -1 or 2 skips the
     * update dialog and goes straight to showPopupFlow. Any other flag shows the dialog, whose
     * cancel button continues the chain. For example, with updateFlag 0 the dialog shows, and
     * closing it leads to showPopupFlow.
     */
    override fun showUpdateFlow() {
        if (presenter.updateFlag == -1 || presenter.updateFlag == 2) {
            showPopupFlow()
            return
        }
        // A dialog that is already visible keeps its current actions, so its own cancel still
        // continues the chain.
        if (updateDialog.isShow()) return
        updateDialog.setUpdateInfo(presenter?.updateVersionName, presenter?.updateContent, presenter.updateFlag)
        updateDialog.setConfirmAction {
            // Evaluated when the button is tapped, so the current popWindowBean decides between
            // the website and the store.
            if (presenter.popWindowBean?.isID == "1") {
                openUrlInBrowser()
            } else {
                openAppStore()
            }
        }
        updateDialog.setCancelAction {
            showPopupFlow() // 更新弹窗关闭后进入链式检查
        }
        updateDialog.show()
    }

    /**
     * Steps of the chain for a logged-in user, in order: the real-account error (type 2), the demo
     * error code (type 1), then cookie consent for EEA countries. Any other user gets data
     * collection on and the gift popup. The two error branches and the consent-dialog branch end
     * the chain here, so no gift popup follows them. A logged-out user goes straight to the gift
     * popup.
     */
    open fun showPopupFlow() {
        if (!UserSession.isLoggedIn()) {
            showNewerGiftPopup()
            return
        }
        if (presenter.popWindowBean?.realAccount == true) {
            val bundle = Bundle()
            bundle.putInt("type_account_error", 2)
            openActivity(AccountErrorDialogActivity::class.java, bundle)
        } else if ("10100026" == (presenter.popWindowBean?.demoAccount?.demoCode)) {
            val bundle = Bundle()
            bundle.putInt("type_account_error", 1)
            openActivity(AccountErrorDialogActivity::class.java, bundle)
        } else if (presenter.isEEACountry) {
            if (presenter.firebaseDataDisplay) {
                // Collection stays off while the consent dialog is open. Only the accept button
                // turns it on and reports the choice through the presenter.
                setCookieSwitch(false)
                CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.important_notice))
                    .setContent(getString(R.string.by_selecting_accept_your_our_if_yoursetting))
                    .setEndText(getString(R.string.accept_cookies))
                    .setOnEndListener {
                        setCookieSwitch(true)
                        presenter.userCollectDataSwitch()
                    }
                    .setEndHighlight(true)
                    .setStartText(getString(R.string.manage_cookies))
                    .setOnStartListener {
                        // The session can end while the dialog is open, so login state is checked
                        // at tap time. Only a logged-in user reaches the security settings page.
                        if (!UserSession.isLoggedIn()) {
                            openActivity(LoginActivity::class.java)
                        } else {
                            openActivity(SecurityActivity::class.java, bundleOf("is_from" to "main"))
                        }
                    }
                    .build()
                    .showDialog()
            } else {
                // Without the dialog, the user's stored choice in presenter.currentSwitch is
                // applied.
                setCookieSwitch(presenter.currentSwitch)
                showNewerGiftPopup()
            }
        } else {
            // Outside EEA countries collection is always turned on.
            setCookieSwitch(true)
            showNewerGiftPopup()
        }
    }

    /**
     * The one place that turns crash-report data collection on or off. The cookie-consent logic
     * above drives it.
     */
    private fun setCookieSwitch(status: Boolean) {
        CrashReporter.setCollectionEnabled(status)
    }

    override fun onGuideShown(state: Boolean) {}

    /**
     * If no app can handle the view intent, the exception is caught and only printed, so the tap
     * has no visible effect.
     */
    fun openUrlInBrowser() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(UrlConfig.getOfficialWebsiteUrl())
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Non-Google channels always use the website. On the Google channel the store page is opened
     * only when Play services report 0, which is ConnectionResult.SUCCESS. Any failure, including
     * a missing store app, falls back to the website through the catch.
     */
    fun openAppStore() {
        try {
            if (!DomainConfig.isGoogleChannel()) {
                openUrlInBrowser()
            } else {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()) == 0) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("market://details?id=" + context?.packageName)
                    // Pins the intent to one package so no other handler of the details URI is
                    // chosen. If that package is absent, startActivity throws and the catch opens
                    // the website.
                    intent.setPackage("com.android.vending")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    openUrlInBrowser()
                }
            }
        } catch (e: Exception) {
            openUrlInBrowser()
        }
    }

    /**
     * All clean-up runs only while a token exists. The Flutter user-info sync at the end runs in
     * every case. Topic subscriptions are updated before UserSession.clear, so they see the
     * session as it was before logout.
     */
    fun loginOut(
        type: String = "", data: TokenErrorData? = null, toast: String? = null
    ) {
        DomainManager.syncDomainPrefs()
        if (UserSession.getToken().length > 0) {
            CrashReporter.clearUser()
            ShareMarketManager.getOrderList().clear()
            updateTopicSubscriptions()
            SpManager.setRedPointState(false)
            SpManager.clearUserCache()
            TradePlanLoader.clear()
            EventBus.getDefault().post("point_remind_msg_hide")
            SpManager.setSearchHistoryKey("")
            ShareMarketManager.getTempList().clear()

            // Both sockets are reset whatever the account kind, before the branch below.
            CopyTradingSocket.getInstance().reset()
            TradingSocket.getInstance().reset()
            // A copy-trading account restarts the whole task through doRelaunch. The new
            // instance's onResumeData then opens login from the extras. A trading account stays in
            // this activity and opens LoginActivity directly.
            if (UserSession.isStAccount()) {
                UserSession.clear()
                CrashReporter.clearUser()
                SpManager.clearData()
                ShareMarketManager.getOrderList().clear()
                ShareMarketManager.getStrategies().clear()
                resetOnLogout()
                EventBus.getDefault().post("after_logout_reset")
                doRelaunch(type, data)
            } else {
                UserSession.clear()
                CrashReporter.clearUser()
                resetOnLogout()
                SpManager.clearData()
                EventBus.getDefault().post("after_logout_reset")
                (activity as BaseActivity).hideLoading()
                val bundle = Bundle()
                // type is used as a bundle key, not as a value. doRelaunch instead passes it in
                // "type", and onResumeData turns it into a true boolean key.
                bundle.putString(type, "")
                if (data != null) {
                    bundle.putSerializable("data_token_error", data)
                }
                if (toast != null) {
                    bundle.putString("toast_content", toast)
                }
                openActivity(LoginActivity::class.java, bundle)
            }
        }
        // Runs even when no token existed, so the Flutter side always gets the current user state.
        initUserInfoChannel()
    }

    /**
     * Returns shared state and the UI to a logged-out baseline. It shows the home tab, resets
     * sockets and account state, and asks the presenter again for promo, maintenance and
     * user-action data. loginOut calls it after UserSession.clear, so isStAccount here reads the
     * cleared session.
     */
    fun resetOnLogout() {
        if (!UserSession.isStAccount()) {
            presenter.isShowSt()
        }
        LevelRangeFormatter.clear()
        SpManager.setUserActionChanges("")
        SpManager.clearUserCache()
        DomainConfig.clear()
        switchTab(homeIndex)
        TradingSocket.getInstance().reset()
        AccountState.reInit()
        ConfigAndUnlockActivity.resetSettings()
        presenter.promoTab()
        // The side gift image belonged to the previous user, so it is hidden until new popup data
        // arrives.
        this.binding.ivPageEvent.visibility = View.GONE
        presenter.checkMaintain(13, true)
        presenter.userActionHasChanges()
        SpManager.clearUserCache()
        SpManager.clearAll()
        AnalyticsTracker.logout()
        CrashReporter.logEvent("logout", "page")
    }

    /**
     * Requires a login. If the product list is still empty, the symbol is kept on the presenter
     * and replayed by the "data_success_goods" event. Otherwise openDeepSymbol runs at once.
     */
    fun handleDeepSymbol(deepSymbolName: String) {
        if (!UserSession.isLoggedIn()) {
            openActivity(LoginActivity::class.java)
            return
        }
        if (ShareMarketManager.getProductList().size == 0) {
            presenter.deepSymbolName = deepSymbolName
            return
        }
        openDeepSymbol(deepSymbolName)
    }

    /**
     * Counterpart of registerTopicBus. onDestroy calls it.
     */
    fun unregisterTopicBus() {
        EventBus.getDefault().unregister(GlobalEventReceiver.getInstance())
    }

    /**
     * Does nothing, apart from a log, until the Flutter engine exists. A missing channel entry, or
     * one of another type, gives null through the safe cast, so no sync happens.
     */
    fun initFlutterTheme() {
        //1.引擎是null
        if (!FlutterEngineManager.isInitialized()) {
            LogUtil.e("zt flutter 引擎是null 通道返回null")
            return
        }
        //2.引擎不是null
        val methodHandler =
            FlutterChannelRegistry.getChannels()["app_get_theme_method"] as? ThemeChannel
        methodHandler?.syncTheme()
    }

    /**
     * The two Flutter syncs need the engine. Registering the global receiver does not, and it is
     * guarded against double registration.
     */
    fun initFlutterChannels() {
        if (FlutterEngineManager.isInitialized()) {
            initFlutterTheme()
            initUserInfoChannel()
        }
        registerTopicBus()
    }

    /**
     * Acts on presenter.appLinkType as set by handleAppLink. Types 3, 4 and 7 need a login, and
     * type 7 sends a logged-out user to sign-up rather than login. Types 5 and 6 post sticky
     * events that onStickyEvent turns into a switch to the discover tab. For example, a link
     * carrying "code-AB12" sets type 7, so a logged-out user lands on SignUpActivity. Unknown
     * values do nothing.
     */
    private fun handlePendingAppLink() {
        when (presenter.appLinkType) {
            1 -> handleLinkSkip(EnumLinkSkipState.OPEN_APP)
            2 -> handleLinkSkip(EnumLinkSkipState.GOLDEN)
            3 -> {
                if (!UserSession.isLoggedIn()) {
                    openActivity(
                        LoginActivity::class.java
                    )
                    return
                }
                val bundle2 = Bundle()
                bundle2.putString("title", "")
                bundle2.putString("url", SpManager.getUrlH5(""))
                bundle2.putInt("tradeType", 3)
                openActivity(HtmlActivity::class.java, bundle2)
            }

            4 -> {
                if (!UserSession.isLoggedIn()) {
                    openActivity(
                        LoginActivity::class.java
                    )
                    return
                }
                // When the supervise value is "1" the presenter's query decides what follows, and
                // the coupon page is not opened here.
                if (SpManager.getSuperviseNum("") == "1") {
                    presenter.queryUserIsProclient()
                    return
                }
                openActivity(CouponManagerActivity::class.java)
                return
            }

            5 -> EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_community"))
            6 -> EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_live"))
            7 -> {
                if (!UserSession.isLoggedIn()) {
                    openActivity(
                        SignUpActivity::class.java
                    )
                    return
                }
                switchTab(homeIndex)
            }
            // Uses the signal-source id stored by handleAppLink from "spid-".
            8 -> NavigationTarget.handlePushJump(
                requireActivity(), "113", PushParam().apply {
                    id = SpManager.getIdSignalSource("")
                }
            )
            else -> {}
        }
    }

    /**
     * Chooses one branch by the link's prefix; the first match wins and the rest are skipped. A
     * null link prints as "null", matches no prefix and reaches the final null check, so nothing
     * happens. Values are read from the query parameters "deep_link_value" and "deep_link_sub1",
     * and most items are stored in SpManager for later registration or account opening.
     */
    fun handleAppLink(appLinkData: Uri?) {
        LogUtil.d("initAppsFlyer", "[appFlyerLinks] intent.data: $appLinkData")
        if (appLinkData.toString().startsWith("https://brand.onelink.example/")) {
            LogUtil.d("initAppsFlyer", "[appFlyerLinks] BrandThirdParty.DEEPLINK_APP_ONE_LINK_ME")
            //appLinks广告地址参数
            if (appLinkData != null) {
                // Items are split on "|", and each known prefix is cut off by its length: "code-"
                // 5, "mt4id-" 6, "platform-" 9. For example, "code-AB12|platform-x" stores invite
                // code "AB12", opening type "x" and sets appLinkType 7. The fix-code branch drops
                // 8 characters from items that LinkParser.isFixCode accepts.
                val deepLinkValue = appLinkData.getQueryParameter("deep_link_value")
                if (deepLinkValue != null) {
                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] deep_link_value: $deepLinkValue")
                    if (deepLinkValue.length > 0) {
                        val pid = appLinkData.getQueryParameter("pid")
                        // With this pid, the whole value goes to the presenter's strategy-offer
                        // parsing and the items are not split.
                        if ("CopyTrading_Offer" == pid) {
                            LogUtil.d("initAppsFlyer", "[appFlyerLinks] 匹配 pid=CopyTrading_Offer逻辑")
                            presenter?.strategyOfferParseCodeApi(
                                deepLinkValue
                            )
                        } else {
                            // Computed once from the whole value, before the loop. When true, each
                            // fix-code item clears the stored invite code, including one stored by
                            // an earlier "code-" item in the same link.
                            val isStorageExcluded = LinkParser.shouldClearInviteCode(deepLinkValue)
                            val deepLinkValueArray = deepLinkValue.split("|")
                            for (deepLinkValueItem in deepLinkValueArray) {
                                if (deepLinkValueItem.length > 0) {
                                    if (deepLinkValueItem.startsWith("code-")) {
                                        presenter.appLinkType = 7
                                        SpManager.setInviteCodeRegister(
                                            deepLinkValueItem.drop(5)
                                        )
                                    } else if (deepLinkValueItem.startsWith("mt4id-")) {
                                        presenter.appLinkType = 7
                                        SpManager.setInviteCodeRegister(
                                            deepLinkValueItem.drop(6)
                                        )
                                    } else if (deepLinkValueItem.startsWith("platform-")) {
                                        presenter.appLinkType = 7
                                        SpManager.setRecommendOpeningType(
                                            deepLinkValueItem.drop(9)
                                        )
                                    } else if (LinkParser.isFixCode(deepLinkValueItem)) {
                                        presenter.appLinkType = 7
                                        SpManager.setFixCode(
                                            deepLinkValueItem.drop(8),
                                            System.currentTimeMillis()
                                        )
                                        if (isStorageExcluded) {
                                            //直接去掉当前注册页code
                                            SpManager.setInviteCodeRegister("")
                                        }
                                    }
                                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] param: $deepLinkValueItem")
                                }
                            }
                        }
                    }
                }
            }
            if (appLinkData != null) {
                //针对信号源的一个特殊需求跳转
                val deepLinkSub1 = appLinkData.getQueryParameter("deep_link_sub1")
                if (deepLinkSub1 != null) {
                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] deep_link_sub1: $deepLinkSub1")
                    //已经登陆的才需要记录
                    if (UserSession.isLoggedIn() && deepLinkSub1.contains("spid-")) {
                        presenter.appLinkType = 8
                        SpManager.setIdSignalSource(
                            deepLinkSub1.drop(5)
                        )
                    }
                }
            }
            // Runs after both parameters are read, so type 8 from sub1 replaces a type 7 set by
            // the items.
            handlePendingAppLink()
        } else if (appLinkData.toString().startsWith("https://brand.onelink.example/")) {
            LogUtil.d("initAppsFlyer", "[appFlyerLinks] BrandThirdParty.DEEPLINK_FX_APP_ONE_LINK_ME")
            if (appLinkData != null) {
                val deepLinkValue = appLinkData.getQueryParameter("deep_link_value")
                if (deepLinkValue != null) {
                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] deep_link_value: $deepLinkValue")
                    // The test is case-insensitive and matches anywhere, but drop(6) always
                    // removes the first six characters, so "trade_EURUSD" gives "EURUSD".
                    if (deepLinkValue.lowercase().contains("trade_")) {
                        // trade_ [交易品种]
                        handleDeepSymbol(deepLinkValue.drop(6))
                    }
                }
            }
        } else if (appLinkData.toString().startsWith("https://brand.onelink.example/")) {
            LogUtil.d("initAppsFlyer", "[appFlyerLinks] BrandThirdParty.DEEPLINK_APPSFLYER_NEW")
            //appLinks广告地址参数
            if (appLinkData != null) {
                val deepLinkValue = appLinkData.getQueryParameter("deep_link_value")
                if (deepLinkValue != null) {
                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] deep_link_value: $deepLinkValue")
                    // Items are handled in order, and a return in the deposit, redeem-coupon or
                    // coupon cases stops the remaining items. The "redirect-" prefix is matched
                    // ignoring case, but the value after it is compared case-sensitively.
                    val deepLinkValueArray = deepLinkValue.split("|")
                    for (deepLinkValueItem in deepLinkValueArray) {
                        if (deepLinkValueItem.length > 0) {
                            if (LinkParser.isFixCode(deepLinkValueItem)) {
                                SpManager.setFixCode(
                                    deepLinkValueItem.drop(8),
                                    System.currentTimeMillis()
                                )
                            } else if (deepLinkValueItem.startsWith("redirect-", true)) {
                                val redirectValue = deepLinkValueItem.drop(9)
                                if (redirectValue == "login") {
                                    if (!UserSession.isLoggedIn()) {
                                        openActivity(
                                            LoginActivity::class.java
                                        )
                                    }
                                } else if (redirectValue == "home") {
                                    switchTab(homeIndex)
                                } else if (redirectValue == "discover") {
                                    switchTab(discoverIndex)
                                } else if (redirectValue == "promo") {
                                    showPromoTab()
                                } else if (redirectValue == "deposit") {
                                    // Demo accounts get a toast. Both early returns leave
                                    // handleAppLink entirely.
                                    if (!UserSession.isLoggedIn()) {
                                        openActivity(LoginActivity::class.java)
                                        return
                                    } else {
                                        if (UserSession.isDemo()) {
                                            ToastUtils.showToast(
                                                getString(R.string.this_function_is_accounts)
                                            )
                                            return
                                        }
                                        NewHtmlActivity.startPage(requireActivity(), UrlConfig.getDepositUrl())
                                    }
                                } else if (redirectValue == "discover_copytrade") {
                                    // The copy-trade section opens only for wallet-eligible users
                                    // who are not on a copy-trading account; everyone else is sent
                                    // to the home tab.
                                    if (!SpManager.isEligibleForWallet() || UserSession.isStAccount()) {
                                        switchTab(homeIndex)
                                    } else {
                                        EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_copy_trade"))
                                    }
                                } else if (redirectValue == "discover_24/7") {
                                    EventBus.getDefault().postSticky(
                                        StickyEvent("main_show_signals_item_four_seven")
                                    )
                                } else if (redirectValue == "discover_analysis") {
                                    EventBus.getDefault().postSticky(
                                        StickyEvent("main_show_signals_item_analyses")
                                    )
                                } else if (redirectValue == "livestream") {
                                    SpManager.getLivestream("firebase")
                                    EventBus.getDefault().postSticky(
                                        StickyEvent("main_show_signals_item_live")
                                    )
                                } else if (redirectValue.startsWith("kline_")) {
                                    // An unknown symbol shows a toast chosen by account kind and
                                    // moves on to the next item, unlike the returns above.
                                    val symbol = redirectValue.drop(6)
                                    var listSymbol: ShareProductData? = null
                                    for (`object` in ShareMarketManager.getProductList()) {
                                        if (`object`.symbol == symbol) {
                                            listSymbol = `object`
                                            break
                                        }
                                    }
                                    if (listSymbol == null) {
                                        if (UserSession.isLive() || UserSession.isStAccount()) {
                                            ToastUtils.showToast(getString(R.string.this_product_is_not_available_for_your_account_type))
                                        } else {
                                            ToastUtils.showToast(getString(R.string.this_product_is_only_available_for_live_accounts))
                                        }
                                        continue
                                    }
                                    openActivity(
                                        KLineActivity::class.java,
                                        bundleOf("param_product_name" to listSymbol.symbol)
                                    )
                                } else if (redirectValue == "redeemcoupon") {
                                    // The full link is passed as "AppRedirect:" plus the link.
                                    // After login it comes back through
                                    // "main_show_need_login_url", where the 12-character prefix is
                                    // dropped and handleAppLink runs again.
                                    if (!UserSession.isLoggedIn()) {
                                        openActivity(
                                            LoginActivity::class.java,
                                            bundleOf("param_need_login_url" to "AppRedirect:" + appLinkData)
                                        )
                                        return
                                    }
                                    if (SpManager.getSuperviseNum("") == "1") {
                                        // Passes true, unlike the plain coupon case below, which
                                        // calls the same query without an argument.
                                        presenter.queryUserIsProclient(true)
                                    } else {
                                        showInputDialog()
                                    }
                                } else if (redirectValue == "coupon") {
                                    if (!UserSession.isLoggedIn()) {
                                        openActivity(
                                            LoginActivity::class.java
                                        )
                                        return
                                    }
                                    if (SpManager.getSuperviseNum("") == "1") {
                                        presenter.queryUserIsProclient()
                                    } else {
                                        openActivity(CouponManagerActivity::class.java)
                                        return
                                    }
                                } else if (redirectValue == "open_live") {
                                    //redirect-open_live
                                    handleLinkSkip(EnumLinkSkipState.OPEN_APP)
                                } else if (redirectValue == "economic_calendar") {
                                    //首页经济日历
                                    EventBus.getDefault().postSticky(
                                        StickyEvent("main_show_signals_item_calendar")
                                    )
                                } else if (redirectValue == "promobonus50" || redirectValue == "promobonus20" || redirectValue == "guide_normal" || redirectValue == "guide_asic") {
                                    // These four values open NewHtmlActivity with an empty URL.
                                    NewHtmlActivity.startPage(requireActivity(), "")
                                } else if ((redirectValue.startsWith("https") || redirectValue.startsWith("http")) &&
                                    // Only a page of the app's own H5 domain (default or current) is opened
                                    Uri.parse(redirectValue).host in listOf(DomainConfig.getH5Url(), DomainConfig.getCurrentH5Url()).map { Uri.parse(it).host }
                                ) {
                                    // Host equality is exact, so a subdomain of the H5 host does
                                    // not match. A logged-out user is sent to login with the URL
                                    // kept for later.
                                    if (UserSession.isLoggedIn()) {
                                        NewHtmlActivity.startPage(
                                            requireActivity(), redirectValue
                                        )
                                    } else {
                                        openActivity(
                                            LoginActivity::class.java,
                                            bundleOf("param_need_login_url" to redirectValue)
                                        )
                                    }
                                } else if (deepLinkValueItem.lowercase().startsWith("redirect-trade_")) {
                                    // redirect-trade_ [交易品种]
                                    handleDeepSymbol(deepLinkValueItem.drop(15))
                                }
                            }
                        }
                    }
                }
            }
        } else if (appLinkData.toString().startsWith("https://brand.onelink.example/")) {
            LogUtil.d("initAppsFlyer", "[appFlyerLinks] BrandThirdParty.DEEPLINK_VFX_APP_ONE_LINK_ME")
            //appLinks广告地址参数
            if (appLinkData != null) {
                val deepLinkValue = appLinkData.getQueryParameter("deep_link_value")
                if (deepLinkValue != null) {
                    LogUtil.d("initAppsFlyer", "[appFlyerLinks] deep_link_value: $deepLinkValue")
                    if (deepLinkValue.length > 0) {
                        // Parses items in the same way as the first branch but sets no appLinkType
                        // and triggers no pending action.
                        val isStorageExcluded = LinkParser.shouldClearInviteCode(deepLinkValue)
                        val deepLinkValueArray = deepLinkValue.split("|")
                        for (deepLinkValueItem in deepLinkValueArray) {
                            if (deepLinkValueItem.length > 0) {
                                if (deepLinkValueItem.startsWith("code-")) {
                                    SpManager.setInviteCodeRegister(
                                        deepLinkValueItem.drop(5)
                                    )
                                } else if (deepLinkValueItem.startsWith("mt4id-")) {
                                    SpManager.setInviteCodeRegister(
                                        deepLinkValueItem.drop(6)
                                    )
                                } else if (deepLinkValueItem.startsWith("platform-")) {
                                    SpManager.setRecommendOpeningType(
                                        deepLinkValueItem.drop(9)
                                    )
                                } else if (LinkParser.isFixCode(deepLinkValueItem)) {
                                    SpManager.setFixCode(
                                        deepLinkValueItem.drop(8),
                                        System.currentTimeMillis()
                                    )
                                    if (isStorageExcluded) {
                                        //直接去掉当前注册页code
                                        SpManager.setInviteCodeRegister("")
                                    }
                                }
                                LogUtil.d("initAppsFlyer", "[appFlyerLinks] param: $deepLinkValueItem")
                            }
                        }
                    }
                }
            }
        } else if (appLinkData != null) {
            // Fallback for any other non-null link. An "rs-" anywhere, in any case, stores the
            // value minus its first three characters.
            val deepLinkValue = appLinkData.getQueryParameter("deep_link_value")
            if (deepLinkValue != null && deepLinkValue.lowercase().contains("rs-")) {
                SpManager.setResourceCodeRegister(deepLinkValue.drop(3))
            }
        }
    }

    /**
     * Needs a login. GOLDEN on a live account goes straight to the deposit page, and
     * wallet-eligible users go to account opening. Everyone else has the account state queried
     * with this type, and onEarnSkip below branches on the same EnumLinkSkipState values.
     */
    fun handleLinkSkip(type: EnumLinkSkipState) {
        if (!UserSession.isLoggedIn()) {
            openActivity(LoginActivity::class.java)
            return
        }
        if (type == EnumLinkSkipState.GOLDEN && UserSession.isLive()) {
            //跳到带参数的h5
            NewHtmlActivity.startPage(requireActivity(), UrlConfig.getDepositUrl())
            return
        }
        if (SpManager.isEligibleForWallet()) {
            NavigationTarget.openAccountOpen(requireActivity())
            return
        }
        presenter.queryMT4AccountState(type)
    }

    /**
     * The side image always loads, with an empty URL when no gift data exists. Three cases follow.
     * showBottom "1" shows a popup above the tab bar. showSide "1" on position 0 shows the side
     * icon and moves to the guide. Anything else hides the icon and moves to the event popup.
     */
    fun showNewerGiftPopup() {
        val newerGiftActivityV2 = presenter.popWindowBean?.newerGiftActivityV2
        ImageLoader.loadImage(
            context,
            newerGiftActivityV2?.sidePicUrl ?: "",
            binding.ivPageEvent
        )
        if ("1" == newerGiftActivityV2?.showBottom) {
            inviteDialog.setData(
                newerGiftActivityV2,
                requireActivity()
            )
            // A negative y offset of 80dp lifts the popup above its anchor view, the top edge of
            // the tab bar.
            inviteDialog.showAsDropDown(
                binding.viewTabTop, 0, -80.dp2px().toInt(), Gravity.TOP
            )
            inviteDialog.setOnPopClickListener {
                openActivity(MainNewComerEventActivity::class.java)
            }
        } else if ("1" == newerGiftActivityV2?.showSide && currentIndex == 0) {
            binding.ivPageEvent.visibility = View.VISIBLE
            showNewVersionGuide()
        } else {
            binding.ivPageEvent.visibility = View.GONE
            showEventPopup()
        }
        //新手礼包弹窗关闭后继续展示活动弹窗
        inviteDialog.setOnDismissListener {
            // Launched in lifecycleScope, so it is cancelled if the fragment's lifecycle ends
            // first.
            lifecycleScope.launch {
                showEventPopup()
            }
        }
    }

    /**
     * Push extras win over a link. With push data and "fcm_type" it jumps and counts the click.
     * With push data alone it only counts the click. Only without push data is the intent's URI
     * handed to handleAppLink. So an intent that carries both push data and a URI never handles
     * the URI.
     */
    fun handlePushIntent(intent: Intent?) {
        //推送消息参数
        val hasFcmData = intent?.extras?.containsKey("fcm_data_p") == true
        var notificationMarketingPushData: PushParam? = null
        // The click is reported to the server as soon as push data exists, before the landing page
        // is chosen.
        if (hasFcmData) {
            notificationMarketingPushData = intent?.extras?.getParcelable("fcm_data_p")

            //推送从界面点击 服务端数据上报
            presenter.sensorsPushClick(notificationMarketingPushData)
        }
        //推送消息落地页参数
        if (intent != null && intent.extras?.containsKey("fcm_type") == true && hasFcmData) {
            val fcmType = intent.extras?.getString("fcm_type", "") ?: ""
            // Type "118" shows the home tab and posts a plain string event with the product
            // appended. Every other type goes to NavigationTarget's push jump.
            if (fcmType == "118") {
                switchTab(homeIndex)
                EventBus.getDefault().post(
                    "firebase_jump_tread_group_name" + notificationMarketingPushData?.product.ifNull()
                )
            } else {
                NavigationTarget.handlePushJump(
                    requireActivity(), fcmType, notificationMarketingPushData
                )
            }
            //推送点击上报提交
            presenter.notificationMarketingClickCntUpdate(
                notificationMarketingPushData
            )
            return
        }
        if (intent != null && intent.extras?.containsKey("fcm_type") == false && hasFcmData) {
            //推送点击上报提交
            presenter.notificationMarketingClickCntUpdate(
                notificationMarketingPushData
            )
            return
        }
        if (intent?.data != null) {
            //处理appLinks跳转的参数
            handleAppLink(intent.data)
        }
    }

    /**
     * Ignored while the first-install flag reads true. Otherwise the login state is stored as the
     * promo reminder flag.
     */
    override fun onLoginStateChanged(state: Boolean) {
        if (SpManager.getInstallApkFirst(true)) return
        SpManager.setPointRemindPromoShow(state)
    }

    /**
     * Posted to the container so it runs on the UI thread after pending work. It dismisses the
     * maintenance dialog only if the weak reference still holds one that is showing.
     */
    fun handleMigrationClose() {
        if (requireActivity().isFinishing) return
        binding.mainContainer.post {
            val dialog = maintenanceDialogRef?.get()
            if (dialog != null && dialog.isShow()) {
                dialog.dismiss()
            }
        }
    }

    fun requestOfflineData(source: String) {
        offLineViewModel.getOffLineConfig(source)
    }

    /**
     * The default true uses the "source_foreground" tag. "switch_account" passes false to get
     * "source_switch_account".
     */
    fun requestForegroundOfflineData(needCheckTime: Boolean = true) {
        lifecycleScope.launch {
            requestOfflineData(if (needCheckTime) "source_foreground" else "source_switch_account")
        }
    }

    private fun reportMarginCallClick() {
        AnalyticsTracker.logEvent("TradePage_MarginCallToast_Click")
    }

    /**
     * Closes only the gift and event popups. The update and maintenance dialogs are left as they
     * are.
     */
    fun dismissDialogs() {
        inviteDialog.dismiss()
        eventDialog.dismiss()
    }

    /**
     * Unregisters both EventBus subscribers and drops pending handler messages so the one-minute
     * background message cannot fire afterwards. Touching eventDialog here builds it if it was
     * never used.
     */
    override fun onDestroy() {
        super.onDestroy()
        DomainConfig.clear()
        eventDialog.dismiss()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterTopicBus()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Stores the index in the shared view model, then shows the page for position and hides the
     * previous one. Pages are found again by the tag "fragment<position>", so each page is added
     * only once. For example, from 0, switchTab(2) adds fragmentListCurrent[2] as "fragment2" and
     * hides "fragment0". A later switchTab(0) finds "fragment0", shows it and hides "fragment2".
     * Returns the page, or null for a position outside the list.
     */
    open fun switchTab(position: Int): Fragment? {
        mainViewModel.setShowFragmentIndex(position)
        // ① 根据实时条件决定 pageEventIcon 显隐
        val showPromo = position == 0 &&
                presenter.popWindowBean?.newerGiftActivityV2?.showSide == "1" &&
                (!presenter.isEEACountry || !presenter.firebaseDataDisplay)
        binding.ivPageEvent.visibility = if (showPromo) View.VISIBLE else View.GONE

        // ② 切换 tab 时立即隐藏新手礼包弹窗
        if (position != homeIndex && inviteDialog.isShowing) {
            inviteDialog.dismiss()
        }

        val fm: FragmentManager = childFragmentManager
        val transaction = fm.beginTransaction()
        currentFragment = fm.findFragmentByTag("fragment$position")
        previousFragment = fm.findFragmentByTag("fragment$currentIndex")

        // Only a real change of tab hides the previous page. A page already added is shown again
        // rather than re-added.
        if (position != currentIndex) {
            //1.之前显示的隐藏
            if (previousFragment != null) {
                transaction.hide(previousFragment!!)
            }
            //2.判断当前要显示的fragment是否添加过
            if (currentFragment == null) {  //没有添加过
                currentFragment =
                    if (position >= 0 && position < fragmentListCurrent.size) fragmentListCurrent[position] else null
                if (currentFragment != null && !currentFragment!!.isAdded)
                    transaction.remove(currentFragment!!)
                        .add(R.id.containerFrameLayout, currentFragment!!, "fragment$position")
            } else {
                if (currentFragment!!.isAdded) {
                    transaction.show(currentFragment!!)
                }
            }
        }
        // First call at start-up: currentIndex already equals the position and no tagged page
        // exists yet. This is how initPages puts the home page in place.
        if (position == currentIndex && currentFragment == null) {
            currentFragment =
                if (position >= 0 && position < fragmentListCurrent.size) fragmentListCurrent[position] else null
            if (currentFragment != null && !currentFragment!!.isAdded)
                transaction.remove(currentFragment!!)
                    .add(R.id.containerFrameLayout, currentFragment!!, "fragment$position")
        }
        // Allowing state loss lets a switch fired by an event after the state is saved go through
        // without throwing, but that change may be missing after a restore.
        transaction.commitAllowingStateLoss()
        currentIndex = position
        selectedPosition = position
        // Marks the fragment started and retries the in-app popup for the new position.
        onStarted()
        // Keeps the tab bar in step when the switch comes from code rather than a tap.
        binding.mainTabLayout.selectTab(position)
        return currentFragment
    }

    /**
     * 备份选项卡
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under "last_position", which restorePosition reads back.
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", currentIndex)
    }

    /**
     * 恢复选项卡
     */
    private fun restorePosition(savedInstanceState: Bundle) {
        // currentIndex is set before the call, so switchTab takes its same-position path. It adds
        // a page only if no tagged page exists, and the FragmentManager restores the earlier pages
        // with their tags.
        if (view == null) {
            return
        }
        currentIndex = savedInstanceState.getInt("last_position")
        //切换页面
        switchTab(currentIndex)
        binding.mainTabLayout.selectTab(binding.mainTabLayout.select)
    }

    /**
     * Same guard as initFlutterTheme. Without the engine the call only logs, and logout and
     * account switch then send no user info to Flutter.
     */
    fun initUserInfoChannel() {
        //1.引擎是null
        if (!FlutterEngineManager.isInitialized()) {
            LogUtil.e("zt flutter 引擎是null 通道返回null")
            return
        }
        //2.引擎不是null
        val methodHandler =
            FlutterChannelRegistry.getChannels()["app_userInfo_method"] as? UserInfoChannel
        methodHandler?.syncUserInfo()
    }

    /**
     * A logged-in user ends up on exactly one topic, "ibuser" or "commonuser", and the other is
     * dropped. A logged-out user is removed from both. The results are ignored through empty
     * listeners.
     */
    fun updateTopicSubscriptions() {
        // Without a Firebase app (no Firebase set-up in this build) there is no push to subscribe to.
        if (FirebaseApp.getApps(requireContext()).isEmpty()) return
        if (UserSession.isLoggedIn()) {
            if (UserSession.isIb()) {
                Firebase.messaging.unsubscribeFromTopic("commonuser")
                Firebase.messaging.subscribeToTopic("ibuser")
                    .addOnCompleteListener { }
            } else {
                Firebase.messaging.unsubscribeFromTopic("ibuser")
                Firebase.messaging.subscribeToTopic("commonuser")
                    .addOnCompleteListener { }
            }
        } else {
            Firebase.messaging.unsubscribeFromTopic("ibuser")
            Firebase.messaging.unsubscribeFromTopic("commonuser")
        }
    }

    /**
     * Runs only when the remote feature flag is on. The device id from the callback is stored for
     * later use.
     */
    private fun initAntiFraud() {
        if (AppConfig.isFeatureEnabled("android_shumei_antifraud_enabled")) {
            val params = ShumeiParams("Sample_Broker")
            ShumeiHelper.init(
                requireContext(), params
            ) { deviceId: String? ->
                SpManager.setSmAntiFraudDeviceId(
                    deviceId.ifNull()
                )
            }
        }
    }

    /**
     * Order matters here. Session clean-up and the lock flag come first, then the Flutter channels
     * and traces. The presenter gets the view model before the page list is chosen and the push
     * intent runs. The home tab is added last, then the trade guard is bound.
     */
    private fun initPages(savedInstanceState: Bundle?) {
        if (!UserSession.isLoggedIn()) {
            UserSession.clear()
            CrashReporter.clearUser()
        } else {
            CrashReporter.refresh()
        }
        loginState = SpManager.getSecuritySetState(0)
        // With a security lock set, a lock order is stored so onResumeData opens the unlock
        // screen. The internationalization switch is set by "change_of_language" just before the
        // activity finishes. It is read and cleared once here, so the restart after a language
        // change skips the lock.
        if (loginState != 0) {
            if (!SpManager.getInternationalizationSwitch(false)) {
                SpManager.setAppLockOrder(true)
            }
        }
        if (SpManager.getInternationalizationSwitch(false)) {
            SpManager.setInternationalizationSwitch(false)
        }
        initFlutterChannels()

        // The start trace runs only when tracing is on and the launch is not an external intent.
        if (!PerfTraceUtil.isPerfDisabled() && !PerfTraceUtil.isExternalLaunchIntent(requireActivity().intent)) {
            PerfTraceUtil.startTrace(
                PerfTraceUtil.StartTrace.Perf_v6_Start_StartMain_MainCreate,
                requireActivity().intent
            )
        }
        // Ends the create phase and ties the next phase to the first drawn frame of the decor
        // view.
        val trace = PerfTraceUtil.StartTrace.Perf_v6_Start_MainCreate_MainFirst
        PerfTraceUtil.stopTrace(trace)

        LinkParser.init()

        if (!PerfTraceUtil.isPerfDisabled() && !PerfTraceUtil.isExternalLaunchIntent(requireActivity().intent)) {
            PerfTraceUtil.addFirstFrameTrace(
                requireActivity().window.decorView,
                trace,
                PerfTraceUtil.StartTrace.Perf_v6_Start_MainFirst_TradeFirst
            )
        }
        // Set before handlePushIntent and switchTab, both of which call into the presenter.
        presenter.viewModel = mainViewModel
        // 推送初始化
        CrashReporter.init()
        AppStartupInitializer.init()
        // The page set is chosen once here. Only a copy-trading account with a login gets the
        // copy-trading pages.
        if (UserSession.isStAccount() && UserSession.isLoggedIn()) {
            fragmentListCurrent.addAll(getStFragments())
        } else {
            fragmentListCurrent.addAll(getHomeFragments())
        }

        // Links and pushes are handled before the first switch. If a link already switched to
        // discover, currentIndex is 3 and the home switch below is skipped. A push of type "118"
        // leaves currentIndex at 0, so the home switch runs again.
        handlePushIntent(requireActivity().intent)
        // With saved state, onViewStateRestored restores the tab instead.
        if (savedInstanceState == null && currentIndex == 0) {
            switchTab(homeIndex)
        }
        bindTradeGuard()
    }

    /**
     * The observer is attached before the first refresh.
     */
    private fun bindTradeGuard() {
        tradeGuardObserver.observe(tradeGuard)
        tradeGuard.refresh()
    }

    /**
     * The inflater and container are not used. The lazily built binding supplies the view, so it
     * is not attached to the container here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initPages(savedInstanceState)
        // Registering below delivers any stored sticky events at once. Executing the transactions
        // first means a sticky tab switch finds the home page already added and can hide it.
        childFragmentManager.executePendingTransactions() // the home page is in place, so a sticky tab switch hides it
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The base class's view set-up runs only after the pages exist and events are registered.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initListener() {
        // With a direct jump, jumpType "1" opens tcLink and any other jumpType opens jumpUrl, both
        // in HtmlActivity. Without a direct jump the newcomer page opens.
        binding.ivPageEvent.setOnClickListener {
            val newerGiftActivityV2 = presenter.popWindowBean?.newerGiftActivityV2
            if (newerGiftActivityV2 != null && "1" == newerGiftActivityV2.isDirectJump) {
                val url = if ("1" == newerGiftActivityV2.jumpType) {
                    newerGiftActivityV2.tcLink ?: ""
                } else {
                    newerGiftActivityV2.jumpUrl ?: ""
                }
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", "")
                bundle.putInt("tradeType", 3)
                openActivity(HtmlActivity::class.java, bundle)
            } else {
                openActivity(MainNewComerEventActivity::class.java)
            }
        }
        binding.mainTabLayout.setTabClickListener { position ->
            onTabSelected(position)
        }
    }

    /**
     * A pending lock with loginState 1 opens the unlock screen and skips all other resume work.
     * The "success" event reruns this method once unlocked. Otherwise it restarts order polling,
     * checks maintenance and acts on the intent extras that doRelaunch and the login flow leave on
     * the host intent.
     */
    override fun onResumeData() {
        super.onResumeData()
        if (loginState == 1 && SpManager.getAppLockOrder(false)) {
            NavigationTarget.openUnlock(requireActivity())
        } else {
            OrderLooperHolder.getInstance().looperOrder()
            // 进入页面 APP系统-系统维护 通用页
            presenter.checkMaintain(13, true)
            val intent = requireActivity().intent
            if (intent != null) {
                val bundle = intent.extras
                if (bundle != null) {
                    if (bundle.containsKey("is_switch_account")) {
                        presenter.updateAccountLoginTime()
                    }
                }
            }
            val intent2 =
                requireActivity().intent
            if (intent2 != null) {
                val bundle = intent2.extras
                if (bundle != null) {
                    // A URL deferred until after login is opened once, and then removed from the
                    // intent so a later resume does not open it again.
                    if (bundle.containsKey("main_show_need_login_url")) {
                        val url = requireActivity().intent?.extras
                            ?.getString("main_show_need_login_url", "") ?: ""
                        if (url.length > 0) {
                            if (url.startsWith("AppRedirect:")) {
                                handleAppLink(Uri.parse(url.drop(12)))
                            } else {
                                NewHtmlActivity.startPage(requireActivity(), url)
                            }

                            val intent3 =
                                requireActivity().intent
                            intent3?.removeExtra("main_show_need_login_url")
                        }
                    }
                }
            }
            val intent3 =
                requireActivity().intent
            if (intent3 != null) {
                val bundle = intent3.extras
                if (bundle != null) {
                    // doRelaunch sets these extras. The saved "type" becomes a true boolean key in
                    // the login bundle. For example, loginOut("login_error_high_frequency_ip") on
                    // a copy-trading account restarts the task, and login opens with that key set
                    // to true.
                    if (bundle.getBoolean("isLaunchLogin", false)) {
                        val type =
                            requireActivity().intent?.extras?.getString("type", "") ?: ""
                        val isTokenError =
                            requireActivity().intent?.extras?.containsKey("data_token_error") == true
                        val bundleLaunchLogin = bundleOf()
                        if (type.length > 0) bundleLaunchLogin.putBoolean(type, true)
                        if (isTokenError) {
                            val tokenErrorData =
                                requireActivity().intent?.extras?.getSerializable(
                                    "data_token_error"
                                )
                            bundleLaunchLogin.putSerializable(
                                "data_token_error", tokenErrorData
                            )
                        }
                        openActivity(LoginActivity::class.java, bundleLaunchLogin)
                    }
                }
            }
            // A stored livestream value posts a sticky event, which onStickyEvent turns into the
            // discover tab.
            if (!TextUtils.isEmpty(SpManager.getLivestream(""))) {
                EventBus.getDefault()
                    .postSticky(StickyEvent("main_show_signals_item_live"))
            }
        }
    }

    override fun onReleaseData() {
        super.onReleaseData()
        // Releases the shared resource manager whenever the base class releases data.
        releaseResources()
    }

    fun releaseResources() {
        AppResourceManager.getInstance().release()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Restores only when saved state exists. A fresh start is handled by initPages.
        if (savedInstanceState != null) {
            //恢复fragment页面
            restorePosition(savedInstanceState)
        }
    }

    /**
     * Runs after start-up. It fires the presenter's season, promo, user-action and server-URL
     * requests and cancels any stale background message. The topic refresh waits one second on the
     * main thread.
     */
    override fun onAfterInit() {
        presenter.tradeSeason()
        if (!UserSession.isStAccount()) {
            presenter.isShowSt()
        }
        presenter.promoTab()
        presenter.userActionHasChanges()
        presenter.getServerBaseUrl()
        handler.removeCallbacksAndMessages(null)
        // 延迟 1 秒后刷新 Topic 订阅
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1000L)
            updateTopicSubscriptions()
        }
        if (UserSession.isLoggedIn()) {
            presenter.requestInAppInfo()
            // The fund check runs only when isFundCheckEnabled returns false; the same test
            // appears in "switch_account".
            if (!AppConfig.isFundCheckEnabled()) {
                presenter.fundCheckDepositStatusApi()
            }
        }
        CrashReporter.logEvent("MainActivity", "page")
        initAntiFraud()
        requestOfflineDataOnIdle()
    }

    /**
     * Returning false removes the idle handler, so this runs once, the first time the main queue
     * goes idle. Only NameNotFoundException is caught. The host must be a BaseActivity for the
     * permission request.
     */
    fun requestOfflineDataOnIdle() {
        Looper.myQueue().addIdleHandler {
            try {
                if (UserSession.isLoggedIn()) {
                    NotificationPermissionHelper.requestPermission(requireActivity() as BaseActivity)
                }
                requestOfflineData("source_start")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            false // 一次性回调
        }
    }

    /**
     * The same one-shot idle pattern, used by "switch_account" to ask for the in-app message type
     * after the heavier reset work.
     */
    fun requestInAppTypeOnIdle() {
        Looper.myQueue().addIdleHandler {
            if (UserSession.isLoggedIn()) {
                androidViewModel.msgInAppType()
            }
            false
        }
    }

    /**
     * Closes the shared maintenance dialog if it is still held. A collected dialog means nothing
     * is shown.
     */
    override fun onIdleSourceStart() {
        if (requireActivity().isFinishing) return
        binding.mainContainer.post {
            maintenanceDialogRef?.get()?.dismiss()
        }
    }

    /**
     * The post runs later, so isAdded is checked again inside it. An existing dialog is reused and
     * only its message changes.
     */
    override fun onMaintenanceObj(objData: MaintenanceObj?) {
        if (requireActivity().isFinishing) return
        binding.mainContainer.post {
            if (!isAdded) return@post
            // held here until shown: the weak reference alone lets a new dialog be collected first
            val dialog = maintenanceDialogRef?.get() ?: FullScreenMaintenanceDialog.Builder(requireActivity()).build()
            maintenanceDialogRef = WeakReference(dialog)
            (activity as BaseActivity).hideLoading()
            dialog.setUpdateContent(objData?.maintenanceMessage)
            dialog.show()
        }
    }

    override fun onAppUpdate(bean: AppVersionObj?) {
        // Only a bean with id 0 and a non-empty download path shows the dialog. The confirm action
        // always opens the store here, unlike the website-or-store choice in showUpdateFlow.
        if (bean != null && bean.id == 0) {
            val dlPath = bean.dlPath
            if (dlPath != null && dlPath.length > 0) {
                // 更新Dialog数据
                updateDialog.setUpdateInfo(
                    bean.versionName.ifNull(), bean.introduction.ifNull(), bean.forceFlag.ifNull()
                )
                // Shown on a later frame of the root view. The confirm action is attached after
                // show and is in place before any tap.
                binding.root.post {
                    updateDialog.show()
                    updateDialog.setConfirmAction { openAppStore() }
                }
            }
        }
    }

    /**
     * Skipped while the dialog is already visible. The force flag is always passed as 1 here,
     * whatever the data holds.
     */
    override fun onAppVersionChanged(data: AppVersionObj?) {
        if (updateDialog.isShow()) return
        // 更新Dialog数据
        updateDialog.setUpdateInfo(
            data?.versionName.ifNull(), data?.introduction.ifNull(), 1
        )
        binding.root.post {
            updateDialog.show()
            updateDialog.setConfirmAction { openAppStore() }
        }
    }

    /**
     * Reuses the maintenance dialog to show migration content. The same isAdded and weak-reference
     * rules as onMaintenanceObj apply.
     */
    override fun onServerMigration(serverMigrationObj: ServerMigrationObj?) {
        if (requireActivity().isFinishing) return
        binding.mainContainer.post {
            if (!isAdded) return@post
            // held here until shown: the weak reference alone lets a new dialog be collected first
            val dialog = maintenanceDialogRef?.get() ?: FullScreenMaintenanceDialog.Builder(requireActivity()).build()
            maintenanceDialogRef = WeakReference(dialog)
            (activity as BaseActivity).hideLoading()
            dialog.showServerMigration(serverMigrationObj)
            dialog.show()
        }
    }

    /**
     * Only view type 30 is handled. Regulator "1" with applyTpe 0, 2, 4, 5 or 7 opens account
     * management. Everything else, including a null object, opens the account guide. For example,
     * regulator "1" with applyTpe 3 gets the guide.
     */
    override fun onAccountTypeResult(viewType: Int, objData: MT4AccountTypeObj?) {
        val applyType = objData?.applyTpe
        if (viewType == 30) {
            if ("1" == objData?.regulator && (applyType == 0 || applyType == 2 ||
                        applyType == 4 || applyType == 5 || applyType == 7)
            ) {
                val intent = Intent(context, AccountManagerActivity::class.java)
                context?.startActivity(intent)
                return
            }
            NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
        }
    }

    /**
     * First records applyType "1" when applyTpe is 2, otherwise "0". Each named state then returns
     * in its own branch. GOLDEN and any state not listed fall through to the status checks at the
     * end. For example, OPEN_APP with applyTpe 2 and status 5 does nothing, while the same
     * applyTpe with status 3 opens the guide.
     */
    override fun onEarnSkip(
        linkSkipState: EnumLinkSkipState, objData: MT4AccountTypeObj?, campaignId: String?
    ) {
        UserSession.setApplyType(
            if (objData != null && objData.applyTpe == 2) "1" else "0"
        )
        if (linkSkipState == EnumLinkSkipState.NEWCOMER_EVENT_OPEN_ACCOUNT) {
            if (objData != null && objData.status == 2) {
                ToastUtils.showToast(getString(R.string.you_have_an_existing_processed))
            } else if (objData != null && objData.applyTpe == 2) {
                if (objData.regulator != "1") {
                    NavigationTarget.openAccountGuide(
                        requireContext(),
                        objData,
                        campaignId = campaignId
                    )
                } else {
                    openActivity(AccountManagerActivity::class.java)
                }
            } else {
                NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
            }
            return
        }
        val accountStatus = objData?.status
        val accountApplyTpe = objData?.applyTpe
        if (linkSkipState == EnumLinkSkipState.OPEN_APP) {
            // For OPEN_APP, applyTpe 0, and applyTpe 2 with status 5, end without any navigation.
            if (accountApplyTpe != null && accountApplyTpe == 0) {
                return
            }
            if (accountApplyTpe != null && accountApplyTpe == 2 && accountStatus != null && accountStatus == 5) {
                return
            }
            NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
            return
        }
        if (linkSkipState == EnumLinkSkipState.NEWCOMER_EVENT_DEPOSIT) {
            NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
            return
        }
        // Referral: status 2 gives a toast, status 5 opens the referral page from the presenter's
        // wbpDataBean, and anything else opens the guide.
        if (linkSkipState == EnumLinkSkipState.NEWCOMER_EVENT_REFER) {
            if (objData != null && objData.status == 2) {
                ToastUtils.showToast(getString(R.string.you_have_an_existing_processed))
            } else if (objData != null && objData.status == 5) {
                val bundle3 = Bundle()
                bundle3.putString(
                    "url",
                    presenter.wbpDataBean?.refer?.activityUrl ?: ""
                )
                bundle3.putString(
                    "title",
                    presenter.wbpDataBean?.refer?.activityName ?: ""
                )
                bundle3.putInt("tradeType", 3)
                openActivity(
                    HtmlActivity::class.java, bundle3
                )
            } else {
                NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
            }
            return
        }
        if (linkSkipState == EnumLinkSkipState.DEFAULT) {
            if (objData != null && objData.applyTpe == 2) {
                if (objData.regulator != "1") {
                    NavigationTarget.openAccountGuide(requireActivity(), objData)
                } else {
                    openActivity(AccountManagerActivity::class.java)
                }
            } else {
                NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
            }
            return
        }
        // Fall-through states: status 5 opens the deposit page only for GOLDEN, status 3 starts
        // KYC, status 2 shows a toast, and anything else opens the guide.
        if (accountStatus != null && accountStatus == 5) {
            if (linkSkipState == EnumLinkSkipState.GOLDEN) {
                //跳到带参数的h5
                NewHtmlActivity.startPage(requireActivity(), UrlConfig.getDepositUrl())
            }
        } else if (accountStatus != null && accountStatus == 3) {
            NavigationTarget.openKycVerify(requireActivity())
        } else if (accountStatus != null && accountStatus == 2) {
            ToastUtils.showToast(getString(R.string.you_have_an_existing_processed))
        } else {
            NavigationTarget.openAccountGuide(requireActivity(), objData ?: MT4AccountTypeObj())
        }
    }

    override fun showInputDialog() {
        // The coupon page reads this flag and opens its input dialog.
        openActivity(CouponManagerActivity::class.java, bundleOf("param_coupon_show_input_dialog" to true))
    }

    /**
     * No event image sends the chain straight to the guide. Otherwise the dialog's tap and close
     * both end in showNewVersionGuide, so the chain finishes either way. The show is tracked right
     * after showDialog is called.
     */
    open fun showEventPopup() {
        if (TextUtils.isEmpty(presenter.eventImgUrl)) {
            showNewVersionGuide()
            return
        }
        eventDialog.setImgUrl(presenter.eventImgUrl)
            .setOnImageListener {
                NavigationTarget.openJumpPage(requireActivity(), presenter.appEventPushBean)
                showNewVersionGuide()
                presenter.eventsAddClicksCount(presenter.popWindowBean?.appEvent?.eventId.ifNull())
                AnalyticsTracker.logEvent(
                    "promo_traffic_button_click",
                    mapOf(
                        "Promoted_Page_Name" to presenter.popWindowBean?.appEvent?.eventId.ifNull(),
                        "Position" to "Pop-up"
                    )
                )
                presenter.sensorsTrackWhenPopupClick(presenter.popWindowBean?.appEvent, "redirect")
            }
            .setOnCloseListener {
                showNewVersionGuide()
                presenter.sensorsTrackWhenPopupClick(presenter.popWindowBean?.appEvent, "close")
            }
            .showDialog()
        presenter.sensorsTrackWhenPopupShow(presenter.popWindowBean?.appEvent)
    }

    /**
     * Last link of the popup chain. It shows only when not blocked by inAppShown, for a logged-in
     * user who has not seen it, and only with images. Dismissing it stores the shown flag, so it
     * appears at most once while that flag stays set.
     */
    fun showNewVersionGuide() {
        if (!inAppShown && UserSession.isLoggedIn() && !SpManager.getNewVersionGuideShown(false)) {
            val imgList = presenter.bottomDialogBean?.imgList
            if (!imgList.isNullOrEmpty()) {
                BottomNewVersionGuideDialog.Builder(requireActivity())
                    .setImageList(presenter.bottomDialogBean?.imgList)
                    .setOnFinish {
                        AnalyticsTracker.logEvent("general_user_guide_explore_now_button_click")
                    }
                    .setOnDismissListener {
                        SpManager.setNewVersionGuideShown(true)
                    }
                    .build()
                    .showDialog()
                inAppShown = false
            }
        }
    }

    /**
     * EventBus throws when the same subscriber registers twice, so the check lets
     * initFlutterChannels call this more than once.
     */
    private fun registerTopicBus() {
        if (!EventBus.getDefault().isRegistered(GlobalEventReceiver.getInstance())) {
            EventBus.getDefault().register(GlobalEventReceiver.getInstance())
        }
    }

    /**
     * Clears the task and starts a new main activity, then finishes this one. The new instance
     * reads the extras in onResumeData: "is_switch_account" updates the login time, and
     * "isLaunchLogin" opens login with the type flag and any token-error data.
     */
    fun doRelaunch(type: String?, data: Any?) {
        LogoutHelper.getInstance().onLogout()

        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        val bundle = Bundle()
        bundle.putBoolean("is_switch_account", true)
        bundle.putBoolean("isLaunchLogin", true)
        bundle.putString("type", type.ifNull())
        if (data is TokenErrorData) {
            bundle.putSerializable("data_token_error", data)
        }
        intent.putExtras(bundle)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * The index setters let a host remap tab positions. onTabSelected checks home, market, trade,
     * discover, profile and promo in that order, so if two indices are equal the earlier one wins.
     */
    fun setDiscoverIndex(index: Int) {
        discoverIndex = index
    }

    fun setHomeIndex(index: Int) {
        homeIndex = index
    }

    fun setMarketIndex(index: Int) {
        marketIndex = index
    }

    fun setProfileIndex(index: Int) {
        profileIndex = index
    }

    fun setPromoIndex(index: Int) {
        promoIndex = index
    }

    fun setTradeIndex(index: Int) {
        tradeIndex = index
    }

    //------------------------------事件------------------------------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Main-thread handler for tagged data events. Each branch casts event.data safely and
        // ignores any other type.
        when (event.tag) {
            "inapp_change_of_order" -> {
                val record = event.data
                if (record !is SocketRecord) {
                    return
                }
                // Record types 1 and 6001 are titled as filled, 2 and 6007 as placed, and any
                // other type gets an empty title.
                val title = when (record.type) {
                    1 -> getString(R.string.order_filled)
                    2 -> getString(R.string.order_placed)
                    6001 -> getString(R.string.order_filled)
                    6007 -> getString(R.string.order_placed)
                    else -> ""
                }
                // Commands 0 to 6 map to their order labels. Any other value falls to sell stop
                // limit.
                val direction = when (record.cmd.toIntSafe()) {
                    0 -> R.string.buy
                    1 -> R.string.sell
                    2 -> R.string.buy_limit
                    3 -> R.string.sell_limit
                    4 -> R.string.buy_stop
                    5 -> R.string.sell_stop
                    6 -> R.string.buy_stop_limit
                    else -> R.string.sell_stop_limit
                }
                // The format gets direction, volume, base symbol and price, in that order.
                val content = getString(
                    R.string.x_x_lots_x_at_x,
                    getString(direction),
                    record.volume,
                    record.baseSymbol,
                    record.price
                )
                TopMessageManager.show(
                    BannerMessageBuilder()
                        .setIcon(R.drawable.icon2_banner_message_state_normal)
                        .setTitle(title)
                        .setContent(content)
                        .build()
                )
            }
            "socket_kyc_data_synchronization" -> {
                val kycSyn = event.data as? KycSyncData ?: return
                // A non-empty email wins. The phone is stored only when the email is empty and all
                // three phone fields are present.
                if (!kycSyn.email.isNullOrEmpty()) {
                    UserSession.setEmail(kycSyn.email)
                } else if (!kycSyn.phoneCountryCode.isNullOrEmpty() &&
                    !kycSyn.phone.isNullOrEmpty() &&
                    !kycSyn.phoneCode.isNullOrEmpty()
                ) {
                    UserSession.setUserTel(kycSyn.phone)
                    UserSession.setCountryNum(kycSyn.phoneCode)
                    UserSession.setCountryCode(kycSyn.phoneCountryCode)
                }
            }
            "main_show_need_login_url" -> {
                val needLoginUrl = event.data as? String

                // Same handling as the deferred URL in onResumeData, arriving as an event instead.
                if (needLoginUrl != null && needLoginUrl.length > 0) {
                    if (needLoginUrl.startsWith("AppRedirect:")) {
                        handleAppLink(Uri.parse(needLoginUrl.drop(12)))
                    } else {
                        NewHtmlActivity.startPage(requireActivity(), needLoginUrl)
                    }
                }
            }
            "login_error_of_token" -> {
                // Other activities are finished first, so loginOut's login page opens over this
                // one alone.
                ActivityStack.getInstance().finishAllExcept(MainActivity::class.java)
                loginOut(data = event.data as? TokenErrorData)
                mainViewModel.loginTokenExpire()
            }
            "js_open_account_guide" -> {
                // 页面：我的，点击前往认证
                val pair = event.data as? Pair<*, *>
                // Both parts may be null through the safe casts and are passed on as they are.
                val keyVerify = pair?.first as? String
                val position = pair?.second as? String
                if (SpManager.isEligibleForWallet()) {
                    NavigationTarget.openAccountOpen(
                        requireActivity(),
                        keyVerify = keyVerify,
                        position = position,
                    )
                } else {
                    presenter.queryMT4AccountState(EnumLinkSkipState.DEFAULT, keyVerify)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(tag: String) {
        // Main-thread handler for plain string events. It is open, so subclasses may add tags.
        when (tag) {
            "js_interface_50" -> {
                if (SpManager.isEligibleForWallet()) {
                    NavigationTarget.openAccountOpen(requireActivity())
                } else {
                    presenter.queryMT4AccountState(EnumLinkSkipState.GOLDEN)
                }
            }
            "account_error_overdue" -> {
                //账号过期直接拦截:过期
                if (accountErrorShow) {
                    return
                }
                accountErrorShow = true
                val bundle4 = Bundle()
                bundle4.putInt("type_account_error", 2)
                openActivity(
                    AccountErrorDialogActivity::class.java, bundle4
                )
            }
            "account_error_state_init" -> {
                accountErrorShow = false
            }
            "success" -> {
                // Clears the lock order and reruns onResumeData, so resume work that was skipped
                // while locked now runs.
                SpManager.setAppLockOrder(false)
                onResumeData()
            }
            "application_end" -> {
                // The page tagged "fragment0" is cast to the home page type of the current account
                // kind. The safe cast does nothing if another page sits there.
                val fragment =
                    childFragmentManager.findFragmentByTag("fragment0")
                // 交易中心tab
                if (UserSession.isStAccount() && UserSession.isLoggedIn()) {
                    (fragment as? StHomepageFragment)?.onApplicationEnd()
                } else {
                    (fragment as? HomepageFragment)?.onApplicationEnd()
                }
            }
            "data_success_goods" -> {
                // The product list has loaded, so a symbol held back by handleDeepSymbol is opened
                // now, unless the app is still locked.
                if (loginState == 1 && SpManager.getAppLockOrder(false)) {
                    return
                }
                if (!TextUtils.isEmpty(presenter.deepSymbolName)) {
                    handleDeepSymbol(presenter.deepSymbolName)
                }
            }
            "login_error_high_frequency_ip" -> {
                loginOut("login_error_high_frequency_ip")
            }
            "provider_to_public_trade_success" -> {
                StSignalCenterActivity.start(requireActivity(), isPublicTrading = true)
            }
            "subscribe_topic" -> {
                CrashReporter.refresh()
                updateTopicSubscriptions()
            }
            "to_order_list" -> {
                SpManager.setAppLockOrder(false)
                // 去持仓单列表
                switchTab(tradeIndex)
            }
            "app_on_resume" -> {
                requestForegroundOfflineData()
                LogUtil.d("ApplicationInit", "APP_ON_RESUME: app进入前台")
                LinkParser.init()
                if (UserSession.isStAccount()) {
                    // When the socket for the current account kind is not open, a string event is
                    // posted for other subscribers. The maintenance check runs only for trading
                    // accounts.
                    if (CopyTradingSocket.getInstance().getState() != ConnectState.OPEN) {
                        EventBus.getDefault().post("app_in_background_more_than_1m")
                    }
                } else if (TradingSocket.getInstance().getState() != ConnectState.OPEN) {
                    EventBus.getDefault().post("app_in_background_more_than_1m")
                    presenter?.checkMaintain(13)
                }
                LogUtil.i("onMsgEvent", "APP_ON_RESUME: app进入前台")
                OrderLooperHolder.getInstance().looperOrder()
                OrderLooperHolder.getInstance().checkPrivateKey()
                val time = SpManager.getSecurityCodeTime(-1L)
                loginState = SpManager.getSecuritySetState(0)
                // The background time from "app_on_pause" is compared with the unlock time in
                // minutes, 10 by default. For example, 630 seconds away is at least 600, so a lock
                // order is set. A time of -1 means none was recorded.
                if (loginState != 0 && time != -1L &&
                    (System.currentTimeMillis() - time) / 1000 >= SpManager.getUnlockTime(10) * 60
                ) {
                    //超过设置的时间 需要重新解锁
                    SpManager.setAppLockOrder(true)
                }
                // Read as (state 2 and lock and trade tab) or (state 1 and lock). So state 2 locks
                // only while the trade tab is shown.
                if (loginState == 2 && SpManager.getAppLockOrder(false) && currentIndex == tradeIndex ||
                    loginState == 1 && SpManager.getAppLockOrder(false)
                ) {
                    //启动解锁界面
                    NavigationTarget.openUnlock(requireActivity())
                }
                // Cancels the pending one-minute message, so returning within a minute means
                // AccountState.onAppBackground never runs.
                handler.removeCallbacksAndMessages(null)
                if (UserSession.isLoggedIn()) {
                    val logCollector = LogCollector.getInstance()
                    val eventLogBean = SessionLogEntry()
                    eventLogBean.setTimestamp(System.currentTimeMillis().toString())
                    eventLogBean.setTime(DateFormatter.formatNow("dd/MM/yyyy HH:mm:ss"))
                    val timeZone = ThemeHelper.getTimeZone()
                    // A positive time zone gets a "+": 8 gives "+8", while -5 and 0 print as they
                    // are.
                    eventLogBean.setDeviceInfo(
                        "model:" + ThemeHelper.getModel() + "  os:" + ThemeHelper.getOsVersion() +
                                "  versions:" + ThemeHelper.getVersionName() + "  time zone:" +
                                (if (timeZone > 0) "+" else "") + timeZone
                    )
                    eventLogBean.setUserId(UserSession.getUserId())
                    logCollector.upload(eventLogBean)
                }
            }
            "unbind_account" -> {
                // Ignored when no one is logged in. Otherwise it logs out and shows this message
                // on the login page.
                if (!UserSession.isLoggedIn()) {
                    return
                }
                loginOut(toast = getString(R.string.your_account_has_please_using_it))
            }
            "account_error_demo_expires" -> {
                //账号过期直接拦截:体验金
                if (accountErrorShow) {
                    return
                }
                accountErrorShow = true
                val bundle5 = Bundle()
                bundle5.putInt("type_account_error", 1)
                openActivity(
                    AccountErrorDialogActivity::class.java, bundle5
                )
            }
            "network_available" -> {
                presenter.checkAppVersion(true)
            }
            "switch_account" -> {
                // Resets everything tied to the previous account: shared market lists, account
                // state, popups and Flutter user info. It then asks the presenter again for promo,
                // maintenance, user-action, in-app and fund data. Offline config uses the
                // "source_switch_account" tag.
                if (!UserSession.isStAccount()) {
                    presenter.isShowSt()
                }
                //切换账户刷新
                requestForegroundOfflineData(false)
                OrderLooperHolder.getInstance().looperOrder()
                DomainConfig.clear()
                SpManager.clearAll()
                SpManager.setH5OpenStatus(false)
                //刷新页面有关账号登录状态
                switchTab(homeIndex)
                updateTopicSubscriptions()
                presenter.updateAccountLoginTime()
                ShareMarketManager.getProductGroups().clear()
                ShareMarketManager.getProductList().clear()
                ShareMarketManager.getOrderList().clear()
                ShareMarketManager.getStrategies().clear()
                ShareMarketManager.getAccountInfo().clear()
                ShareMarketManager.getStAccountInfo().clear()
                LevelRangeFormatter.clear()
                //账户ID切换后，状态重置
                AccountState.reInit()
                binding.ivPageEvent.visibility = View.GONE
                dismissDialogs()
                presenter.promoTab()
                presenter.checkMaintain(13, true)
                presenter.userActionHasChanges()
                presenter.requestInAppInfo()
                if (!AppConfig.isFundCheckEnabled()) {
                    presenter.fundCheckDepositStatusApi()
                }
                requestInAppTypeOnIdle()
                SpManager.clearAll()
                AnalyticsTracker.setSuperProperties(true)
                tradeGuard.refresh()
                initUserInfoChannel()
            }
            "check_app_version" -> {
                //检查版本更新
                presenter.checkAppVersion(false)
            }
            "js_open_account_open_app" -> {
                handleLinkSkip(EnumLinkSkipState.OPEN_APP)
            }
            "socket_kyc_level_changed" -> {
                tradeGuard.refresh()
                presenter.userQueryUserLevel()
            }
            "gold_register_success" -> {
                // The dialog blocks the version guide while shown. Its link clears that block and
                // shows the guide, and its button starts KYC.
                BottomVerifyDialog.Builder(requireActivity())
                    .setLottieIcon(R.raw.lottie_dialog_ok)
                    .setTitle(getString(com.brand.config.R.string.welcome_to_brand))
                    .setContent(
                        getString(R.string.complete_your_account_trading_journey)
                    )
                    .setButtonStr(getString(R.string.verify_now))
                    .setLinkStr(
                        buildSpannedString {
                            underline {
                                append(getString(R.string.explore_the_app))
                            }
                        }
                    )
                    .setCustomView(
                        DialogContentBinding.inflate(layoutInflater).root
                    )
                    .onShow { inAppShown = true }
                    .setButtonClick {
                        KycVerifyHelper.startVerify(requireActivity(), mapOf("code" to "1"))
                    }
                    .setLinkClick {
                        inAppShown = false
                        showNewVersionGuide()
                    }
                    .build()
                    .showDialog()
            }
            "account_error_forbidden" -> {
                //账号过期直接拦截:封禁
                if (accountErrorShow) {
                    return
                }
                accountErrorShow = true
                val bundle = Bundle()
                bundle.putInt("type_account_error", 3)
                openActivity(
                    AccountErrorDialogActivity::class.java, bundle
                )
            }
            "main_show_position_first" -> {
                switchTab(homeIndex)
            }
            "socket_maintenance_system" -> {
                presenter.checkMaintain(13)
            }
            "login_error_change_of_group" -> {
                AccountState.reInit()
            }
            "change_of_open_order" -> {
                // Order and funds changes both refresh the ORDER step of account state.
                AccountState.refreshBySourcesStep(EnumInitStep.ORDER)
            }
            "margin_call" -> {
                // Shown over whichever activity is on top, 100dp from its top edge. The view is
                // logged right away and the click when tapped.
                MarginCallHelper.show(
                    ActivityStack.getInstance().currentActivity(),
                    getString(R.string.margin_call),
                    getString(R.string.please_consider_closing_stop_out),
                    topMarginPx = 100.dp2px().toInt()
                ) {
                    reportMarginCallClick()
                }
                reportMarginCallView()
            }
            "change_of_language" -> {
                // Sets the switch that the next instance's initPages reads to skip the app lock,
                // then finishes the activity.
                AnalyticsTracker.setSuperProperties(true)
                SpManager.setInternationalizationSwitch(true)
                TradingSocket.getInstance().reset()
                AccountState.reInit()
                requireActivity().finish()
            }
            "logout_guide_clear" -> {
                SpManager.setLogoutGuideDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                SpManager.setLogoutGuideDay(-1)
            }
            "change_of_funds" -> {
                AccountState.refreshBySourcesStep(EnumInitStep.ORDER)
            }
            "main_show_page_event" -> showPromoTab()
            "main_server_migration_close" -> handleMigrationClose()
            "app_on_pause" -> {
                // 应用进入后台
                LogUtil.d("ApplicationInit", "APP_ON_PAUSE: app进入后台")
                // Message 60 reaches MainHandler after 60000 ms unless "app_on_resume" removes it
                // first.
                handler.sendEmptyMessageDelayed(60, 60000L)

                //记录进入后台的时间 用于安全设置使用
                SpManager.setSecurityCodeTime(-1L)
                if (loginState != 0) {
                    SpManager.setSecurityCodeTime(System.currentTimeMillis())
                }
                //停止循环请求持仓订单接口
                OrderLooperHolder.getInstance().stopLoopOrder()
            }
            "point_remind_promo_show" -> {
                SpManager.setPointRemindPromoShow(true)
            }
            "viewtype_30_to_main_get_account_status" -> {
                // Same as the sticky version below, but nothing is removed, because plain events
                // are not stored.
                if (SpManager.isEligibleForWallet()) {
                    NavigationTarget.openAccountOpen(requireActivity())
                } else {
                    presenter?.queryMT4AccountState(30)
                }
            }
            "change_of_st_copy_trading_orders" -> AccountState.refreshBySourcesStep(
                EnumInitStep.SIGNAL_SOURCE
            )
            "logout_account" -> {
                // 页面：退出登录
                loginOut()
            }
            "main_show_profile_position" -> {
                switchTab(profileIndex)
            }
        }
    }

    /**
     * A plain method, not a Fragment override; the host must forward new intents to it. It returns
     * when there is no view, because the handlers use the binding.
     */
    fun onNewIntent(intent: Intent?) {
        if (view == null) {
            return
        }
        handlePushIntent(intent)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(event: StickyEvent) {
        when (event.tag) {
            "main_show_orders_item_strategy_history",
            "main_show_orders_item_strategy_pending_review",
            "main_show_orders_item_history",
            "main_show_orders_item_free",
            "main_show_orders_item_open",
            "main_show_orders_item_strategy_open",
            "main_show_orders_item_strategy_rejected",
            "main_show_orders_item_pending",
            "open_order" -> switchTab(tradeIndex)

            "main_show_signals_item_community",
            "main_show_signals_item_four_seven",
            "main_show_signals_item_analyses",
            "main_show_signals_item_calendar",
            "main_show_signals_item_live_room",
            "main_show_signals_item_copy_trade",
            "main_show_signals_item_live" -> switchTab(discoverIndex)

            "check_app_version" -> {
                presenter.checkAppVersion(false)
                EventBus.getDefault().removeStickyEvent(event)
            }
            "main_show_position_first" -> {
                switchTab(homeIndex)
                EventBus.getDefault().removeStickyEvent(event)
            }
            "main_show_item_market" -> {
                switchTab(marketIndex)
                EventBus.getDefault().removeStickyEvent(event)
            }
            "viewtype_30_to_main_get_account_status" -> {
                if (SpManager.isEligibleForWallet()) {
                    NavigationTarget.openAccountOpen(requireActivity())
                } else {
                    presenter?.queryMT4AccountState(30)
                }
                EventBus.getDefault().removeStickyEvent(event)
            }
            "main_show_profile_position" -> {
                switchTab(profileIndex)
                EventBus.getDefault().removeStickyEvent(event)
            }
        }
    }

    private fun reportMarginCallView() {
        AnalyticsTracker.logEvent("TradePage_MarginCallToast_View")
    }

    /**
     * Demo accounts get a toast. Otherwise the symbol must be in the product list or a toast
     * shows. isDeep is true for users who are not wallet-eligible.
     */
    fun openDeepSymbol(symbol: String) {
        if (UserSession.isDemo()) {
            ToastUtils.showToast(getString(R.string.this_product_is_only_available_for_live_accounts))
        } else {
            var productBean: ShareProductData? = null
            for (item in ShareMarketManager.getProductList()) {
                if (item.symbol == symbol) {
                    productBean = item
                    break
                }
            }
            if (productBean == null) {
                ToastUtils.showToast(getString(R.string.this_product_is_not_available_for_your_account_type))
                return
            }
            OrderViewModel.openOrder(
                requireActivity(), productBean.symbol,
                isDeep = !SpManager.isEligibleForWallet()
            )
        }

        // 防止一直保存值
        presenter.deepSymbolName = ""
    }

    fun getPromoIndex(): Int {
        return promoIndex
    }

    fun setInAppShown(inAppShown: Boolean) {
        this.inAppShown = inAppShown
    }

    /**
     * Needs a login, a start and a resume. The popup's location is the tab position. A non-null
     * key from the close callback is counted and reported as dismissed.
     */
    private fun showAdIfReady() {
        if (UserSession.isLoggedIn() && started && resumed) {
            // 站内信广告展示
            InAppPopupManager.showPopupForLocation(
                requireActivity(), binding.inAppContainer, selectedPosition
            ) { key ->
                if (key != null) {
                    presenter.eventsAddClicksCount(key)
                    presenter.inAppDismissReport(key)
                }
            }
        }
    }

    /**
     * Called by the "promo" redirect and the "main_show_page_event" event; this base version only
     * records the jump.
     */
    open fun showPromoTab() {
        PromoTracker.jump("HomePromoTab")
    }

    /**
     * The presenter's overload with a flag, separate from the no-argument jump above, only updates
     * the tab title.
     */
    override fun showPromoTab(show: Boolean) {
        setTitleForState(show)
    }

    /**
     * The promo tab is titled promo while promotions are open to the user, and info otherwise.
     */
    open fun setTitleForState(select: Boolean) {
        // true titles the tab as promo, false as info.
        binding.tabBar.setPromoText(getString(if (select) R.string.promo else R.string.info))
    }

    override fun showInApp() {
        showAdIfReady()
    }

    private fun trackTabClick(tabName: String) {
        val jsonObject = JSONObject()
        // Sent as JSON under "tab_name_sa" with the event name "App_Tab_Click".
        jsonObject.put("tab_name_sa", tabName)
        AnalyticsTracker.logEvent("App_Tab_Click", jsonObject)
    }

    /**
     * Returns true when the tab switched now. It returns false when login, unlock or the trade
     * guard holds the switch, or when no index matches, such as promo while promoIndex is -1.
     */
    private fun onTabSelected(position: Int): Boolean {
        if (position == homeIndex) {
            trackTabClick("Home")
            switchTab(homeIndex)
            return true
        }
        if (position == marketIndex) {
            trackTabClick("Markets")
            switchTab(marketIndex)
            return true
        }
        if (position == tradeIndex) {
            trackTabClick("Trades")
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
                return false
            }
            // The unlock screen gets "to_order_list", the same tag that onMsgEvent handles by
            // clearing the lock and switching to the trade tab. A false result from openUnlock
            // stops the tab press.
            if (loginState == 2 && SpManager.getAppLockOrder(false) &&
                !NavigationTarget.openUnlock(requireActivity(), "to_order_list")
            ) {
                return false
            }
            // The internationalization switch is cleared unless the stored security state is 2.
            if (SpManager.getSecuritySetState() != 2) {
                SpManager.setInternationalizationSwitch(false)
            }
            // 被拦截时，放行后再切换到交易页
            if (tradeGuard.intercept { switchTab(tradeIndex) }) {
                return false
            }
            switchTab(tradeIndex)
            return true
        }
        if (position == discoverIndex) {
            trackTabClick("Discover")
            switchTab(discoverIndex)
            return true
        }
        if (position == profileIndex) {
            trackTabClick("Profile")
            switchTab(profileIndex)
            return true
        }
        if (position == promoIndex) {
            trackTabClick("Promo")
            switchTab(promoIndex)
            return true
        }
        return false
    }

    /**
     * A nested, not inner, class, so it holds no reference to the fragment. It acts only on what
     * 60, clearing its own queue and then telling AccountState the app stayed in the background
     * for a minute.
     */
    class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 60) {
                removeCallbacksAndMessages(null)
                // 进入后台超过 1 分钟
                AccountState.onAppBackground()
            }
        }
    }
}
