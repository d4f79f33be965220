/*
 * Shows country dialing codes in an expandable list, with letter headers as groups and countries
 * as children, and highlights the entry that matches the chosen number. Data enters only through
 * updateGroups, which replaces the internal group list and notifies the list; getGroupView and
 * getChildView then read from that list and reuse rows through view holders kept in each view's
 * tag. Subclasses supply the highlight background and may narrow isSelect. A tapped row reports
 * only its group and child positions, so the listener must resolve them against the same list it
 * passed in.
 */
package cn.com.torrovo.page.common.selectArea

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObj
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.getAttrColor
import unnamed.applySelectedStyle
import unnamed.applyNormalStyle

/**
 * countryNum is the currently chosen dialing number that every child row is compared against to
 * decide highlighting.
 */
abstract class AreaAdapter(
    var context: Context,
    val countryNum: String?,
    var listener: OnChildClickListener,
) : BaseExpandableListAdapter() {

    /**
     * Receives positions rather than the item, so the receiver has to look the entry up in its own
     * copy of the data.
     */
    interface OnChildClickListener {
        fun onChildClick(groupPosition: Int, childPosition: Int)
    }

    private val highlightColor: Int by lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val textColor: Int by lazy { context.getAttrColor(R.attr.color_c0a1e1e1e_c0affffff) }

    /**
     * Owned list that updateGroups clears and refills; its size is the group count and every view
     * lookup indexes into it.
     */
    private val groups = ArrayList<SelectCountryNumberObj>()


    /**
     * Compares only the dialing number; a null detail matches when countryNum is also null, since
     * both sides are then null.
     */
    open fun isSelect(detail: SelectCountryNumberObjDetail?): Boolean = detail?.countryNum == countryNum

    /**
     * Returns a colour int that is passed directly to setBackgroundColor for the selected row.
     */
    abstract fun getHighlightBackground(): Int

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group whose list is null counts as having zero children.
        return groups[groupPosition].list?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): SelectCountryNumberObj {
        return groups[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): SelectCountryNumberObjDetail {
        // A null child list yields a fresh empty detail, but an out-of-range index on a non-null
        // list still throws.
        return groups[groupPosition].list?.get(childPosition) ?: SelectCountryNumberObjDetail()
    }

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // 使用ViewHolder复用View
        val holder: GroupViewHolder
        var cv: View? = convertView
        // Inflates only when no recycled view is offered; the holder goes into the tag so later
        // binds skip findViewById.
        if (cv == null) {
            cv = LayoutInflater.from(context)
                .inflate(R.layout.item_select_country_number_letter, parent, false)
            holder = GroupViewHolder(cv)
            cv.tag = holder

        } else {
            holder = cv.tag as GroupViewHolder
        }

        val group = getGroup(groupPosition)

        holder.letterView?.text = group.letterName
        // The header letter shows only when letterName is exactly one uppercase letter: "B" is
        // shown, while "#", "AB" or a null name (which becomes the string "null") are hidden.
        holder.letterView?.visibility =
            if ("[A-Z]{1}".toRegex().matches(group.letterName.toString())) View.VISIBLE else View.GONE
        // The first group has no divider above it.
        holder.topLine?.visibility = if (groupPosition == 0) View.GONE else View.VISIBLE
        return cv
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val holder: ChildViewHolder
        var cv: View? = convertView
        if (cv == null) {
            cv = LayoutInflater.from(context)
                .inflate(R.layout.item_select_country_number, parent, false)

            holder = ChildViewHolder(cv)
            cv.tag = holder
        } else {
            holder = cv.tag as ChildViewHolder
        }

        // Read directly from groups rather than through getChild, so childInfo can be null; the
        // texts then fall back to "()" and "+".
        val childInfo = groups[groupPosition].list?.get(childPosition)

        // For example, name "China", code "CN" and number "86" give "China(CN)" and "+86".
        holder.nameView?.text = "${childInfo?.countryName ?: ""}(${childInfo?.countryCode ?: ""})"
        holder.numberView?.text = "+${childInfo?.countryNum ?: ""}"

        // The divider is hidden under the last child, under the selected row, and under the row
        // just above one whose number equals countryNum, so no line touches the highlighted row.
        holder.gapLine?.visibility =
            if (isLastChild || isSelect(childInfo) || groups[groupPosition].list?.getOrNull(childPosition + 1)?.countryNum == countryNum) {
                View.GONE
            } else {
                View.VISIBLE
            }

        if (isSelect(childInfo)) {
            // Both branches set the background and text style because rows are recycled and keep the
            // previous state.
            holder.nameView?.setBackgroundColor(getHighlightBackground())
            holder.nameView?.applySelectedStyle()
            holder.numberView?.applySelectedStyle()
        } else {
            holder.nameView?.setBackgroundColor(0)
            holder.nameView?.applyNormalStyle()
            holder.numberView?.applyNormalStyle()
        }

        // Set again on each bind so a recycled view reports its current positions, not the ones
        // from its previous use.
        cv.setOnClickListener { v ->
            listener.onChildClick(groupPosition, childPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        return cv
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    /**
     * Null or empty input leaves the adapter empty, and the list is notified in every case.
     */
    fun updateGroups(list: List<SelectCountryNumberObj>?) {
        groups.clear()
        if (!list.isNullOrEmpty())
            groups.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Lookups are nullable, so a missing view id leaves the field null and the safe calls above
     * skip it.
     */
    class GroupViewHolder(view: View) {
        val letterView: TextView? = view.findViewById(R.id.tvItemLetter)
        val topLine: View? = view.findViewById(R.id.viewTopLine)
    }

    class ChildViewHolder(view: View) {
        val nameView: TextView? = view.findViewById(R.id.tvCountryName)
        val numberView: TextView? = view.findViewById(R.id.tvCountryNumber)
        val gapLine: View? = view.findViewById(R.id.gapline)
    }
}
