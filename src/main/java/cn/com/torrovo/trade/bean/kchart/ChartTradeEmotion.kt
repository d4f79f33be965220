/*
 * One symbol's trade sentiment record; each field is a nullable string, null by default.
 */
package cn.com.torrovo.trade.bean.kchart

import androidx.annotation.Keep

@Keep
data class ChartTradeEmotion(
    var symbol: String? = null,         //品种
    var sellMarkupOrder: String? = null,//空
    var creatTime: String? = null       //时间
)
