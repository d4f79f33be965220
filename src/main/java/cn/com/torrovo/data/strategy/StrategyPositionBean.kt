package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * A strategy's held symbols; showType 1 shows copiers the daily change, else the profit.
 */
@Keep
data class StrategyPositionBean(
    val symbolInfo: List<StrategyPositionListSymbolBean>? = null,
    val showType: Int? = null
)
