package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.util.TypedValue
import android.view.Display
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.roundToInt

/**
 * Converts between dp and pixels with the screen's density, and reads the screen's size, its
 * system bars and cut-out insets.
 */
object DensityUtil {

    private val displayMetrics get() = Resources.getSystem().displayMetrics

    private fun toPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)

    /** [dp] in whole pixels. */
    @JvmStatic
    fun dp2px(dp: Int): Int = toPx(dp.toFloat()).roundToInt()

    /** [dp] in whole pixels. */
    @JvmStatic
    fun dp2px(dp: Double): Int = toPx(dp.toFloat()).roundToInt()

    /** [dp] in pixels, for sizes drawn on a canvas. */
    @JvmStatic
    fun dp2px(dp: Float): Float = toPx(dp)

    /** [px] pixels in whole dp. */
    @JvmStatic
    fun px2dp(px: Float): Int = (px / displayMetrics.density).roundToInt()

    /** This many dp in whole pixels. */
    val Int.dp: Int get() = dp2px(this)

    /** A day or month number with a leading zero below ten ("07"). */
    @JvmStatic
    fun twoDigits(value: Int): String = String.format("%02d", value)

    @JvmStatic
    fun getScreenWidth(): Int = displayMetrics.widthPixels

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = displayMetrics.heightPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The tallest a bottom list may grow: three quarters of the screen. */
    @JvmStatic
    fun getDefaultMaxHeight(): Int = (getScreenHeight() * 0.75).toInt()

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    private fun systemInsets(activity: Activity?) = activity?.window?.decorView
        ?.let { ViewCompat.getRootWindowInsets(it) }
        ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

    /** Height of the navigation bar that [activity] shows now; 0 when it shows none. */
    @JvmStatic
    fun getNavigationBarHeight(activity: Activity?): Int = activity?.window?.decorView
        ?.let { ViewCompat.getRootWindowInsets(it) }
        ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0

    /** Width that system bars and a cut-out take at the left edge (landscape). */
    @JvmStatic
    fun getLeftInset(activity: Activity?): Int = systemInsets(activity)?.left ?: 0

    /** Width that system bars and a cut-out take at the right edge (landscape). */
    @JvmStatic
    fun getRightInset(activity: Activity?): Int = systemInsets(activity)?.right ?: 0

    /** Dims (or restores, with 1f) the whole window of [activity] behind a popup. */
    @JvmStatic
    fun setWindowAlpha(activity: Activity?, alpha: Float) {
        val window = activity?.window ?: return
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }

    /** Frames per second of the default display (any context, visual or not, can ask). */
    @JvmStatic
    fun refreshRate(context: Context): Float {
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        return display?.refreshRate?.takeIf { it > 0f } ?: 60f
    }

    /** Keeps the window's content out of screenshots and recordings while a dialog shows card data. */
    @JvmStatic
    fun applyDialogWindow(window: Window?) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /** Undoes [applyDialogWindow]. */
    @JvmStatic
    fun restoreWindow(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
