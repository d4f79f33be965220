package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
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
    context: Context,
    dataList: List<ResidenceObj>,
    private val type: Int
) : LetterGroupAdapter<ResidenceObj, ResidenceObjList>(context, dataList) {

    private var onNationSelected: ((Int, Int) -> Unit)? = null

    fun setOnNationSelectedListener(listener: (groupPosition: Int, childPosition: Int) -> Unit) {
        onNationSelected = listener
    }

    override fun letterOf(group: ResidenceObj): String? = group.letterName

    override fun childrenOf(group: ResidenceObj): List<ResidenceObjList>? = group.list

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = inflateChild(convertView, parent)
        view.requireViewById<TextView>(R.id.tvCountryName).text = nameOf(getChild(groupPosition, childPosition), type)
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
