package cn.com.torrovo.common.view.kchart.toolbar

import cn.com.torrovo.R
import unnamed.LineStyle
import unnamed.LineThicknessItem

/**
 * The options of the k-line drawing toolbar's line pickers.
 */
object ToolbarConfig {

    object LineStyles {

        /** Line widths 1 to 4 pixels, each with its icon. */
        fun thicknessStyles(): List<LineThicknessItem> =
            (1..4).map { width -> LineThicknessItem(DrawingToolData.getLineIconRes(width), width) }

        /** Solid and dashed lines; the item's width holds the [LineStyle] value. */
        fun dashedStyles(): List<LineThicknessItem> = LineStyle.entries.map { style ->
            val icon = if (style == LineStyle.DASHED) {
                R.drawable.icon2_kline_draw_line_dashed
            } else {
                DrawingToolData.getLineIconRes(2)
            }
            LineThicknessItem(icon, style.value)
        }
    }
}
