/*
 * Pairs a currency name with its list of images.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import unnamed.LabelProvider

@Keep
data class Currency(val currencyName: String?,
                    val listImage: List<Image>?) : LabelProvider {
    /**
     * Returns the currency name as the display label, or an empty string when the name is null.
     */
    override fun getShowItemValue(): String = currencyName ?: ""
}
