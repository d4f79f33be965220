package unnamed

import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The rows of a drop-down list that opens under an input: one text per row, and the row whose
 * text equals the input's current text shows as chosen.
 */
class PopupListData : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list) {

    private var selectedText: String? = null

    /** Marks the row whose text equals [text] as chosen. */
    fun setSelectedText(text: String?) {
        selectedText = text
        notifyDataSetChanged()
    }

    /** Shows [list], replacing the rows shown before. */
    fun setData(list: List<String>?) {
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val chosen = item == selectedText
        holder.setText(R.id.tvSelectText, item)
            .setVisible(R.id.ivSelectCheck, chosen)
        holder.getView<android.widget.TextView>(R.id.tvSelectText).isSelected = chosen
    }
}
