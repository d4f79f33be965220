package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * The signal provider's summary: counts are numbers sent as strings.
 */
@Keep
data class StProfileSummaryBean(
    var stUserId: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var publicStrategyCount: String? = null,
    var maxStrategyCount: String? = null,
    var copiers: String? = null,
    var allowToCreateStrategy: Boolean? = null,
)
