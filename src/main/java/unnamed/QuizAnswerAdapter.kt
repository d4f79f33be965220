/*
 * Binds each question to a radio group that is rebuilt on every bind, with one button per answer
 * string. The checked state is read from the shared answerMap, and a pick writes back into it
 * before onAnswerChanged runs.
 */
package unnamed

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
 * The ASIC quiz: each question with its answers, of which one is picked. The picked answer of each
 * question is written into [answerMap] under the question's subjectGuid (the map the view model
 * submits), and [onAnswerChanged] runs after each pick.
 */
class QuizAnswerAdapter(
    private val answerMap: MutableMap<String, String>,
    private val onAnswerChanged: () -> Unit,
) : RecyclerView.Adapter<QuizAnswerAdapter.ViewHolder>() {

    private val items = mutableListOf<QuestionObj>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.requireViewById(R.id.tvQuestion)
        val answers: RadioGroup = view.requireViewById(R.id.rgAnswers)
    }

    fun setItems(list: List<QuestionObj>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_questionnaire, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Questions without a subjectGuid all share the key that orEmpty gives.
        val key = item.subjectGuid.orEmpty()
        val context = holder.itemView.context
        holder.question.text = "${position + 1}. ${item.description.orEmpty()}"
        // The listener is cleared before the old buttons are removed and the new ones are checked.
        // This stops a recycled row's rebuild from firing it and writing an answer under another
        // question's key.
        holder.answers.setOnCheckedChangeListener(null)
        holder.answers.removeAllViews()
        item.answer.orEmpty().forEach { answer ->
            holder.answers.addView(RadioButton(context).apply {
                // The group tracks the checked button by its id, so each new button needs one.
                id = View.generateViewId()
                text = answer
                setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
                // Restores the saved pick by comparing the stored text with each answer.
                isChecked = answerMap[key] == answer
            })
        }
        holder.answers.setOnCheckedChangeListener { group, checkedId ->
            val button = group.findViewById<RadioButton>(checkedId) ?: return@setOnCheckedChangeListener
            answerMap[key] = button.text.toString()
            onAnswerChanged()
        }
    }
}
