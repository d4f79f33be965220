/*
 * Shows each colour int as a cell background and keeps one selected position. A tap first moves
 * the mark and redraws, then reports the colour and position to the listener.
 */
package unnamed

import android.view.View
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The colours an indicator line can take, as cells; a tap picks one and marks it. */
class IndicatorColorAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_color_pick) {

    /**
     * -1 marks no cell until a tap or setSelectedPosition.
     */
    private var selectedPosition = -1
    private var onColorSelect: ((color: Int, position: Int) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            setSelectedPosition(position)
            onColorSelect?.invoke(getItem(position), position)
        }
    }

    fun setOnColorSelectListener(listener: ((color: Int, position: Int) -> Unit)?) {
        onColorSelect = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        val cell = holder.getView<View>(R.id.vColorCell)
        cell.setBackgroundColor(item)
        // The holder position counts header rows, so subtracting them gives the data index: with
        // one header, data item 2 sits at position 3.
        val selected = holder.bindingAdapterPosition - headerLayoutCount == selectedPosition
        cell.isSelected = selected
        cell.scaleX = if (selected) 0.8f else 1f
        cell.scaleY = if (selected) 0.8f else 1f
    }
}
