/*
 * Holds one label and value pair, either of which may be null.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StrategyDetailsAgentDataBean(
    val label: String?,
    val value: String?
)
