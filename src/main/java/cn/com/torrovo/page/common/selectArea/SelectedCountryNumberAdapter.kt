/*
 * A concrete country adapter that highlights with a fixed color resource and counts an entry as
 * selected only when both its dialing number and its country code match, so countries that share a
 * number are not all highlighted.
 */
package cn.com.torrovo.page.common.selectArea

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail

class SelectedCountryNumberAdapter(
    context: Context,
    countryNumber: String,
    private val countryCode: String,
    listener: CountryNumberAdapter.OnCountryClickListener?
) :
    CountryNumberAdapter(context, countryNumber, listener) {
    /**
     * The color is read lazily, when a selected row is first bound.
     */
    private val selectedColor by lazy { ContextCompat.getColor(context, R.color.c1fe35728) }
    override fun isSelected(obj: SelectCountryNumberObjDetail?): Boolean {
        val superSelected = super.isSelected(obj)
        return superSelected && countryCode == obj?.countryCode
    }

    @ColorInt
    override fun getHighlightColor(): Int {
        return selectedColor
    }
}
