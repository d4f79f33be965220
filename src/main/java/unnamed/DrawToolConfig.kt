package unnamed

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue

/**
 * The look of the k-line drawing tools that does not come from a drawing's own style: the handles
 * shown on a selected drawing, how close a touch must come to grab one, and the price labels.
 */
object DrawToolConfig {

    /** The sizes in px for the device's density, made anew on each call. */
    @JvmStatic
    fun styleConfig(): DrawStyleConfig {
        val metrics = Resources.getSystem().displayMetrics
        return DrawStyleConfig(
            handleRadius = 4f * metrics.density,
            handleStrokeWidth = 1.5f * metrics.density,
            touchSlop = 12f * metrics.density,
            labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, metrics),
            labelPadding = 3f * metrics.density,
            handleFillColor = Color.WHITE,
            labelTextColor = Color.WHITE,
        )
    }
}

/** See [DrawToolConfig.styleConfig]. */
data class DrawStyleConfig(
    val handleRadius: Float,
    val handleStrokeWidth: Float,
    val touchSlop: Float,
    val labelTextSize: Float,
    val labelPadding: Float,
    val handleFillColor: Int,
    val labelTextColor: Int,
)
