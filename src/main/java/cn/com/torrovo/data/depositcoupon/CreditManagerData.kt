/*
 * Wraps a nullable, mutable list of CreditDetailObj records, entries possibly null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class CreditManagerData(
    var obj: MutableList<CreditDetailObj?>?,
)
