/*
 * Extends BaseBean and adds a nullable nested Data payload with strategy counts.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StrategyCountBean(
    val data: Data?
): BaseBean() {
    /**
     * Only the two strategy counts are typed as String; the other fields are Any?, so callers must
     * check their runtime type.
     */
    @Keep
    data class Data(
        val avatar: Any?,
        val copiers: Any?,
        val copyAum: Any?,
        val maxStrategyCount: String?,
        val nickname: Any?,
        val publicStrategyCount: String?,
        val stUserId: Any?,
        val totalReceivedProfit: Any?,
        val unpaidAmount: Any?
    )
}
