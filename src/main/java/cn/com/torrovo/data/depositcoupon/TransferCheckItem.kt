/*
 * Carries one transfer check's accounts, withdraw amount, credit figures and credit type; the
 * restricted-account flag defaults to false.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class TransferCheckItem(
    var sourceAccount: String?,
    var toAccount: String?,
    var withdrawAmount: Double?,
    var deductCredit: Double?,
    var transferCredit: Double?,
    var transferCreditType: Int?,
    var isCreditRestrictAccount: Boolean = false
)
