/*
 * Nests an optional TransferDealObj in the deal response, null by default.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
class TransferDealData(
    var obj: TransferDealObj? = null
)
