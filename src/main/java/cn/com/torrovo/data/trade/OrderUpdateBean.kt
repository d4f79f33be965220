/*
 * Immutable pair of nullable reference and order IDs; equality compares both.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class OrderUpdateBean(
    val referenceId: String?,
    val orderId: String?
)
