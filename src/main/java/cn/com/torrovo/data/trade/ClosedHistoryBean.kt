/*
 * Carries closed and remaining volume, gross and net close profit, symbols, deal action and a list
 * of partial-close items, all nullable and defaulting to null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ClosedHistoryBean(
    var remainedVolume: String? = null,
    var closedVolume: String? = null,
    var closePnl: String? = null,
    var closeNetPnl: String? = null,
    var symbol: String? = null,
    var baseSymbol: String? = null,
    var dealAction: String? = null,
    var partCloseList: ArrayList<PartyCloseItemBean>? = null
): BaseBean()
