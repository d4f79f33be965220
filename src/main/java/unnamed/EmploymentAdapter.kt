package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.EmploymentQuestionObj
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The employment questions of the application form, each with the answer chosen for it. [selected]
 * maps each question id to the id of its chosen answer (-1 while none is chosen); it is the
 * presenter's own map, so a row shows a new choice once it is redrawn.
 */
class EmploymentAdapter(private val selected: Map<Int, Int>) :
    BaseQuickAdapter<EmploymentQuestionObj, BaseViewHolder>(R.layout.item_employment_question) {

    override fun convert(holder: BaseViewHolder, item: EmploymentQuestionObj) {
        holder.setText(R.id.tvQuestion, item.desc)
        val chosenId = selected[item.questionId.toIntSafe()] ?: -1
        val chosen = item.questionOptions?.firstOrNull { it.id != null && it.id == chosenId }
        val answer = holder.getView<TextView>(R.id.tvAnswer)
        answer.text = chosen?.getShowItemValue().orEmpty()
        answer.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
    }
}
