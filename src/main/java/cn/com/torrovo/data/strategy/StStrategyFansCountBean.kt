/*
 * Pairs a total count, held as a nullable string, with a nullable watched flag.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StStrategyFansCountBean(
    /**
     * 关注策略自己的总数量
     */
    var totalCount: String?,
    /**
     *  是否关注该用户
     */
    var watched: Boolean?
)
