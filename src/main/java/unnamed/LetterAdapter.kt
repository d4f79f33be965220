package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.SelectNationalityObj

/**
 * The index letters beside a country list, one for each letter group of [dataList]; the letter of
 * the group in view is highlighted, and tapping a letter reports its group's position.
 */
class LetterAdapter(
    private val context: Context,
    val dataList: List<ResidenceObj>
) : RecyclerView.Adapter<LetterAdapter.ViewHolder>() {

    interface OnLetterClickListener {
        fun onLetterClick(position: Int)
    }

    /** The letters of the nationality list, whose groups are reported to [listener]. */
    constructor(context: Context, list: List<SelectNationalityObj>, listener: OnLetterClickListener) :
        this(context, list.map { group -> ResidenceObj().apply { letterName = group.letterName } }) {
        setOnItemClickListener { _, position -> listener.onLetterClick(position) }
    }

    private var selectedLetter: String? = null
    private var onItemClick: ((View?, Int) -> Unit)? = null

    private val highlightColor: Int by lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val textColor: Int by lazy { ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff) }

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClick = listener
    }

    /** Highlights [letter] (no letter when null) and redraws the changed rows. */
    fun setSelectedLetter(letter: String?) {
        if (letter == selectedLetter) return
        selectedLetter = letter
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val letter: TextView = view.requireViewById(R.id.tvNavLetterRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nav_letter, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val letter = dataList[position].letterName.orEmpty()
        holder.letter.text = letter
        holder.letter.setTextColor(if (letter.isNotEmpty() && letter == selectedLetter) highlightColor else textColor)
        holder.itemView.setOnClickListener { v -> onItemClick?.invoke(v, holder.bindingAdapterPosition) }
    }
}
