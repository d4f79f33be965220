/*
 * Narrows AreaAdapter's selection so a row is highlighted only when both its dialing number and
 * its country code match, and supplies the highlight background colour.
 */
package cn.com.torrovo.page.common.selectArea

import android.content.Context
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import unnamed.getAttrColor

class FilteredAreaAdapter(
    context: Context,
    countryNum: String?,
    val countryCode: String?,
    listener: AreaAdapter.OnChildClickListener
) : AreaAdapter(context, countryNum, listener) {
    /**
     * Resolved lazily on first use, once the context passed to the base class is available.
     */
    private val highlightColor by lazy { ContextCompat.getColor(context, R.color.c1fe35728) }
    private val textColor by lazy { context.getAttrColor(R.attr.color_c1e1e1e_c034854) }
    /**
     * For example, with two rows both numbered "1", only the one whose countryCode equals this
     * adapter's countryCode is highlighted.
     */
    override fun isSelect(detail: SelectCountryNumberObjDetail?): Boolean =
        super.isSelect(detail) && detail?.countryCode == countryCode

    override fun getHighlightBackground(): Int = highlightColor
}
