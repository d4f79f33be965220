/*
 * Watched strategies plus their total count, kept as a string.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StFavouriteResBean(
    val watchingList: List<StrategyBean>?,
    val totalCount: String?
)
