/*
 * Holds one funding record in the newer shape, with a deal id, raw and formatted creation time,
 * and both fund type code and name.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

@Keep
data class FundingDataV2(
    val account: String? = "",
    val dealId: String? = "",
    val fundType:  String? = "",
    val amount: String? = "",
    val createTime: String? = "",
    val createTimeStr: String? = "",
    val fundTypeName: String? = "",
    val comment: String? = "",
    val symbol: String? = "",
)
