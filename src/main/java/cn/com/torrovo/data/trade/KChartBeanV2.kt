/*
 * Flat candle list that reuses ChartsBean, with period as a String rather than an Int.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class KChartBeanV2 {
    var klines: List<KChartBean.DataBean.ChartsBean>? = null
    var period: String? = null
    var symbol: String? = null
    var timeZone: String? = null
}
