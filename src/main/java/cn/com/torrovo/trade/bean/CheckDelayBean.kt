/*
 * Groups a trade type with raw string inputs for volume, tpParam and slParam; @Keep preserves it.
 */
package cn.com.torrovo.trade.bean

import androidx.annotation.Keep
import cn.com.torrovo.data.enums.EnumTradeType

@Keep
data class CheckDelayBean(
    var tradeType: EnumTradeType,

    var inputVolume: String,
    var tpParam:String,
    var slParam:String,
    var isShowOneTapTipsBubble: Boolean = false,
)
