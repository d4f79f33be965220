/*
 * Wraps Firebase Performance custom traces named after StartTrace, keeping each started Trace in
 * runningTraces under its resolved name until it is stopped or dropped. toStTrace swaps in the St
 * variant for a logged-in live session, on both start and stop, so the keys match. Cold-start
 * traces, whose names contain "Perf_v6_Start", are ignored once AppStartMonitor marks startup
 * finished. The two AppCreate traces are stopped only after an uninterrupted Splash or
 * Splash-then-Main sequence from a non-external intent, and any failed check calls
 * clearStartTraces, which drops them and sets that mark. Nothing starts or stops while
 * AppStartMonitor's preference flag is set.
 */
package cn.com.torrovo.util.opt

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.annotation.Keep
import cn.com.torrovo.common.application.VauApplication
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.ConcurrentHashMap
import unnamed.CrashReporter
import unnamed.LogUtil
import unnamed.TraceChecker
import unnamed.UserSession
import com.google.firebase.perf.FirebasePerformance

object PerfTraceUtil {

    /**
     * Each constant's name is both the Firebase trace name and the runningTraces key; the St
     * constants are reached only through toStTrace.
     */
    @Keep
    enum class StartTrace {
        Perf_v6_Start_AppCreate_SplashCreate,
        Perf_v6_Start_SplashCreate_SplashFirst,
        Perf_v6_Start_SplashFirst_StartMain,
        Perf_v6_Start_StartMain_MainCreate,
        Perf_v6_Start_MainCreate_MainFirst,
        Perf_v6_Start_MainFirst_TradeFirst,
        Perf_v6_Start_AppCreate_TradeFirst,
        Perf_v6_Start_St_AppCreate_SplashCreate,
        Perf_v6_Start_St_SplashCreate_SplashFirst,
        Perf_v6_Start_St_SplashFirst_StartMain,
        Perf_v6_Start_St_StartMain_MainCreate,
        Perf_v6_Start_St_MainCreate_MainFirst,
        Perf_v6_Start_St_MainFirst_TradeFirst,
        Perf_v6_Start_St_AppCreate_TradeFirst,
        Perf_v6_Order_Create_First,
        Perf_v6_Order_St_Create_First,
        Perf_v6_Order_St_First_Finish,
        Perf_v6_Signals_strategy_Create_First,
        Perf_v6_Signals_strategy_First_Finish,
        Perf_v6_Promo_Create_First,
        Perf_v6_Promo_First_Finish,
        Perf_v6_Profile_Create_First,
        Perf_v6_Profile_First_Finish,
        Perf_v6_Account_Create_First,
        Perf_v6_Account_First_Finish,
        Perf_v6_H5_Create_LoadUrl,
        Perf_v6_H5_LoadUrl_Finish,
        Perf_v6_H5_All_Finish,
        Perf_v6_InitHelper_Start_Connected,
        Perf_v6_InitHelper_St_Start_Connected,
    }

    private const val TAG = "PerfTraceUtil"

    /**
     * Keyed by resolved trace name; starting the same name again replaces the earlier entry.
     */
    val runningTraces by lazy { ConcurrentHashMap<String, Trace>() }
    /**
     * Simple names of the first two created activities, in order.
     */
    val activityNames by lazy { arrayListOf<String>() }

    fun recordActivity(activity: Activity?) {
        if (activity != null) {
            // Capped at two, so Splash, then Main, then Trade leaves [SplashActivity,
            // MainActivity].
            if (activityNames.size < 2) {
                activityNames.add(activity.javaClass.simpleName)
            }
        }
    }

    // 根据当前状态和intent类型判断是否可以进行某项追踪
    fun canContinueTrace(traceName: String, intent: Intent?): Boolean {
        // Only the two AppCreate traces are gated here, and any other name passes. Both are
        // checked by their unmapped enum names.
        when (traceName) {
            StartTrace.Perf_v6_Start_AppCreate_SplashCreate.name -> {
                return if (isSplashOnly()) { // 判断当前应用启动顺序
                    if (isExternalLaunchIntent(intent)) {
                        clearStartTraces(); // 清理冷启Trace
                        false
                    } else {
                        true
                    }
                } else {
                    clearStartTraces(); // 清理冷启Trace
                    false
                }
            }

            StartTrace.Perf_v6_Start_AppCreate_TradeFirst.name -> {
                return if (isSplashToMainFlow()) { // 判断当前应用启动顺序
                    if (isExternalLaunchIntent(intent)) {
                        clearStartTraces(); // 清理冷启Trace
                        false
                    } else {
                        true
                    }
                } else {
                    clearStartTraces(); // 清理冷启Trace
                    false
                }
            }
        }

        return true
    }

    // 添加首帧追踪监听器
    fun addFirstFrameTrace(view: View?, stopTrace: StartTrace, startTrace: StartTrace, intent: Intent? = null,) {
        if (isPerfDisabled() || view == null) return
        view.viewTreeObserver.addOnDrawListener(FirstFrameTraceListener(stopTrace, intent, startTrace, view))
    }

