package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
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
    private val context: Context,
    private val list: List<SelectNationalityObj>,
    private val selectId: String?,
    private val listener: ChildClickListener
) : BaseExpandableListAdapter() {

    interface ChildClickListener {
        fun onChildClick(groupPosition: Int, childPosition: Int)
    }

    private val highlightColor: Int by lazy { ContextCompat.getColor(context, R.color.c0e00c79c) }

    override fun getGroupCount(): Int = list.size

    override fun getChildrenCount(groupPosition: Int): Int = list[groupPosition].list?.size ?: 0

    override fun getGroup(groupPosition: Int): SelectNationalityObj = list[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): SelectNationalityObjDetail? =
        list.getOrNull(groupPosition)?.list?.getOrNull(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number_letter, parent, false)
        view.requireViewById<TextView>(R.id.tvItemLetter).text = list[groupPosition].letterName
        view.requireViewById<View>(R.id.viewTopLine).visibility = if (groupPosition == 0) View.GONE else View.VISIBLE
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number, parent, false)
        val item = getChild(groupPosition, childPosition)
        val name = view.requireViewById<TextView>(R.id.tvCountryName)
        name.text = item?.nationality
        val selected = !selectId.isNullOrEmpty() && item?.id == selectId
        name.setBackgroundColor(if (selected) highlightColor else 0)
        if (selected) ViewClickUtils.applySelectedStyle(name) else ViewClickUtils.applyNormalStyle(name)
        view.requireViewById<TextView>(R.id.tvCountryNumber).text = ""
        view.requireViewById<View>(R.id.gapline).visibility = if (isLastChild || selected) View.GONE else View.VISIBLE
        view.setOnClickListener { listener.onChildClick(groupPosition, childPosition) }
        return view
    }
}
