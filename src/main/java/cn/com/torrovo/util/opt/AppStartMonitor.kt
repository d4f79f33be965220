/*
 * Decides once, at the first activity creation, whether cold-start tracing is over, and logs
 * create, pause, resume and destroy events of activities to CrashReporter. getInstance returns one
 * shared instance, and register attaches it as the Application's activity callbacks. PerfTraceUtil
 * reads the resulting flag, and clearStartTraces sets it through setStartupFinished.
 * DeferredStartFlag, if run before any activity exists, sets skipFlag so the first activity then
 * marks startup finished.
 */
package cn.com.torrovo.util.opt

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import cn.com.torrovo.common.storage.SpManager
import com.google.firebase.perf.metrics.AppStartTrace
import java.util.concurrent.TimeUnit
import unnamed.CrashReporter

class AppStartMonitor private constructor(context: Context) : Application.ActivityLifecycleCallbacks {
    /**
     * Replaced by the Application in register, and passed to
     * AppStartTrace.isAnyAppProcessInForeground at the first activity creation.
     */
    private var appContext: Context? = context.getApplicationContext()

    /**
     * Read once in init; when true, PerfTraceUtil treats tracing as disabled and the first
     * activity marks startup finished.
     */
    private val isStartPrefEnabled: Boolean

    private var isStartupFinished = false

    private var registered = false

    /**
     * Zero until the first onActivityCreated; DeferredStartFlag also reads it to tell whether an
     * activity has been created yet.
     */
    private var firstCreateTime: Long = 0

    private var skipFlag = false

    /**
     * Process start on the elapsedRealtime clock, so firstCreateTime minus this is the launch
     * delay; for example, 70,000 − 5,000 = 65,000 ms exceeds one minute and marks startup
     * finished.
     */
    private var startprefTime: Long = 0

    @Synchronized
    fun register(context: Context) {
        // Repeat calls do nothing; if the application context is not an Application, registered
        // stays false and a later call can retry.
        if (registered) {
            return
        }
        val app = context.getApplicationContext()
        if (app is Application) {
            (app as Application).registerActivityLifecycleCallbacks(this)
            registered = true
            appContext = app
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        OptHelper.recordActivityCreated(activity)
        PerfTraceUtil.recordActivity(activity)

        CrashReporter.logEvent(activity.javaClass.kotlin.simpleName,"onCreate")

        // Only the first created activity decides the startup state.
        if (firstCreateTime != 0L) {
            return
        }

        val appStartTraceFlag = AppStartTrace.isAnyAppProcessInForeground(appContext)
        firstCreateTime = SystemClock.elapsedRealtime()

        val activityName = activity.javaClass.simpleName
        // Startup is marked finished when the preference is set, when the first activity arrives
        // over a minute after process start, when it is not SplashActivity, when DeferredStartFlag
        // already ran, or when the flag from AppStartTrace.isAnyAppProcessInForeground is false.
        if (isStartPrefEnabled) {
            isStartupFinished = true
        } else if ((firstCreateTime - startprefTime > ONE_MINUTE_MILLIS) || (!activityName.contains("SplashActivity") || skipFlag)) {
            isStartupFinished = true
        } else if (!appStartTraceFlag) {
            isStartupFinished = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        CrashReporter.logEvent(activity.javaClass.kotlin.simpleName,"onDestroy")
    }

    override fun onActivityPaused(activity: Activity) {
        CrashReporter.logEvent(activity.javaClass.kotlin.simpleName,"onPause")
    }

    override fun onActivityResumed(activity: Activity) {
        CrashReporter.logEvent(activity.javaClass.kotlin.simpleName,"onResume")
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    class DeferredStartFlag(val activity: AppStartMonitor?) : Runnable {
        override fun run() {
            if (activity != null && activity!!.firstCreateTime == 0L) {
                activity!!.skipFlag = true
            }
        }
    }

    /**
     * @return true 表示不再统计冷启动相关Trace
     */
    fun isStartupFinished(): Boolean {
        return isStartupFinished
    }

    fun isStartPrefEnabled(): Boolean {
        return isStartPrefEnabled
    }

    fun setStartupFinished(startup: Boolean) {
        this.isStartupFinished = startup
    }

    companion object {
        @Volatile
        private var instance: AppStartMonitor? = null

        private val ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1)
        val ONE_MINUTE_MICROS: Long = TimeUnit.MINUTES.toMicros(1)

        /**
         * Double-checked locking on the volatile instance; the context of every call after the
         * first is ignored.
         */
        fun getInstance(context: Context): AppStartMonitor? {
            if (instance == null) {
                synchronized(AppStartMonitor::class.java) {
                    if (instance == null) {
                        instance = AppStartMonitor(context)
                    }
                }
            }
            return instance
        }
    }

    init {
        this.isStartPrefEnabled = SpManager.getAppStartFirst(true)
        this.startprefTime = Process.getStartElapsedRealtime()
    }
}
