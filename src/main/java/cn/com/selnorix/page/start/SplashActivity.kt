/*
 * Decides where the app goes after launch. onCreate logs online info for logged-in users and turns
 * any incoming app link into appLinkType plus stored preferences. It also starts an asynchronous
 * lookup that may fill dynamicLink. initData then routes at once when switching account, and
 * otherwise after a 3000 ms delay that the skip button can cut short. skipActivity picks the
 * target in priority order: a push payload, then a dynamic link, then openMainOrWelcome, which
 * sends first launches to WelcomeActivity and all others to MainActivity with appLinkType.
 */
package cn.com.selnorix.page.start

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.application.VauApplication
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.msg.PushBean
import cn.com.selnorix.data.msg.PushParam
import cn.com.selnorix.data.msg.PushTitle
import cn.com.selnorix.data.msg.PushUrl
import cn.com.selnorix.home.activity.EconomicCalendarActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AccountDialogs
import unnamed.ActivitySplashBinding
import unnamed.ActivityStack
import unnamed.AppConfigLoader
import unnamed.AppStartHelper
import unnamed.AppStatusUtils
import unnamed.AppUtils
import unnamed.ImageLoader
import unnamed.PreferenceHelper
import unnamed.PushManager
import unnamed.SpUtils
import unnamed.TimeFormatUtils
import unnamed.UserOnlineRecord
import unnamed.UserOnlineRecorder
import unnamed.UserSession
import unnamed.WindowHelper
import unnamed.ee2
import unnamed.k53
import unnamed.m63
import unnamed.od2

