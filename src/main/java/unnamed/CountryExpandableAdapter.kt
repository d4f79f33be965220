/*
 * Only the child rows are built here; LetterGroupAdapter provides the letter headers from letterOf
 * and the rows from childrenOf. A row matching selectId gets a tinted background and the selected
 * text style, and every other row gets both reset.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectNationalityObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail

/**
 * The nationalities grouped by letter; the one with id [selectId] (the current choice) is
 * highlighted. Tapping a row reports its group and position to [listener].
 */
class CountryExpandableAdapter(
    context: Context,
    list: List<SelectNationalityObj>,
    private val selectId: String?,
    private val listener: ChildClickListener
) : LetterGroupAdapter<SelectNationalityObj, SelectNationalityObjDetail>(context, list) {

    interface ChildClickListener {
        fun onChildClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * Resolved on first use, when a selected row is first bound.
     */
    private val highlightColor: Int by lazy { ContextCompat.getColor(context, R.color.c0e00c79c) }

    override fun letterOf(group: SelectNationalityObj): String? = group.letterName

    override fun childrenOf(group: SelectNationalityObj): List<SelectNationalityObjDetail>? = group.list

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = inflateChild(convertView, parent)
        val item = getChild(groupPosition, childPosition)
        val name = view.requireViewById<TextView>(R.id.tvCountryName)
        name.text = item?.nationality
        // A null or empty selectId highlights nothing.
        val selected = !selectId.isNullOrEmpty() && item?.id == selectId
        // Colour 0 clears a tint left on a recycled row.
        name.setBackgroundColor(if (selected) highlightColor else 0)
        if (selected) ViewClickUtils.applySelectedStyle(name) else ViewClickUtils.applyNormalStyle(name)
        // The divider is hidden below a group's last row and below the selected row.
        view.requireViewById<View>(R.id.gapline).visibility = if (isLastChild || selected) View.GONE else View.VISIBLE
        // Set on each bind so a recycled view reports its current position.
        view.setOnClickListener { listener.onChildClick(groupPosition, childPosition) }
        return view
    }
}
