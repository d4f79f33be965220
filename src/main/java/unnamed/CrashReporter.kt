/*
 * init installs the crash handler once and syncs the user. logEvent sends events only while
 * collection is on. refresh and clearUser keep Firebase's user id and properties in step with the
 * session.
 */
package unnamed

import android.os.Bundle
import cn.com.torrovo.common.application.VauApplication
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 异常与用户上下文：异常写入错误日志；当前用户与账户作为 Firebase Analytics 的用户 ID 与用户属性，
 * 页面生命周期记为事件
 */
object CrashReporter {

    private var collectionEnabled = true

    private val analytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(VauApplication.context)

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /** 未捕获的异常先记录，再交给原来的处理器 */
    @JvmStatic
    fun init() {
        // Non-null after the first call, so a repeated init does not wrap the handler twice.
        if (previousHandler != null) return
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        previousHandler = previous ?: Thread.UncaughtExceptionHandler { _, _ -> }
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            recordException(throwable)
            // With no earlier handler, the exception stops here after being logged.
            previous?.uncaughtException(thread, throwable)
        }
        refresh()
    }

    @JvmStatic
    fun recordException(throwable: Throwable) {
        LogUtil.e("CrashReporter", throwable)
    }

    @JvmStatic
    fun logEvent(name: String?, value: String?) {
        // The local flag starts true and stops events as soon as setCollectionEnabled(false) runs.
        if (!collectionEnabled) return
        analytics.logEvent("screen_lifecycle", Bundle().apply {
            putString("screen", name)
            putString("event", value)
        })
    }

    @JvmStatic
    fun setCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        analytics.setAnalyticsCollectionEnabled(enabled)
    }

    /** 关联设备或用户标识 */
    @JvmStatic
    fun setUser(id: String?) {
        analytics.setUserProperty("user_identity", id)
    }

    /** 登录、切换账户后同步当前用户与账户 */
    @JvmStatic
    fun refresh() {
        // Empty values are sent as null, so Firebase keeps no value rather than an empty one.
        analytics.setUserId(UserSession.getUserId().ifEmpty { null })
        analytics.setUserProperty("account_type", UserSession.getAccountType().ifEmpty { null })
    }

    /** 登出或登录失败时清除用户信息 */
    @JvmStatic
    fun clearUser() {
        analytics.setUserId(null)
        analytics.setUserProperty("account_type", null)
        analytics.setUserProperty("user_identity", null)
    }
}
