/*
 * A RecyclerView adapter lists country entries, each shown as its name with its code in
 * parentheses and a plus-prefixed dialing number, and highlights the entry that matches the number
 * given at construction. setCountries fills the list the adapter owns and redraws every row. Each
 * bind reads that list by position, hides the divider on the last row, styles the row as selected
 * or normal, and reports taps to the listener as a plain position. Subclasses supply the highlight
 * color and may narrow the selection test.
 */
package cn.com.torrovo.page.common.selectArea

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import unnamed.ThemeUtils
import unnamed.applyNormalStyle
import unnamed.applySelectedStyle

abstract class CountryNumberAdapter(
    var context: Context,
    val countryNum: String,
    var listener: OnCountryClickListener?
) :
    RecyclerView.Adapter<CountryNumberAdapter.CountryNumberViewHolder>() {
    /**
     * setCountries copies the caller's elements into this list, so later changes to the caller's
     * list are not shown until the next call.
     */
    private var countries = arrayListOf<SelectCountryNumberObjDetail>()
    private val defaultColor by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c0a1e1e1e_c0affffff) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryNumberViewHolder {
        return CountryNumberViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_select_country_number_words, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CountryNumberViewHolder, position: Int) {
        bindCountry(holder, position)
    }

    override fun getItemCount(): Int {
        return countries.size
    }


    class CountryNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countryNameView: TextView = itemView.findViewById(R.id.tvCountryName)
        val countryNumberView: TextView = itemView.findViewById(R.id.tvCountryNumber)
        val gapLine: View = itemView.findViewById(R.id.gapline)
    }


    private fun bindCountry(holder: CountryNumberViewHolder, position: Int) {
        // An out-of-range position gives null, and every field falls back to an empty string, so
        // the row reads "()" and "+"; for name China, code CN and number 86 it reads "China(CN)"
        // and "+86".
        val obj = countries.getOrNull(position)
        val country = obj?.countryName ?: ""
        val code = obj?.countryCode ?: ""
        holder.countryNameView.text = "$country($code)"

        val number = "+${(obj?.countryNum ?: "")}"
        holder.countryNumberView.text = number

        // With a single entry, position 0 is also the last, so that row has no divider.
        holder.gapLine.visibility =
            if (position == countries.size - 1) View.GONE else View.VISIBLE

        // Only the position from bind time is passed on, so the listener must look it up in the
        // same list; with no listener, taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position)
        }

        val selected = isSelected(obj)
        if (selected) {
            holder.countryNameView.setBackgroundColor(getHighlightColor())
            holder.countryNameView.applySelectedStyle()
            holder.countryNumberView.applySelectedStyle()
        } else {
            // Rows are recycled, so the background and style must be reset here, or a reused row
            // would keep an earlier highlight.
            holder.countryNameView.setBackgroundColor(0)
            holder.countryNameView.applyNormalStyle()
            holder.countryNumberView.applyNormalStyle()
        }
    }

    /**
     * 当前条目是否被选中
     */
    protected open fun isSelected(obj: SelectCountryNumberObjDetail?): Boolean {
        // The base test matches on dialing number alone, so every entry sharing that number is
        // highlighted; a null entry never matches because countryNum is non-null.
        return countryNum == obj?.countryNum
    }

    /**
     * 条目选中后的背景颜色
     */
    @ColorInt
    protected abstract fun getHighlightColor(): Int


    fun setCountries(countries: List<SelectCountryNumberObjDetail>?) {
        this.countries.clear()
        if (!countries.isNullOrEmpty()) {
            this.countries.addAll(countries)
        }
        notifyDataSetChanged()
    }

    interface OnCountryClickListener {
        fun onItemClick(position: Int)
    }
}
