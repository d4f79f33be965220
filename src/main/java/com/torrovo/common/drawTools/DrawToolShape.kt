package com.torrovo.common.drawTools

/**
 * The style of a drawing as the drawing panel edits it: colour, alpha (0 to 255), line width in
 * px and line style code.
 */
data class DrawToolShape(
    val color: Int = 0,
    val alpha: Int = 255,
    val width: Int = 0,
    val style: Int = 0,
)
