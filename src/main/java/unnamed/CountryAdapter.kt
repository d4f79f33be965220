package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.ResidenceObjList

/**
 * The places of a residence picker level grouped by letter: countries ([type] 0), provinces (1) or
 * cities (2), each row showing the English name of its level. Tapping a row reports its group and
 * position.
 */
class CountryAdapter(
    private val context: Context,
    private val dataList: List<ResidenceObj>,
    private val type: Int
) : BaseExpandableListAdapter() {

    private var onNationSelected: ((Int, Int) -> Unit)? = null

    fun setOnNationSelectedListener(listener: (groupPosition: Int, childPosition: Int) -> Unit) {
        onNationSelected = listener
    }

    override fun getGroupCount(): Int = dataList.size

    override fun getChildrenCount(groupPosition: Int): Int = dataList[groupPosition].list?.size ?: 0

    override fun getGroup(groupPosition: Int): ResidenceObj = dataList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): ResidenceObjList? =
        dataList.getOrNull(groupPosition)?.list?.getOrNull(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number_letter, parent, false)
        view.requireViewById<TextView>(R.id.tvItemLetter).text = dataList[groupPosition].letterName
        view.requireViewById<View>(R.id.viewTopLine).visibility = if (groupPosition == 0) View.GONE else View.VISIBLE
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_select_country_number, parent, false)
        val item = getChild(groupPosition, childPosition)
        view.requireViewById<TextView>(R.id.tvCountryName).text = nameOf(item, type)
        view.requireViewById<TextView>(R.id.tvCountryNumber).text = ""
        view.requireViewById<View>(R.id.gapline).visibility = if (isLastChild) View.GONE else View.VISIBLE
        view.setOnClickListener { onNationSelected?.invoke(groupPosition, childPosition) }
        return view
    }

    companion object {
        /** The English name of [item] at the picker level [type]. */
        fun nameOf(item: ResidenceObjList?, type: Int): String = when (type) {
            1 -> item?.provinceNameEn
            2 -> item?.cityNameEn
            else -> item?.countryNameEn
        }.orEmpty()
    }
}
