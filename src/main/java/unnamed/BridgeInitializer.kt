/*
 * Runs once per process, and it follows the installed app's debuggable flag.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebView

/**
 * JS 桥 WebView 的一次性设置：可调试的安装包里允许用浏览器调试 WebView 内容
 */
object BridgeInitializer {

    @Volatile
    private var initialized = false

    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        // The infix and binds tighter than !=, so this tests the FLAG_DEBUGGABLE bit.
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        WebView.setWebContentsDebuggingEnabled(debuggable)
    }
}
