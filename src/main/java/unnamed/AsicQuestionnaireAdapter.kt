/*
 * Shows each question as numbered text with a RadioGroup of its answers, which is rebuilt on every
 * bind. selectMap records the picked answer text by adapter position. Binding checks the button
 * whose text equals the stored answer, so a recycled row still shows its pick.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.QuestionObj

/**
 * The ASIC questionnaire: each question with its answers, of which one is picked. The picked answers
 * are kept by question position ([getSelectMap]); [list] is the presenter's own list, refilled in
 * place.
 */
class AsicQuestionnaireAdapter(
    private val context: Context,
    private val list: MutableList<QuestionObj>
) : RecyclerView.Adapter<AsicQuestionnaireAdapter.ViewHolder>() {

    /**
     * Values are answer texts, not indexes. Nothing here clears the map, so picks stay keyed by
     * position when the list is refilled.
     */
    private val selectMap = mutableMapOf<Int, String>()

    /** The picked answer of each question, by the question's position. */
    fun getSelectMap(): MutableMap<Int, String> = selectMap

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.requireViewById(R.id.tvQuestion)
        val answers: RadioGroup = view.requireViewById(R.id.rgAnswers)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_questionnaire, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Position 0 with description "X" shows "1. X".
        holder.question.text = "${position + 1}. ${item.description.orEmpty()}"
        // The listener is removed before the rebuild, so setting isChecked on new buttons does not
        // write into selectMap.
        holder.answers.setOnCheckedChangeListener(null)
        holder.answers.removeAllViews()
        item.answer.orEmpty().forEachIndexed { index, answer ->
            holder.answers.addView(RadioButton(context).apply {
                // Each button needs its own id so the RadioGroup can track which one is checked.
                id = View.generateViewId()
                text = answer
                tag = index
                setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
                isChecked = selectMap[position] == answer
            })
        }
        holder.answers.setOnCheckedChangeListener { group, checkedId ->
            val button = group.findViewById<RadioButton>(checkedId) ?: return@setOnCheckedChangeListener
            // The position is read when the click happens rather than taken from the bind. It is
            // NO_POSITION while the row is being removed or updated, and then the pick is not
            // recorded.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) selectMap[at] = button.text.toString()
        }
    }
}
