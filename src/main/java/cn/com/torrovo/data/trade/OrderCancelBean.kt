/*
 * Immutable nullable reference, account and order IDs; data-class equality compares all three.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class OrderCancelBean(
    val referenceId: String?,
    val account: String?,
    val orderId: String?
)
