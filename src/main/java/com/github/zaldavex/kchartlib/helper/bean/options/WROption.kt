/*
 * Holds the WR settings: a period of 14, a one-entry colour list, the line width, the line
 * transparency, and a background colour with its own transparency, which is 90 percent by default.
 * clone gives the copy a new colorList, so changing its colours leaves this object's list
 * untouched.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * WR配置
 */
@Keep
data class WROption(
    /**
     * WR计算周期
     */
    var nValue: Int = 14,

    /**
     * WR线颜色（只用第一个）
     */
    var colorList: MutableList<Int> = mutableListOf(DefaultColors.color1()),

    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN,

    /**
     * 线透明度，百分比：0 不透明
     */
    var transparent: Int = 0,

    /**
     * 超买区（-20 到 0）与超卖区（-100 到 -80）的背景颜色
     */
    var backgroundColor: Int = DefaultColors.color3(),

    /**
     * 背景透明度，百分比
     */
    var backgroundTransparent: Int = 90
) : BaseOption(), Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): WROption {
        val option = super.clone() as WROption
        option.colorList = colorList.toMutableList()
        return option
    }
}
