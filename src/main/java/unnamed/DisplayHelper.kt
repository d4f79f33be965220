package unnamed

import android.content.res.Resources

/** Display metrics of the device. */
object DisplayHelper {

    /** The factor from sp to px, with the user's font size setting. */
    @JvmStatic
    fun scaledDensity(): Float = Resources.getSystem().displayMetrics.scaledDensity
}