    // 检查性能监控是否被禁用
    fun isPerfDisabled(): Boolean {
        // A missing monitor counts as enabled; only the preference flag disables tracing.
        val appStartMonitor = AppStartMonitor.getInstance(VauApplication.context)
        return appStartMonitor != null && appStartMonitor.isStartPrefEnabled()
    }

    // 检查启动标志是否设置
    fun isStartupFlagSet(): Boolean {
        val appStartMonitor = AppStartMonitor.getInstance(VauApplication.context)
        return appStartMonitor != null && appStartMonitor.isStartupFinished()
    }

    // 判断是否为外部启动Intent
    fun isExternalLaunchIntent(intent: Intent?): Boolean {
        // Any check below that matches also ends cold-start measurement through clearStartTraces,
        // so calling this has side effects.
        if (intent == null) return false

        // 首先检查 FCM 第一组特殊标记
        val fromFcm = intent.getStringExtra("start_up_from_fcm")
        if (TextUtils.equals(fromFcm, "start_up_from_fcm")) {
            clearStartTraces()
            return true
        }

        // 检查 FCM 第一组字符串
        if (intent.extras?.containsKey("fcm_type") == true &&
            intent.extras?.containsKey("fcm_data_p") == true
        ) {
            clearStartTraces()
            return true
        }

        // 检查 FCM 第二组字符串
        if (intent.extras?.containsKey("fcm_type") == false &&
            intent.extras?.containsKey("fcm_data_p") == true
        ) {
            // With no extras at all, both comparisons see null, so neither FCM branch matches.
            clearStartTraces()
            return true
        }
        // 获取应用链接数据
        val data = intent.data
        val dataStr = data?.toString()
        // The second operand alone is enough, so any non-null data URI counts as external,
        // whatever its scheme.
        if ((data != null && dataStr?.startsWith("sampleapp://") == true) ||
            intent.data != null
        ) {
            clearStartTraces()
            return true
        }

        // 检查是否包含 dynamic_links
        if (intent.extras?.containsKey("dynamic_links") == true) {
            clearStartTraces()
            return true
        }

        // 检查是否包含 is_switch_account
        if (intent.extras?.containsKey("is_switch_account") == true) {
            clearStartTraces()
            return true
        }

        // 检查是否包含 isLaunchLogin 并且其值为 true
        if (intent.extras?.getBoolean("isLaunchLogin", false) ?: false) {
            // Null extras yield false through the elvis default.
            clearStartTraces()
            return true
        }

        // 检查从touch启动
        val appLinkType = intent.getIntExtra("app_link_type", -1)

        // -1 means the extra is absent; any other value, including 0, counts as external.
        if (appLinkType != -1) {
            clearStartTraces()
            return true
        }
        return false
    }

    // 判断是否为未被打断的Splash到Main启动流程
    fun isSplashToMainFlow(): Boolean {
        // True only for [SplashActivity…, MainActivity…] while startup is unfinished. For example,
        // [SplashActivity] alone fails and clears cold-start traces, which also blocks later ones.
        val result = activityNames.size == 2 && activityNames[0].contains("SplashActivity")
                && activityNames[1].contains("MainActivity") && !isStartupFlagSet()

        if (!result) {
            clearStartTraces() // 被打断，清除冷启动活动相关Trace
        }

        return result
    }

    // 判断是否仅有Splash活动
    fun isSplashOnly(): Boolean {
        // True only when exactly one activity, a Splash one, has been created and startup is
        // unfinished.
        val result = activityNames.size == 1 && activityNames[0].contains("SplashActivity") && !isStartupFlagSet()

        if (!result) {
            clearStartTraces() // 被打断，清除冷启动活动相关Trace
        }

        return result
    }

    // 开始追踪指定名称的Trace
    fun startTrace(trace: StartTrace?, intent: Intent? = null,) {
        // 检查Trace是否为空或性能监控是否被禁用
        if (trace == null || isPerfDisabled()) return
        // Exceptions while creating or starting the trace are reported to CrashReporter, not
        // thrown.
        try {
            // Mapped before the check, so the St variants of cold-start traces still contain
            // "Perf_v6_Start".
            val name = toStTrace(trace).name // 获取Trace名称
            LogUtil.log(TAG, "startTrace:${name}")
            if (name.contains("Perf_v6_Start") && isStartupFlagSet()) return // 检查是否已经开始启动流程
            val traceInstance = FirebasePerformance.getInstance().newTrace(name) // 创建新的Trace实例
            // Stored before start() so that stopTrace can find it under the same mapped name.
            runningTraces[name] = traceInstance // 将Trace实例存入映射表中
            traceInstance.start() // 启动Trace
        } catch (e: Exception) {
            // 异常处理：记录异常信息
            CrashReporter.recordException(Exception("startTrace e" + e.message))
        }

    }

