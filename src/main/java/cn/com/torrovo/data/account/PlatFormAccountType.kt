/*
 * Describes one account type of a platform; as a list item it shows accountTypeName, or empty text
 * when that is null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import unnamed.LabelProvider

@Keep
data class PlatFormAccountType(
    val accountTypeName: String?,
    val accountTypeNum: Int?,
    val listCurrency: List<Currency>?,
    val listImage: List<Image>?,
) : LabelProvider {
    override fun getShowItemValue(): String {
        return accountTypeName ?: ""
    }
}
