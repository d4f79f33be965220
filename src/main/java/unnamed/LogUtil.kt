/*
 * Every output call checks isEnabled, which reads the debuggable flag from the app's
 * ApplicationInfo on each call. In a non-debuggable build nothing reaches Logcat, yet e and print
 * with report set to true still pass the error to CrashReporter. The forms without a tag use
 * DEFAULT_TAG.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.util.Log
import cn.com.torrovo.common.application.VauApplication

/**
 * 日志：只在可调试的包中输出到 Logcat
 */
object LogUtil {

    private const val DEFAULT_TAG = "torrovo"

    @JvmStatic
    fun isEnabled(): Boolean {
        // runCatching covers a failure to read the application context; logging is then off.
        val info = runCatching { VauApplication.context.applicationInfo }.getOrNull() ?: return false
        // This parses as (flags and FLAG_DEBUGGABLE) != 0, because infix calls bind tighter than
        // !=.
        return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    @JvmStatic
    fun log(msg: Any?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun log(tag: String, msg: Any?) = d(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: Any?) {
        // A null msg logs the text "null".
        if (isEnabled()) Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun d(msg: Any?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun i(tag: String, msg: Any?) {
        if (isEnabled()) Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun i(msg: Any?) = i(DEFAULT_TAG, msg)

    @JvmStatic
    fun w(tag: String, msg: Any?) {
        if (isEnabled()) Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun w(msg: Any?) = w(DEFAULT_TAG, msg)

    /**
     * 错误日志；report 为 true 时同时交给 [CrashReporter]
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: Any?, report: Boolean = false) {
        if (isEnabled()) {
            // A Throwable is logged with its stack trace, using its message, which may be null.
            if (msg is Throwable) Log.e(tag, msg.message, msg) else Log.e(tag, msg.toString())
        }
        if (report) {
            // A message that is not a Throwable is wrapped in an Exception: for example, tag "Api"
            // with msg "timeout" gives "Api: timeout".
            CrashReporter.recordException(msg as? Throwable ?: Exception("$tag: $msg"))
        }
    }

    @JvmStatic
    fun e(msg: Any?) = e(DEFAULT_TAG, msg)

    /**
     * 按 [Log] 的优先级（Log.DEBUG、Log.INFO…）输出；report 为 true 时同时交给 [CrashReporter]
     */
    @JvmStatic
    fun print(tag: String, msg: Any?, report: Boolean, priority: Int, error: Throwable?) {
        // The stack trace of error, if there is one, is added after a line break.
        if (isEnabled()) Log.println(priority, tag, msg.toString() + (error?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        if (report) {
            // The report goes on error when one is given, otherwise on a new Exception built from
            // tag and msg.
            CrashReporter.recordException(error ?: Exception("$tag: $msg"))
        }
    }
}