    // 清除所有名称包含"Perf_v6_Start"的Trace
    fun clearStartTraces() {
        // Marks startup finished first, so any start or stop of a cold-start trace after this call
        // returns early.
        val appStartMonitor = AppStartMonitor.getInstance(VauApplication.context)

        // 1. 设置启动流程是否完成的监控状态
        appStartMonitor?.setStartupFinished(true)

        // 2. 遍历所有正在运行的Trace，并移除所有名称包含"Perf_v6_Start"的Trace
        val iterator: MutableIterator<MutableMap.MutableEntry<String, Trace>> =
            runningTraces.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val name = entry.key
            if (name.contains("Perf_v6_Start")) {
                // Entries are dropped without stop(); removing while iterating is allowed on a
                // ConcurrentHashMap.
                runningTraces.remove(name)
            }
        }
    }

    // 停止追踪指定名称的Trace
    fun stopTrace(trace: StartTrace?, intent: Intent? = null,) {
        // 检查Trace是否为空或性能监控是否被禁用
        if (trace == null || isPerfDisabled()) return

        // Gating uses the unmapped name while removal uses the mapped one. In a logged-in live
        // session, for example, Perf_v6_Start_AppCreate_TradeFirst is checked but
        // Perf_v6_Start_St_AppCreate_TradeFirst is removed.
        if (!canContinueTrace(trace.name, intent)) {
            val name = toStTrace(trace).name // 获取Trace名称
            runningTraces.remove(name)
            return
        }

        try {
            // 将Trace转换为不同环境下的Trace
            val name = toStTrace(trace).name

            // 检查是否为冷启动Trace且已开始启动流程
            if (name.contains("Perf_v6_Start") && isStartupFlagSet()) {
                // Once startup is marked finished, a running cold-start trace is discarded without
                // stop().
                runningTraces.remove(name) // 移除该Trace
                return
            }

            // 获取正在运行的Trace实例
            val traceInstance = runningTraces[name] ?: return

            // 检查Trace是否超过最大持续时间
            if (TraceChecker.exceeds(traceInstance, AppStartMonitor.ONE_MINUTE_MICROS)) {
                // TraceChecker.exceeds receives one minute in microseconds (60,000,000); when it
                // returns true, the trace is discarded without stop().
                runningTraces.remove(name) // 移除超过时间的Trace
                return
            }

            LogUtil.i(TAG, "stopTrace :${name}")
            // A stop without a prior start finds no entry in the lookup above and does nothing.
            traceInstance.stop() // 停止Trace
            runningTraces.remove(name) // 从映射表中移除Trace
        } catch (e: Exception) {
            // 异常处理：记录异常信息
            CrashReporter.recordException(Exception("stopTrace e" + e.message))
        }
    }

    // 在视图的首帧绘制完成时停止多个Trace
    fun addStopOnFirstFrame(view: View?, intent: Intent?, vararg traces: StartTrace,) {
        // 检查是否有Trace传入或者性能监控是否被禁用
        if (traces.isNotEmpty() && !isPerfDisabled() && view != null) {
            // 在视图的ViewTreeObserver中添加OnDrawListener
            view.viewTreeObserver
                .addOnDrawListener(FirstFrameStopListener(traces, view, intent))
        }
    }

    /**
     * Checked on every call, so if the session changes between start and stop, the two lookups use
     * different keys and the stop finds nothing.
     */
    fun toStTrace(trace: StartTrace): StartTrace {
        if (UserSession.isLoggedIn() && UserSession.isLive()) {
            return when (trace) {
                StartTrace.Perf_v6_Start_AppCreate_SplashCreate -> StartTrace.Perf_v6_Start_St_AppCreate_SplashCreate
                StartTrace.Perf_v6_Start_SplashCreate_SplashFirst -> StartTrace.Perf_v6_Start_St_SplashCreate_SplashFirst
                StartTrace.Perf_v6_Start_SplashFirst_StartMain -> StartTrace.Perf_v6_Start_St_SplashFirst_StartMain
                StartTrace.Perf_v6_Start_StartMain_MainCreate -> StartTrace.Perf_v6_Start_St_StartMain_MainCreate
                StartTrace.Perf_v6_Start_MainCreate_MainFirst -> StartTrace.Perf_v6_Start_St_MainCreate_MainFirst
                StartTrace.Perf_v6_Start_MainFirst_TradeFirst -> StartTrace.Perf_v6_Start_St_MainFirst_TradeFirst
                StartTrace.Perf_v6_Start_AppCreate_TradeFirst -> StartTrace.Perf_v6_Start_St_AppCreate_TradeFirst
                StartTrace.Perf_v6_InitHelper_Start_Connected -> StartTrace.Perf_v6_InitHelper_St_Start_Connected
                else->trace
            }
        } else {
            return trace
        }
    }
}
