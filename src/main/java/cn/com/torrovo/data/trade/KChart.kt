/*
 * Mutable holder for a symbol, a digits count and a list of the chart library's KLineEntity items.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import com.github.zaldavex.kchartlib.helper.bean.KLineEntity

@Keep
class KChart {
    var baseSymbol: String? = null
    var digits: Int = 0
    var list: List<KLineEntity>? = null
    var symbol: String? = null
}
