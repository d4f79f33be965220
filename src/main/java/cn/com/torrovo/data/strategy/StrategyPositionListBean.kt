/*
 * Lists a strategy's per-symbol position rows with account and user ids; showType defaults to 1,
 * currency to null.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyPositionListBean (
    val strategyId: String?,
    val accountId: String?,
    val stUserId: String?,
    val symbolInfo: List<StrategyPositionListSymbolBean>?,
    val showType: Int?= 1,
    val currency: String? = null
)
