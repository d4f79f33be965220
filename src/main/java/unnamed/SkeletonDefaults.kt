package unnamed

import android.graphics.Color

/**
 * What a skeleton placeholder uses where its layout sets no attribute: spacings and radius in dp,
 * the shimmer angle in degrees, the block and shimmer colours.
 */
object SkeletonDefaults {
    /** Three list rows: a title line, a text line and a short line each. */
    const val skeletonStyle = "C06,C03,C04,C06,C03,C04,C06,C03,C04"
    const val horizontalSpace = 8
    const val verticalCellSpace = 8
    const val verticalGroupSpace = 20
    const val radius = 4
    const val shimmerAngle = 45
    val solidColor = Color.parseColor("#E6E6E6")
    val shimmerColor = Color.parseColor("#F5F5F5")
    const val isMirror = false
}
