/*
 * Holds followDetailsList, a mutable and nullable list of StShareStrategyData entries.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class StFollowStrategyData(
    var followDetailsList: MutableList<StShareStrategyData>?
)
