/*
 * Holds free margin and margin level, each with a display string defaulting to a placeholder.
 */
package cn.com.torrovo.trade.data

import androidx.annotation.Keep

@Keep
data class KlineOneTapOrderBean(
    var freeMargin: Double=0.0,
    var freeMarginUi:String = "--",
    var marginLevel: Double = 0.0,
    var marginLevelUi:String = "--",
    var marginCall: String? = null,
    var marginStopOut:String? = null, )
