package cn.com.torrovo.common.view.kchart.toolbar

import android.graphics.Color
import androidx.annotation.DrawableRes
import cn.com.torrovo.R
import unnamed.ColorItem

/**
 * The choices of the k-line drawing toolbar: the colours of the colour picker, the tools the
 * toolbar starts with and the icon of each line width.
 */
object DrawingToolData {

    private const val DEFAULT_LINE_WIDTH = 2

    private val colors = listOf(
        "#FF3D3D", "#FF9F0A", "#FFD60A",
        "#00C853", "#00B8D4", "#2962FF",
        "#AA00FF", "#FFFFFF", "#1E1E1E"
    )

    fun getColorCells(): List<ColorItem> = colors.map { ColorItem(Color.parseColor(it)) }

    /** Handle, paint colour (the first colour), line width and delete, collapsed. */
    fun getToolItems(): List<ToolbarItem> = listOf(
        ToolbarItem.Handle(R.drawable.icon2_kline_draw_tools_handle),
        ToolbarItem.PaintColor(R.drawable.icon2_kline_draw_tools_color, false, Color.parseColor(colors.first())),
        ToolbarItem.LineThickness(getLineIconRes(DEFAULT_LINE_WIDTH), false, DEFAULT_LINE_WIDTH),
        ToolbarItem.Delete(R.drawable.icon2_kline_draw_tools_delete)
    )

    /** The icon of a line [width] in pixels; widths above 4 show the widest. */
    @DrawableRes
    fun getLineIconRes(width: Int): Int = when {
        width <= 1 -> R.drawable.icon2_kline_draw_line_thickness_1
        width == 2 -> R.drawable.icon2_kline_draw_line_thickness_2
        width == 3 -> R.drawable.icon2_kline_draw_line_thickness_3
        else -> R.drawable.icon2_kline_draw_line_thickness_4
    }
}
