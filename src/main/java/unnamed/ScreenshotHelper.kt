package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Pictures of what is on screen: a view drawn into a bitmap, or the whole window copied from the
 * display (which also catches surfaces such as a Flutter page).
 */
object ScreenshotHelper {

    /** The view as drawn now. */
    fun capture(view: View): Bitmap = view.toBitmap()

    /** Copies the activity's window; the listener hears on the main thread. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun capture(activity: Activity, listener: ScreenshotListener) {
        val decorView = activity.window.decorView
        if (decorView.width <= 0 || decorView.height <= 0) {
            listener.onError("the window has no size yet")
            return
        }
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        try {
            PixelCopy.request(activity.window, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    listener.onSuccess(bitmap)
                } else {
                    listener.onError("PixelCopy failed with result $result")
                }
            }, Handler(Looper.getMainLooper()))
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message)
        }
    }
}
