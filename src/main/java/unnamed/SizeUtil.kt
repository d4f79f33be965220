package unnamed

import android.content.res.Resources

/** Sizes in px from dp, with the device's density. */
object SizeUtil {

    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