class SplashActivity : BaseActivity() {

    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }

    /**
     * Delayed routing job from initData; the skip button cancels it so the timer does not route a
     * second time.
     */
    private var splashJob: Job? = null
    /**
     * Set asynchronously by the success listener in onCreate, already trimmed; it stays null when
     * no link arrives, and a non-null value changes both skipActivity's branch and onResume.
     */
    private var dynamicLink: String? = null
    /**
     * Read from the "isSwitchAccount" extra; true skips the splash delay and the welcome screen
     * and is passed on to MainActivity as a presence-only extra.
     */
    private var isSwitchAccount : Boolean = false
    /**
     * Code derived from the launching URI in onCreate; -1 means no recognised app link, and
     * MainActivity receives it as "app_link_type".
     */
    private var appLinkType : Int = -1
    private val fcmType: String by lazy { intent.getStringExtra("fcm_type") ?: "" }
    /**
     * Push payload from the launching extras; a missing value, or one that is not a PushParam,
     * yields null, which makes skipActivity fall through to link handling.
     */
    private val pushParam: PushParam? by lazy { intent.extras?.getSerializable("fcm_data") as? PushParam }

    /**
     * 跳转到指定Activity
     *
     */
    private fun skipActivity() {
        // fcm push logic
        if (pushParam != null) {
            // Push launches take priority over any link, and the type and payload are forwarded to
            // MainActivity; fcmType is an empty string when its extra is absent.
            val bundle = Bundle()
            bundle.putString("fcm_type", fcmType)
            bundle.putSerializable("fcm_data", pushParam ?: PushParam())
            openActivityWithExtras(MainActivity::class.java, bundle)
            finish()
        } else {
            if (dynamicLink != null) {
                // Case-insensitive, so any link containing the home marker takes the default
                // route, the same as having no link.
                if (!(dynamicLink ?: "").contains("https://Home", true)) {
                    // Only an exact match opens the calendar, and unlike the other branches this
                    // one does not finish the splash.
                    if (TextUtils.equals(dynamicLink, "https://economic_calendar/")) {
                        openActivity(EconomicCalendarActivity::class.java)
                    } else {
                        // links handled inside MainActivity
                        val links = listOf(
                            "http://Trade_",
                            "http://TopTrader",
                            "http://Open_Live",
                            "http://Deposit",
                            "http://Coupon",

                            "https://Trade_",
                            "https://TopTrader",
                            "https://Open_Live",
                            "https://Deposit",
                            "https://Coupon",
                            
                            "https://Livestream",
                            "https://promo",
                            "https://discover",
                            "https://copytrading",
                            "https://login"
                        )
                        // Takes the first list entry contained anywhere in the link, ignoring
                        // case, so a lowercase deposit link still matches the Deposit entry.
                        val matchedPrefix = links.firstOrNull { (dynamicLink ?: "").contains(it, ignoreCase = true) }
                        if (matchedPrefix == null) {
                            // any other link is opened as a url push
                            val pushBean = PushBean()
                            pushBean.openType = "url"
                            val titles = PushTitle("", "", "", "")
                            pushBean.titles = titles
                            // All six URL slots receive the same link and all four titles are
                            // empty, so every slot of the push holds the link.
                            val pushUrl = PushUrl(
                                (dynamicLink ?: ""),
                                (dynamicLink ?: ""),
                                (dynamicLink ?: ""),
                                (dynamicLink ?: ""),
                                (dynamicLink ?: ""),
                                (dynamicLink ?: "")
                            )
                            pushBean.urls = pushUrl
                            AccountDialogs.openPush(this, pushBean)
                        } else {
                            // Closes an existing MainActivity so the one opened below is a new
                            // instance carrying the link.
                            ActivityStack.getInstance().finishActivity(MainActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("dynamic_links", dynamicLink)
                            if (isSwitchAccount){
                                // Only the presence of this key signals a switch; its value is
                                // empty.
                                bundle.putString("is_switch_account","")
                            }
                            openActivityWithExtras(MainActivity::class.java, bundle)
                            finish()
                        }
                    }
                } else {
                    openMainOrWelcome()
                }
            } else {
                openMainOrWelcome()
            }
        }
    }

    private fun openMainOrWelcome() {
        // The first-launch flag defaults to true until WelcomeActivity writes false, and an
        // account switch never shows the welcome pages.
        if (SpUtils.get("app_start_first", true) == true && !isSwitchAccount) {
            openActivity(WelcomeActivity::class.java)
            finish()
        } else {
            val topActivity = ActivityStack.getInstance().getActivities()
            // finishActivity is called once for each MainActivity found in the stack, so any
            // existing main screen is closed before a new one opens.
            for (activity in topActivity) {
                if (activity is MainActivity) {
                    ActivityStack.getInstance().finishActivity(MainActivity::class.java)
                }
            }
            val bundle = Bundle()
            // Holds -1 when onCreate matched no app link.
            bundle.putInt("app_link_type",appLinkType)
            openActivityWithExtras(MainActivity::class.java, bundle)
            finish()
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowHelper.prepare(window)
        super.onCreate(savedInstanceState)
        WindowHelper.setup(window)
        setContentView(binding.root)
        PushManager.initialize()
        AppStartHelper.onAppStart()
        isSwitchAccount = intent.extras?.getBoolean("isSwitchAccount",false)?:false
        // Closes the other activities in the stack, leaving this splash as the only screen while
        // routing happens.
        ActivityStack.getInstance().finishOthers(SplashActivity::class.java)

        // Only logged-in users get an online record, stamped with epoch millis and a formatted
        // local time.
        if (UserSession.isLoggedIn()) {
            val bean = UserOnlineRecord()
            bean.identifier = UserSession.getUserId()
            bean.lastOnlineTime = System.currentTimeMillis().toString()
            bean.timeStampStr = TimeFormatUtils.formatCurrentTime("dd/MM/yyyy HH:mm:ss")
            val offset = AppUtils.getTimeZoneOffset()
            // Positive offsets get an explicit plus sign and negative ones carry their own minus;
            // an offset of 8 gives "time zone:+8", and zero gives "time zone:0".
            bean.zoneStr =
                "model:${AppUtils.getDeviceModel()}" + "  os:${AppUtils.getOsVersion()}" + "  versions:${
                    AppUtils.getVersionName(
                        VauApplication.getInstance()
                    )
                }" + "  time zone:${if (offset > 0) "+" else ""}${offset}"
            UserOnlineRecorder.getInstance().record(bean)
        }

        //AppLink
        val link: Uri? = intent?.data
        // A missing or empty URI leaves appLinkType at -1.
        if (TextUtils.isEmpty(link?.toString())) {
        } else {
            // Checks run in order, so a URI containing both Open_Live and Deposit gets 1; Coupon
            // and TopTrader are only recognised inside the H5 path.
            if (link != null && link.toString().startsWith("https://brokerlink.example")) {
                //Open_Live
                if (link.toString().contains("Open_Live")) {
                    appLinkType = 1
                }
                //Deposit
                else if (link.toString().contains("Deposit")) {
                    appLinkType = 2
                }
                else if (link.toString().contains("h5/app/H5")){
                    if (link.toString().contains("link=")){
                        // Stores the text between the first "link=" and any second one;
                        // "...H5?link=abc" saves "abc" as url_h5, and the second element exists
                        // because contains already matched.
                        val split = link.toString().split("link=")
                        PreferenceHelper.putString("url_h5", split.getOrNull(1))
                        appLinkType = 3
                    }else if (link.toString().contains("Coupon")){
                        appLinkType = 4
                    }else if (link.toString().contains("TopTrader")){
                        appLinkType = 5
                    }
                }
            } else if (link.toString()
                    .startsWith("https://applink-one.example/") || link.toString()
                    .startsWith("https://applink-two.example/")
            ) {
                //type Invite code
                val deepLinkValue = link?.getQueryParameter("deep_link_value")
                if (deepLinkValue != null) {
                    if (deepLinkValue.contains("code-")) {
                        appLinkType = 7
                        // drop(5) removes the five characters of "code-" when they start the
                        // value, so "code-AB12" stores "AB12".
                        val code = deepLinkValue.drop(5)
                        PreferenceHelper.putString("invite_code_register", code)
                    } else if (deepLinkValue.contains("mt4id-")) {
                        appLinkType = 7
                        // Drops six characters for "mt4id-", so "mt4id-900" stores "900".
                        val code = deepLinkValue.drop(6)
                        PreferenceHelper.putString("invite_code_register", code)
                    }
                }

                //type Signal Source
                val deepLinkSub1 = link?.getQueryParameter("deep_link_sub1")
                // Runs after the invite check, so a URI carrying both parameters ends with
                // appLinkType 8; signal sources are ignored when the user is logged out.
                if (deepLinkSub1 != null && UserSession.isLoggedIn() && deepLinkSub1.contains("spid-")) {
                    appLinkType = 8
                    // Strips "spid-", so "spid-42" stores "42".
                    val id = deepLinkSub1.drop(5)
                    PreferenceHelper.putString("id_signal_source", id)
                }
            }

        }
        //Firebase dynamics
        val pendingDynamicLinkData = m63.a(k53.a).a(intent)
        // Asynchronous: the listener may run after initData's timer has started, and a non-null
        // link also triggers routing in onResume; failures are ignored and leave dynamicLink null.
        pendingDynamicLinkData
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri?
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.a()
                    dynamicLink = deepLink?.toString()?.trim()
                }
            }
            .addOnFailureListener(this) { }

        if (PreferenceHelper.getBoolean("style_follow_system", false)) {
            // When the app follows the system theme, style_state becomes 1 in night mode and 0
            // otherwise.
            val mode = if (VauApplication.getInstance()
                    .resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
            )
                0
            else 1
            PreferenceHelper.putInt("style_state", mode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Routes straight to main or welcome once a link has arrived, bypassing skipActivity's
        // link matching.
        if (dynamicLink != null) {
            openMainOrWelcome()
        }
    }

    override fun initData() {
        super.initData()
        AppStatusUtils.refreshState()
        AppStatusUtils.loadState()
        AppConfigLoader.load()
        // Account switches route immediately; other launches wait 3000 ms in a coroutine that
        // lifecycleScope cancels if the activity is destroyed first.
        if (isSwitchAccount){
            skipActivity()
        }else{
            splashJob = lifecycleScope.launch(ee2.c()) {
                delay(3000)
                skipActivity()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        binding.btnSkip.setOnClickListener {
            // Cancelling the timer stops skipActivity from running again later, and any active
            // dialog is dismissed before routing.
            splashJob?.cancel()
            getActiveDialog()?.dismiss()
            skipActivity()
            finish()
        }
    }

    override fun initWindow() {
        super.initWindow()
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun initView() {
        super.initView()
        // A stored startup image URL replaces the bundled splash drawable; an empty string falls
        // back to the drawable.
        val url = PreferenceHelper.getString("app_start_up_image_url", "")
        ImageLoader.load(
            binding.ivSplash,
            if (url.isEmpty()) R.drawable.splash_screen else url,
            binding.ivSplash,
            od2.c
        )
        binding.btnSkip.visibility = View.VISIBLE
    }
}
