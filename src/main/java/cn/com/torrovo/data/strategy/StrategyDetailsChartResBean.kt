/*
 * Carries a status code, optional year data and an optional message.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyDetailsChartResBean (
    val code: Int,
    val data: StrategyDetailsChartData?,
    val message: String? = null
)
