/*
 * Holds the funds history summary; fundFlows and each of its entries may be null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class ManageFundsObj(
    var profit: String? = null,
    var discountIcon: String? = null,
    var fundFlows: List<ManageFundsObjFundFlows?>? = null,
)
