/*
 * Immutable holder of five non-null strings plus a flag marking right-to-left layout.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class PageKeyInfoData(
    val cardName: String,
    val cardNumber: String,
    val expiryDate: String,
    val cvv: String,
    val copy: String,
    val isRTL: Boolean
)
