package unnamed

import android.content.res.Resources

/** Converts indicator line widths to pixels. */
object Dimens {
    /** At least one pixel: THIN (1 dp) at density 2.75 is 3 px. */
    @JvmStatic
    fun toPixels(width: LineWidth?): Int =
        maxOf(1, ((width ?: LineWidth.THIN).dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt())
}
