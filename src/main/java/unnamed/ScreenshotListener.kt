package unnamed

import android.graphics.Bitmap

/** Gets the picture of a screenshot, or why none could be taken. */
interface ScreenshotListener {
    fun onSuccess(bitmap: Bitmap?)

    fun onError(message: String?)
}
