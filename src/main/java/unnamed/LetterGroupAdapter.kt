package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import cn.com.torrovo.R

/**
 * A picker list grouped by letter: each group [G] is a letter header over its rows [C]; the
 * subclass binds a row ([getChildView], from the row layout that [inflateChild] gives).
 */
abstract class LetterGroupAdapter<G, C>(
    protected val context: Context,
    private val groups: List<G>,
) : BaseExpandableListAdapter() {

    /** The letter shown over [group]. */
    protected abstract fun letterOf(group: G): String?

    /** The rows of [group]. */
    protected abstract fun childrenOf(group: G): List<C>?

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int = childrenOf(groups[groupPosition])?.size ?: 0

    override fun getGroup(groupPosition: Int): G = groups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): C? =
        groups.getOrNull(groupPosition)?.let { childrenOf(it) }?.getOrNull(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number_letter, parent, false)
        view.requireViewById<TextView>(R.id.tvItemLetter).text = letterOf(groups[groupPosition])
        view.requireViewById<View>(R.id.viewTopLine).visibility = if (groupPosition == 0) View.GONE else View.VISIBLE
        return view
    }

    /** The row view to bind: [convertView] or a new row; its number column is left empty. */
    protected fun inflateChild(convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number, parent, false)
        view.requireViewById<TextView>(R.id.tvCountryNumber).text = ""
        return view
    }
}
