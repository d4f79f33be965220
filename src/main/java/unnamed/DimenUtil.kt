/*
 * Turns fixed dp and sp sizes into pixels for the chart's decorations and animation steps. It
 * reads the system display metrics on every call and caches nothing. Int results are rounded to
 * the nearest pixel, while Float results stay unrounded for drawing on a canvas.
 */
package unnamed

import android.content.res.Resources
import android.util.TypedValue

/**
 * Sizes of the k-line chart's decorations (order labels, logo, legends, cross line) and the
 * distance steps of its value-range animation, in pixels for the device's density.
 */
object DimenUtil {

    /**
     * Plain density multiplication with no font scaling: 4 dp at density 2.75 is 11.0 px.
     */
    private fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    /**
     * Unlike dp, this goes through applyDimension with the sp unit, so the user's font size
     * setting also scales text sizes such as orderTextSize.
     */
    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)

    /**
     * Adding 0.5 before truncating rounds to nearest for non-negative sizes: 1 dp at density 2.75
     * gives 2.75 + 0.5 = 3.25, so 3 px; 2 dp gives 5.5 + 0.5 = 6 px.
     */
    private fun dpInt(value: Float): Int = (dp(value) + 0.5f).toInt()

    @JvmStatic fun lineWidth(): Int = dpInt(1f)

    @JvmStatic fun strokeWidth(): Int = dpInt(1f)

    @JvmStatic fun cornerRadius(): Int = dpInt(2f)

    @JvmStatic fun iconSize(): Float = dp(4f)

    @JvmStatic fun iconHeight(): Float = dp(8f)

    @JvmStatic fun labelMargin(): Float = dp(4f)

    @JvmStatic fun labelPaddingSmall(): Float = dp(2f)

    @JvmStatic fun arrowLabelMargin(): Float = dp(2f)

    @JvmStatic fun orderTextSize(): Float = sp(10f)

    @JvmStatic fun orderLabelMarginLeft(): Float = dp(12f)

    @JvmStatic fun logoMarginBottom(): Float = dp(8f)

    @JvmStatic fun logoBottomOffset(): Float = dp(16f)

    @JvmStatic fun defaultLogoMarginBottom(): Float = dp(16f)

    @JvmStatic fun logoWidth(): Int = dpInt(60f)

    @JvmStatic fun logoPadding(): Int = dpInt(8f)

    @JvmStatic fun legendSpacing(): Int = dpInt(4f)

    @JvmStatic fun legendTextHeight(): Int = dpInt(10f)

    @JvmStatic fun timeTextOffset(): Float = dp(10f)

    /** How far the drawing tools' clip reaches below the price pane: the time strip. */
    @JvmStatic fun bottomOffset(): Float = dp(20f)

    @JvmStatic fun magnifierSize(): Int = dpInt(100f)

    @JvmStatic fun tinyDistance(): Float = dp(4f)

    @JvmStatic fun shortDistance(): Float = dp(8f)

    @JvmStatic fun smallDistance(): Float = dp(16f)

    @JvmStatic fun nearDistance(): Float = dp(16f)

    @JvmStatic fun mediumDistance(): Float = dp(32f)

    @JvmStatic fun farDistance(): Float = dp(48f)

    @JvmStatic fun longDistance(): Float = dp(64f)

    @JvmStatic fun largeDistance(): Float = dp(100f)

    @JvmStatic fun hugeDistance(): Float = dp(200f)

    @JvmStatic fun maxDistance(): Float = dp(400f)

    @JvmStatic fun tinyStep(): Float = dp(1f)

    @JvmStatic fun smallStep(): Float = dp(2f)

    @JvmStatic fun mediumStep(): Float = dp(4f)

    @JvmStatic fun largeStep(): Float = dp(10f)

    @JvmStatic fun extraLargeStep(): Float = dp(16f)
}
