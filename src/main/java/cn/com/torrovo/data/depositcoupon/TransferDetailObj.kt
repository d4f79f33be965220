/*
 * Describes one transfer's accounts, state, amount and currency as strings, plus a createTime that
 * defaults to 0.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class TransferDetailObj(
    var fromAccountId: String? = null,
    var toAccountId: String? = null,
    var state: String? = null,
    var amount: String? = null,
    var currency: String? = null,
    var createTime: Long = 0
)
