/*
 * Hosts FlutterBoost pages in a transparent activity on a cached engine, and styles its own status
 * and navigation bars from the app theme. Every lifecycle callback first makes sure the shared
 * engine is initialized before calling the superclass. onCreate sets the theme before
 * super.onCreate and registers the activity in the stack, and onDestroy removes it. Overlay
 * updates go to applyStatusBarStyle.
 */
package cn.com.torrovo.flutter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowManager
import cn.com.torrovo.R
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import unnamed.ActivityStack
import unnamed.CrashReporter
import unnamed.FlutterEngineManager
import unnamed.LoadingDialog
import unnamed.LogUtil
import unnamed.ScreenshotHelper
import unnamed.ScreenshotListener
import unnamed.StatusBarHelper
import unnamed.ThemeHelper

/**
 * 自定义FlutterActivity
 */
class VauFlutterBoostActivity : FlutterBoostActivity() {

    companion object Launcher {
        /**
         * 自定义启动方式
         *
         * @param options 详细参数
         */
        fun launch(context: Context, options: FlutterBoostRouteOptions) {
            // The unique id, page name and arguments are passed straight from the route options
            // into the cached-engine intent.
            context.startActivity(
                FlutterBoostActivity
                    .CachedEngineIntentBuilder(VauFlutterBoostActivity::class.java)
                    .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                    .uniqueId(options.uniqueId())
                    .url(options.pageName())
                    .urlParams(options.arguments())
                    .build(context)
            )
        }
    }

    /**
     * The dialog is only built on the first getLoadingDialog call, so dismissLoadingDialog creates
     * it even if it was never shown.
     */
    private val loadingDialog = lazy { LoadingDialog(this) }


    @SuppressLint("UseKtx")
    fun applyNavigationBarTheme(isLight: Boolean) {
        val window = window
        if (isLight) {
            // Dark navigation bar icons are only requested on API 30 and above; older versions get
            // only the bar colour.
            if (Build.VERSION.SDK_INT >= 30) {
                window.insetsController?.setSystemBarsAppearance(
                    APPEARANCE_LIGHT_NAVIGATION_BARS,
                    APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            }
        }
        // When isLight is false, only the colour changes here; the appearance flag is left as it
        // was.
        window.navigationBarColor = if (isLight)
            getColor(R.color.cffffff)
        else
            getColor(R.color.c1a1d20)
    }

    fun applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= 29) {
            window.isStatusBarContrastEnforced = false
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The layout flags are ORed into the existing bits, so flags already set stay in place and
        // content can draw under the transparent status bar.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT
        // Status bar icon brightness follows the app theme.
        val light = ThemeHelper.isLightTheme()
        StatusBarHelper.setStatusBarLightMode(window, light)
    }

    // 确保Flutter引擎已初始化
    fun ensureFlutterEngine() {
        // Every lifecycle override calls this, so the manager's check stops it from initializing
        // twice; the completion callback is empty.
        if (!FlutterEngineManager.isInitialized()) {
            LogUtil.log("zt flutter Activity中初始化引擎")
            FlutterEngineManager.initialize(this.application) { }
        }
    }

    fun captureBitmap(callback: (Bitmap?) -> Unit) {
        // Below API 26 the renderer bitmap is returned at once. From API 26 the screenshot helper
        // is tried first, and on error the failure is recorded and the renderer bitmap is returned
        // instead.
        if (Build.VERSION.SDK_INT < 26) {
            callback(getRendererBitmap())
        } else {
            requestScreenshot(object : ScreenshotListener {
                override fun onSuccess(bitmap: Bitmap?) {
                    callback(bitmap)
                }

                override fun onError(message: String?) {
                    CrashReporter.recordException(Exception(message))
                    callback(getRendererBitmap())
                }
            })
        }
    }

    fun requestScreenshot(callback: ScreenshotListener) {
        ScreenshotHelper.capture(this, callback)
    }

    fun getRendererBitmap(): Bitmap? = flutterEngine?.renderer?.bitmap

    fun getLoadingDialog(): LoadingDialog {
        return loadingDialog.value
    }

    fun dismissLoadingDialog() {
        // Exceptions from the dialog are printed and swallowed, so callers go on.
        try {
            if (getLoadingDialog().isShowing) {
                getLoadingDialog().dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoadingDialog() {
        // A dialog is not shown while the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            if (getLoadingDialog().isShowing) {
                return
            }

            if (getLoadingDialog().isShowing) {
                return
            }
            getLoadingDialog().show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ensureFlutterEngine()
        // 设置 曜石原生 背景主题
        val isLight = ThemeHelper.isLightTheme()
        // The theme must be set before super.onCreate to take effect on the window.
        setTheme(if (isLight) R.style.TintAppTheme else R.style.AppTheme)
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().addActivity(this)
        // 设置导航栏的颜色
        applyNavigationBarTheme(isLight)
    }

    override fun onDestroy() {
        ensureFlutterEngine()
        super.onDestroy()
        ActivityStack.getInstance().removeActivity(this)
    }

    override fun onPause() {
        ensureFlutterEngine()
        super.onPause()
    }

    override fun onResume() {
        ensureFlutterEngine()
        super.onResume()
    }

    /**
     * The super method is not called, so bar styling comes only from applyStatusBarStyle.
     */
    override fun onUpdateSystemUiOverlays() {
        // 不要自动改变最上面状态栏的颜色，我们自己处理
        applyStatusBarStyle()
    }

}
