/*
 * Wraps a funding history response, with the payload in a nullable obj.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class FundingHistoryBean(
    var obj: FundingWrapper?
) : BaseBean()
