/*
 * Carries a status code, an optional list of label-value entries and an optional message.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyDetailsAgentResBean (
    val code: Int,
    val data: MutableList<StrategyDetailsAgentDataBean>?,
    val message: String? = null
)
