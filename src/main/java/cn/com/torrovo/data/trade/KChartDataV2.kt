/*
 * Data class whose properties all default to null, so it can be built without arguments.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import com.github.zaldavex.kchartlib.helper.bean.KLineEntity

@Keep
data class KChartDataV2(
    var timeZone: String? = null,
    var symbol: String? = null,
    var period: String? = null,
    var klines: List<KLineEntity>? = null
)
