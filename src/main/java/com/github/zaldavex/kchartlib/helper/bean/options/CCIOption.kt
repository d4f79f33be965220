/*
 * Holds the CCI indicator settings: period, line colour list, line width and transparency.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * CCI配置
 */
@Keep
data class CCIOption(
    /**
     * CCI计算周期
     */
    var nValue: Int = 14,

    /**
     * CCI线颜色（只用第一个）
     */
    var colorList: MutableList<Int> = mutableListOf(DefaultColors.color1()),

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
    public override fun clone(): CCIOption {
        val option = super.clone() as CCIOption
        // super.clone copies fields shallowly, so colorList is copied to give the clone its own
        // list; otherwise editing the colours would change both options.
        option.colorList = colorList.toMutableList()
        return option
    }
}
