package unnamed

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds plain shapes in code. */
object DrawableUtil {

    /** A rectangle filled with [color] whose corners are rounded by [radius] pixels. */
    @JvmStatic
    fun createDrawable(color: Int, radius: Float): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius
    }
}
