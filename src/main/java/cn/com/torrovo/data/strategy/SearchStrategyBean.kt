package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * A search result: a strategy (signalId) of a signal provider (stUserId), and the user's copy of
 * it if any.
 */
@Keep
data class SearchStrategyBean(
    var signalId: String? = null,
    var signalName: String? = null,
    var stUserId: String? = null,
    var isFollowed: Boolean? = null,
    var pendingApplyApproval: Boolean? = null,
    var followPortFolioId: String? = null,
    var followRequestId: String? = null,
)
