/*
 * Carries a trade position update keyed by a nullable order id.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class StTradePositionUpdateData (
    /**
     * 订单ID
     */
    val id: String?
)
