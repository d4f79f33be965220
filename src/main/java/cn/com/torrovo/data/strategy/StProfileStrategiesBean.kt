package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * The provider's own strategies: the public ones and the delisted ones.
 */
@Keep
data class StProfileStrategiesBean(
    val publicStrategies: List<StrategyBean>? = null,
    val delistedStrategies: List<StrategyBean>? = null
)
