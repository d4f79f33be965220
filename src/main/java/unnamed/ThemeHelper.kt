/*
 * Static helpers that read the app's theme from SpManager's style state and report device and app
 * details. Every theme method derives from isLightTheme: only a stored 1 means dark, and any other
 * value, including the default 0, means light. isSystemDarkMode reads the system's night mode
 * instead, which can differ from the app's theme. Most device helpers return an empty string
 * rather than null when the platform has no value.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import android.os.Build
import android.provider.Settings
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.storage.SpManager
import java.util.TimeZone
import java.util.UUID

/**
 * 主题状态与设备、应用信息（请求参数、日志中使用）
 */
object ThemeHelper {

    /** 主题：SpManager 的 style_state 为 1 时是深色 */
    @JvmStatic
    fun isLightTheme(): Boolean = SpManager.getStyleState(0) != 1

    @JvmStatic
    fun isDarkTheme(): Boolean = !isLightTheme()

    @JvmStatic
    fun getThemeName(): String = if (isLightTheme()) "light" else "dark"

    /** 带当前主题（浅色 TintAppTheme / 深色 AppTheme）的 Context */
    @JvmStatic
    fun getThemedContext(context: Context): Context =
        ContextThemeWrapper(context, if (isLightTheme()) R.style.TintAppTheme else R.style.AppTheme)

    /** 按当前主题取浅色或深色下的颜色 */
    @ColorInt
    @JvmStatic
    fun getColor(context: Context, @ColorRes lightColorRes: Int, @ColorRes darkColorRes: Int): Int =
        ContextCompat.getColor(context, if (isLightTheme()) lightColorRes else darkColorRes)

    /** 系统当前是否为深色模式 */
    @JvmStatic
    fun isSystemDarkMode(): Boolean {
        // Keeps only the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not dark.
        val mode = VauApplication.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * ANDROID_ID, or an empty string when it is null.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String =
        Settings.Secure.getString(VauApplication.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 每次交易请求的事件 ID */
    @JvmStatic
    fun getEventId(): String = UUID.randomUUID().toString().replace("-", "")

    /** 设备时区相对 UTC 的小时数 */
    @JvmStatic
    fun getTimeZone(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000)

    @JvmStatic
    fun getVersionName(): String {
        val context = VauApplication.context
        // A failed package lookup and a null versionName both give an empty string.
        return runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    }

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    /** 应用数据目录名（包名） */
    @JvmStatic
    fun getDirName(): String = VauApplication.context.packageName
}
