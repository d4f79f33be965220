package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Draws views into bitmaps, for screenshots that are saved or shared. */
object ViewShotUtils {

    /** What [view] shows now, at its laid-out size; null when there is no view or it has no size. */
    @JvmStatic
    fun viewToBitmap(view: View?): Bitmap? {
        if (view == null || view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
        view.draw(canvas)
        return bitmap
    }
}
