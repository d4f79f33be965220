/*
 * Sets window-level system bar behaviour: transparent status and navigation bars, drawing under
 * the status bar, and light or dark bar icons. setStatusBarTransparent and restore switch
 * setDecorFitsSystemWindows in opposite directions. getBottomBarHeight reads the platform's
 * navigation bar dimension.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import cn.com.torrovo.common.application.VauApplication

/**
 * 状态栏与导航栏：透明、沉浸，以及图标颜色
 */
object StatusBarHelper {

    /** 状态栏透明，内容延伸到状态栏下方 */
    @JvmStatic
    fun setStatusBarTransparent(window: Window) {
        // The status bar colour set below only takes effect when the translucent flag is cleared
        // and the window draws the bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
    }

    /** 导航栏透明 */
    @JvmStatic
    fun setNavigationBarTransparent(window: Window) {
        // This follows the same flag order as the status bar method, so that the transparent
        // colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT
    }

    /** 取消沉浸，内容回到状态栏下方 */
    @JvmStatic
    fun restore(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Only the two layout flags are cleared; every other systemUiVisibility bit is kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
    }

    /** lightMode 为 true 时浅色背景、深色图标 */
    @JvmStatic
    fun setStatusBarLightMode(window: Window, lightMode: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightMode
    }

    /**
     * When lightMode is true, the navigation bar icons turn dark for a light background.
     */
    @JvmStatic
    fun setNavigationBarLightMode(window: Window, lightMode: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = lightMode
    }

    /** 底部导航栏高度（px），没有时为 0 */
    @JvmStatic
    fun getBottomBarHeight(): Int {
        val resources = VauApplication.context.resources
        // This is the system dimension, so it is read whether or not a bar is currently shown; an
        // id of 0 means the resource does not exist.
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
