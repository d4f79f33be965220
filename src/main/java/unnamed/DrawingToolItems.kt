package unnamed

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

// The choices that the chart's drawing toolbar offers: colours, line widths and line styles.

/** A colour cell of the drawing toolbar's colour picker. */
data class ColorItem(@ColorInt val color: Int)

/** A line the drawing toolbar offers: the icon that shows it and its width in pixels. */
data class LineThicknessItem(
    @DrawableRes val iconResId: Int,
    val width: Int
)

/** How a drawn line is stroked; [value] is what a drawing record stores. */
enum class LineStyle(val value: Int) {
    SOLID(0),
    DASHED(1)
}
