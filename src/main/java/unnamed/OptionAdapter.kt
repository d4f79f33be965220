package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.QuestionOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The answers to one question of the application form; the chosen answer is bold. */
class OptionAdapter : BaseQuickAdapter<QuestionOption, BaseViewHolder>(R.layout.item_option) {

    private var selectedId = -1

    /** The id of the chosen answer; -1 when none is chosen. */
    fun setSelectedId(id: Int) {
        selectedId = id
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: QuestionOption) {
        val name = holder.getView<TextView>(R.id.tvName)
        name.text = item.getShowItemValue()
        val selected = item.id != null && item.id == selectedId
        name.setTextColor(ThemeUtils.getAttrColor(context,
            if (selected) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff))
        if (selected) ViewClickUtils.applySelectedStyle(name) else ViewClickUtils.applyNormalStyle(name)
    }
}
