/*
 * Holds reference prices for one symbol: daily, weekly and monthly opens and closes plus hourly,
 * daily and monthly highs and lows, all as nullable strings that stay null unless set.
 */
package cn.com.torrovo.trade.bean.kchart

import androidx.annotation.Keep

@Keep
data class ChartPriceChange(
    var timeZone: String? = null,
    var symbol: String? = null,
    var baseSymbol: String? = null,
    var presentOpen: String? = null,       //今日开盘价
    var yesterdayClose: String? = null,    //昨日收盘价
    var weekClose: String? = null,         //周收盘价
    var weekOpen: String? = null,          //周开盘价
    var monthClose: String? = null,        //月收盘价
    var monthOpen: String? = null,         //月开盘价
    var hourHigh: String? = null,          //小时最高价
    var dayHigh: String? = null,           //日最高价
    var monthHigh: String? = null,         //月最高价
    var hourLow: String? = null,           //小时最小价
    var dayLow: String? = null,            //日最小价
    var monthLow: String? = null           //月最小价
)
