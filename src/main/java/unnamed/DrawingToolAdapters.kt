package unnamed

import android.graphics.drawable.GradientDrawable
import android.view.View
import cn.com.torrovo.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// The pickers of the chart's drawing toolbar: the colour cells and the line widths and styles.

/** The colour cells of the drawing toolbar, each a round swatch of its colour. */
class ColorPickAdapter : BaseListAdapter<ColorItem>(R.layout.item_color_pick) {

    override fun convert(holder: BaseViewHolder, item: ColorItem) {
        holder.getView<View>(R.id.vColorCell).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item.color)
        }
    }
}

/** The line widths or styles of the drawing toolbar, each shown by its icon. */
class LineStyleAdapter : BaseListAdapter<LineThicknessItem>(R.layout.item_line_style) {

    override fun convert(holder: BaseViewHolder, item: LineThicknessItem) {
        holder.setImageResource(R.id.ivLineStyle, item.iconResId)
    }
}
