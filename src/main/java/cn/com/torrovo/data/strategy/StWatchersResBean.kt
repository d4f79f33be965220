package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * One page of a strategy's watchers.
 */
@Keep
data class StWatchersResBean(
    val content: List<Watch>? = null
)
