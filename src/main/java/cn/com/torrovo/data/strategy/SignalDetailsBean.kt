/*
 * Pairs one user-level StrategyBean with a strategy list and a required status flag.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class SignalDetailsBean(
    val userDto: StrategyBean?,
    val strategies: MutableList<StrategyBean>?,
    val status: Boolean
)
