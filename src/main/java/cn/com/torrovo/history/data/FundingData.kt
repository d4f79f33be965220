/*
 * Holds one funding history row; every field is a nullable string that defaults to empty.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

@Keep
data class FundingData(
    val order: String? = "",
    val timeStr: String? = "",
    val typeName:  String? = "",
    val symbol: String? = "",
    val amount: String? = "",
    val comment: String? = ""
)
