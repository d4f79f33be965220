/*
 * Holds six optional, mutable lists of StrategyMostCopied, one per recommendation group; each list
 * stays null unless set, and @Keep keeps the class through code shrinking.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class StrategyRecommendAllData(
    var profitShield: MutableList<StrategyMostCopied>? = null,
    var mostCopied: MutableList<StrategyMostCopied>? = null,
    var highestReturn: MutableList<StrategyMostCopied>? = null,
    var lowRisk: MutableList<StrategyMostCopied>? = null,
    var highestWinRate: MutableList<StrategyMostCopied>? = null,
    var ratingReturn: MutableList<StrategyMostCopied>? = null
)
