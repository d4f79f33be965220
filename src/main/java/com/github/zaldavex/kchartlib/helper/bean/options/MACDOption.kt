/*
 * Holds the MACD settings: fast and slow EMA periods of 12 and 26, a DEA period of 9, colours for
 * the DIF and DEA lines, the line width, and a transparency percentage. clone returns
 * super.clone() with nothing added, because no field holds a list.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * MACD配置
 */
@Keep
data class MACDOption(
    /**
     * 快线EMA周期
     */
    var shortValue: Int = 12,

    /**
     * 慢线EMA周期
     */
    var longValue: Int = 26,

    /**
     * DEA（信号线）周期
     */
    var midValue: Int = 9,

    /**
     * DIF线颜色
     */
    var diffColor: Int = DefaultColors.color1(),

    /**
     * DEA线颜色
     */
    var deaColor: Int = DefaultColors.color2(),

    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN,

    /**
     * 透明度，百分比：0 不透明
     */
    var transparent: Int = 0
) : BaseOption(), Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): MACDOption {
        return super.clone() as MACDOption
    }
}
