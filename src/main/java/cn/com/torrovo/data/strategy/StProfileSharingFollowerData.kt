package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * Profit sharing summed over the copier's strategies; lastTotalProfit is the high-water mark.
 */
@Keep
data class StProfileSharingFollowerData(
    var currentTotalProfit: String? = null,
    var lastTotalProfit: String? = null,
    var netProfit: String? = null,
    var sharableProfit: String? = null,
    var pendingProfit: String? = null,
    var totalSharedProfit: String? = null,
)
