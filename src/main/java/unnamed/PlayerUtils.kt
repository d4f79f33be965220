package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.util.Locale

/**
 * Helpers of the video players: play times as text, the window's brightness, and the full-screen
 * mode that hides the status and navigation bars.
 */
object PlayerUtils {

    /** [millis] as "mm:ss", or "h:mm:ss" from one hour. */
    fun formatTime(millis: Long): String {
        val totalSeconds = (millis.coerceAtLeast(0L) / 1000)
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /** The activity that [context] belongs to; fails where there is none. */
    fun findActivity(context: Context): Activity {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        throw IllegalStateException("$context belongs to no activity")
    }

    /** The window's brightness from 0 to 1; where the window follows the system, the system's. */
    fun getBrightness(context: Context): Float {
        val own = findActivity(context).window.attributes.screenBrightness
        if (own >= 0f) return own
        val system = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        return system / 255f
    }

    /** Sets the window's brightness, 0 to 1. */
    fun setBrightness(context: Context, brightness: Float) {
        val window = findActivity(context).window
        val attributes = window.attributes
        attributes.screenBrightness = brightness.coerceIn(0f, 1f)
        window.attributes = attributes
    }

    private fun controller(activity: Activity) =
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)

    fun hideStatusBar(activity: Activity, fullScreen: Boolean) {
        controller(activity).hide(WindowInsetsCompat.Type.statusBars())
        if (fullScreen) activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun showStatusBar(activity: Activity, fullScreen: Boolean) {
        controller(activity).show(WindowInsetsCompat.Type.statusBars())
        if (fullScreen) activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun hideNavigationBar(activity: Activity) {
        controller(activity).hide(WindowInsetsCompat.Type.navigationBars())
    }

    fun showNavigationBar(activity: Activity) {
        controller(activity).show(WindowInsetsCompat.Type.navigationBars())
    }

    /** Lays the content under the bars, which come back on a swipe and hide again. */
    fun setImmersive(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        controller(activity).systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
