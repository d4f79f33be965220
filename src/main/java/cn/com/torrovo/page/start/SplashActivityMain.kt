/*
 * Splash screen that runs start-up work and picks the next screen. onCreate finishes early on a
 * launcher relaunch of an existing task; otherwise it starts traces, initialises helpers, closes
 * other activities and logs a device record. initData2 then navigates at once on an account switch
 * or after splashDelay via timeoutRunnable, which the skip view cancels; navigateNext runs at most
 * once per instance.
 */
package cn.com.torrovo.page.start

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import cn.com.torrovo.MainActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.msg.PushParam
import cn.com.torrovo.util.StartupHelper
import cn.com.torrovo.util.opt.PerfTraceUtil
import unnamed.AccountState
import unnamed.ActivitySplashBinding
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.CrashReporter
import unnamed.DateFormatter
import unnamed.ErrorLog
import unnamed.ErrorLogStore
import unnamed.IconResources
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.PerfMonitor
import unnamed.StatusBarHelper
import unnamed.ThemeHelper
import unnamed.UserSession
import unnamed.imageOptionsLoad

open class SplashActivityMain<VB : ActivitySplashBinding, VM : SplashViewModel>
    : BaseMvvmActivity<ActivitySplashBinding, SplashViewModel>() {

    /**
     * Set from the isSwitchAccount extra in onCreate; when true, initData2 skips the delay and
     * navigateNext never shows WelcomeActivity.
     */
    private var switchingAccount = false
    /**
     * Set by the first navigateNext call so a later timer tick or skip tap returns without opening
     * another screen.
     */
    private var launched = false

    private val pushType by lazy { intent.getStringExtra("fcm_type") ?: "" }

    val pushParam by lazy {
        intent.extras?.getParcelable<PushParam>("fcm_data_p")
    }

    /**
     * One instance, so the Runnable posted in initData2 is the one removeCallbacks removes.
     */
    val timeoutRunnable by lazy {
        Runnable { navigateNext() }
    }

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Milliseconds before timeoutRunnable fires, so 2000 keeps the splash up for two seconds.
     */
    private val splashDelay = 2000L

    //状态栏
    override fun onRestoreData(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    // 初始化视图
    override fun initView() {
        val imageUrl = SpManager.getAppStartUpImageUrl("")
        // A cached URL shows that image; otherwise the vector animation plays, if the drawable is
        // an AnimatedVectorDrawable.
        if (imageUrl.isNotBlank()) {
            binding.ivAnim.visibility = View.GONE
            binding.ivSplash.imageOptionsLoad(
                imageUrl,
                binding.ivSplash,
                DiskCacheStrategy.DATA
            )
        } else {
            binding.ivAnim.visibility = View.VISIBLE
            (binding.ivAnim.drawable as? AnimatedVectorDrawable)?.start()
        }
        binding.skipView.visibility = View.VISIBLE
    }

    /**
     * 是否为从桌面图标重新拉起（任务已存在）的启动页
     */
    fun isLaunchRedirect(): Boolean {
        // True only for a launcher MAIN intent brought to front, with the flag on, when this
        // activity is not the task root.
        return isSplashTaskEnabled() && isLauncherIntent() && !isTaskRoot
    }

    /**
     * 保存显示模式
     */
    fun saveDisplayMode() {
        // With follow-system true (true is passed as the default), system dark mode is stored as
        // style state 1 and light as 0; otherwise the stored state is left alone.
        if (SpManager.getStyleFollowSystem(true)) {
            SpManager.setStyleState(if (ThemeHelper.isSystemDarkMode()) 1 else 0)
        }
    }

    fun isLauncherIntent(): Boolean {
        val intent = intent ?: return false
        return intent.action == Intent.ACTION_MAIN &&
                intent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true &&
                (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
    }

    /**
     * 启动页任务链取反开关
     * true -> 启动页不参与
     * false -> 启动页参与
     */
    fun isSplashTaskEnabled(): Boolean {
        return AppConfig.isFeatureEnabled("android_splash_task")
    }

    fun navigateNext() {
        if (launched) return
        launched = true

        // Push data wins: MainActivity gets the push type and payload, and the welcome check is
        // skipped.
        if (pushParam != null) {
            startActivityDelayed(
                MainActivity::class.java,
                Bundle().also {
                    it.putString("fcm_type", pushType)
                    it.putParcelable("fcm_data_p", pushParam ?: PushParam())
                },
            )
            finish()
        } else {
            // getAppStartFirst is passed true as its default; WelcomeActivityMain.goToMain writes
            // false, so the welcome screen shows only until then.
            if (SpManager.getAppStartFirst(true) && !switchingAccount) {
                openActivity(WelcomeActivity::class.java)
                finish()
            } else {
                openActivity(MainActivity::class.java)
                finish()
            }
        }
    }

    fun startPerfTrace() {
        PerfTraceUtil.apply {
            stopTrace(PerfTraceUtil.StartTrace.Perf_v6_Start_AppCreate_SplashCreate, intent)
            startTrace(PerfTraceUtil.StartTrace.Perf_v6_Start_SplashCreate_SplashFirst, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val trace = PerfMonitor.startTrace("Method->SplashActivity_onCreate")

        window.apply {
            StatusBarHelper.setStatusBarTransparent(this)
            StatusBarHelper.setStatusBarLightMode(this, true)
        }

        super.onCreate(savedInstanceState)

        // A relaunch is reported with the current activity list, and the activity finishes before
        // any traces, helpers or navigation start.
        if (isLaunchRedirect()) {
            val size = ActivityStack.getInstance().getActivityList().size
            CrashReporter.recordException(
                Exception(
                    "SplashActivity_onCreate Intent:$intent size=$size activity:${
                        ActivityStack.getInstance().getActivityList()
                    }"
                )
            )
            finish()
            trace.stop()
            return
        }

        startPerfTrace()

        window.apply {
            StatusBarHelper.setNavigationBarTransparent(this)
            PerfTraceUtil.addFirstFrameTrace(
                decorView,
                PerfTraceUtil.StartTrace.Perf_v6_Start_SplashCreate_SplashFirst,
                PerfTraceUtil.StartTrace.Perf_v6_Start_SplashFirst_StartMain,
                intent
            )
        }

        CrashReporter.apply {
            init()
        }

        AppConfig.init()

        intent.extras?.apply {
            switchingAccount = getBoolean("isSwitchAccount", false)
        }

        ActivityStack.getInstance().apply {
            finishAllExcept(SplashActivity::class.java)
        }

        // Logged-in users get an ErrorLog row with time, device model, OS, version and time zone;
        // only a positive offset gets a plus sign, e.g. 8 gives +8 and -5 stays -5.
        if (UserSession.isLoggedIn()) {
            val logStore = ErrorLogStore.getInstance()
            val errorLog = ErrorLog()
            errorLog.setTimestamp(System.currentTimeMillis().toString())
            errorLog.setDate(DateFormatter.formatNow("dd/MM/yyyy HH:mm:ss"))
            val timeZone = ThemeHelper.getTimeZone()
            errorLog.setDeviceInfo("model:${ThemeHelper.getModel()}  os:${ThemeHelper.getOsVersion()}  versions:${ThemeHelper.getVersionName()}  time zone:${if (timeZone > 0) "+" else ""}$timeZone")
            errorLog.setAccountId(UserSession.getAccountId())
            logStore.insert(errorLog)
        }

        saveDisplayMode()

        IconResources.init()

        StartupHelper.init()

        trace.stop()
    }


    override fun onDestroy() {
        // Removing the pending timer stops navigateNext from running after the activity is gone.
        mainHandler.removeCallbacks(timeoutRunnable)
        super.onDestroy()
    }

    override fun initData2() {
        super.initData2()
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_InitHelper_Start_Connected)
        AccountState.sync()
        // During an account switch there is no wait: navigation happens as soon as data init runs.
        if (switchingAccount) {
            navigateNext()
        } else {
            mainHandler.postDelayed(timeoutRunnable, splashDelay)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.skipView.setOnClickListener {
            mainHandler.removeCallbacks(timeoutRunnable)
            navigateNext()
            finish()
        }
    }

}
