package unnamed

/**
 * The fixed sizes, in pixels, of the skeleton shapes named by their style codes (C01…C22 cells,
 * G01…G17 groups, S16…S32 stripes); shapes not listed here take the width of the view.
 */
object SkeletonSizes {
    val heightC01 = DensityUtil.dp2px(160f)
    val heightC02 = DensityUtil.dp2px(40f)
    val heightC03 = DensityUtil.dp2px(16f)
    val heightC05 = DensityUtil.dp2px(120f)
    val heightC06 = DensityUtil.dp2px(20f)
    val widthC07 = DensityUtil.dp2px(60f)
    val heightC08 = DensityUtil.dp2px(48f)
    val widthC09 = DensityUtil.dp2px(80f)
    val heightC10 = DensityUtil.dp2px(200f)
    val widthC11 = DensityUtil.dp2px(48f)
    val heightC12 = DensityUtil.dp2px(48f)
    val heightC13 = DensityUtil.dp2px(14f)
    val widthC13 = DensityUtil.dp2px(252f)
    val widthC14 = DensityUtil.dp2px(120f)
    val heightC14 = DensityUtil.dp2px(12f)
    val heightC15 = DensityUtil.dp2px(80f)
    val widthC16 = DensityUtil.dp2px(160f)
    val heightC17 = DensityUtil.dp2px(100f)
    val sizeC18 = DensityUtil.dp2px(40f)
    val heightC21 = DensityUtil.dp2px(120f)
    val heightC22 = DensityUtil.dp2px(56f)
    val sizeG17 = DensityUtil.dp2px(64f)
    val heightS16 = DensityUtil.dp2px(16f)
    val heightS32 = DensityUtil.dp2px(32f)
    val gapC20 = DensityUtil.dp2px(8f)
    val gapG03 = DensityUtil.dp2px(4f)
    val gapG05 = DensityUtil.dp2px(8f)
    val gapG06 = DensityUtil.dp2px(12f)

    /**
     * Width and height of a shape that can repeat on one row ("C11-4"). A shape that spans the
     * view has no size of its own and is refused.
     */
    fun sizeOf(style: String): Pair<Float, Float> = when (style) {
        "C07" -> widthC07 to heightC06
        "C09" -> widthC09 to heightC06
        "C11" -> widthC11 to heightC06
        "C12" -> widthC11 to heightC12
        "C13" -> widthC13 to heightC13
        "C14" -> widthC14 to heightC14
        "C16" -> widthC16 to heightC06
        "C18" -> sizeC18 to sizeC18
        "C20" -> sizeC18 to heightC02
        else -> throw IllegalArgumentException("skeleton style $style has no fixed size")
    }
}
