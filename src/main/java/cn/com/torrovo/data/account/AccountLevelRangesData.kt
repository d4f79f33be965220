/*
 * Carries the account level ranges; the list is null when absent.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.trade.LevelRange

@Keep
data class AccountLevelRangesData(
    var levelRanges: List<LevelRange>? = null,
)
