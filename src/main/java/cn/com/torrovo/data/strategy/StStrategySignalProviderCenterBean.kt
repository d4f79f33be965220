/*
 * Extends BaseBean with one optional Data payload, in which counts are strings and several fields
 * are typed Any?.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StStrategySignalProviderCenterBean(
    val `data`: Data?
) : BaseBean() {
    @Keep
    data class Data(
        val allowToCreateStrategy: Any?,
        val avatar: Any?,
        val followers: String,
        val copiers: String?,
        val copyAum: String?,
        val maxStrategyCount: String?,
        val nickname: Any?,
        val publicStrategyCount: String?,
        val stUserId: Any?,
        val totalReceivedProfit: Any?,
        val unpaidAmount: Any?
    )
}
