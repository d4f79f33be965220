/*
 * Response bean whose mutable obj field always holds a non-null closed-history payload.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class TradeClosedHistoryBean(
    var obj: ClosedHistoryBean
) : BaseBean()
