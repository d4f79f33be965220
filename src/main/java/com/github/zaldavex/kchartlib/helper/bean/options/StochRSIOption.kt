/*
 * Holds the StochRSI settings: RSI and stochastic periods of 14, K and D smoothing periods of 3, a
 * colour for each of K and D, the line width, and a transparency percentage. clone returns
 * super.clone() unchanged, because no field holds a list.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * StochRSI配置
 */
@Keep
data class StochRSIOption(
    /**
     * RSI计算周期
     */
    var rsiValue: Int = 14,

    /**
     * 随机指标周期
     */
    var stochValue: Int = 14,

    /**
     * K平滑周期
     */
    var kValue: Int = 3,

    /**
     * D平滑周期
     */
    var dValue: Int = 3,

    /**
     * K线颜色
     */
    var kColor: Int = DefaultColors.color1(),

    /**
     * D线颜色
     */
    var dColor: Int = DefaultColors.color2(),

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
    public override fun clone(): StochRSIOption {
        return super.clone() as StochRSIOption
    }
}
