/*
 * Holds one card trade record with every field nullable; @Keep stops code shrinking from removing
 * or renaming it, and only paymentType can be reassigned.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardOperateItemData(
    val id: String?,
    val merchantName: String?,
    var paymentType: Int?,
    val cardNo: String?,
    val tradeTime: String?,
    val tradeTimeStamp: Long?,
    val status: String?,
    val payAmount: String?,
    val currencyCode: String?,
    val consumptionCategories: Int?,
    val externalOrderNo: String?,
    val tradeOrderNo: String?,
    val createTimeStamp: Long?
)
