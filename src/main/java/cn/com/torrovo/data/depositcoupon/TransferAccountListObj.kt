/*
 * Holds the accounts a coupon can be used on; list may be null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class TransferAccountListObj(
    var list: List<TransferAccountInfo>? = null,
)
