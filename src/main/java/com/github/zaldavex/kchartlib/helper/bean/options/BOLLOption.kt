/*
 * Holds BOLL settings: the N parameter (default 20, range 1–1000) and the P parameter (default 2,
 * range 1–10), each with its own min and max fields. It also has separate upper, middle and lower
 * line colors and one line width.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * BOLL配置
 */
@Keep
data class BOLLOption(
    /**
     * 选项BOLL N参数值
     * BOLL N计算周期
     */
    var nValue: Int = 20,

    /**
     * 选项BOLL P参数值
     * BOLL P计算周期
     */
    var pValue: Int = 2,

    var nMinNum: Int = 1,
    var nMaxNum: Int = 1000,
    var pMinNum: Int = 1,
    var pMaxNum: Int = 10,

    /**
     * 选项线条颜色
     * 上轨
     */
    var upperColor: Int = DefaultColors.color1(),

    /**
     * 选项线条颜色
     * 中轨
     */
    var medianColor: Int = DefaultColors.color2(),

    /**
     * 选项线条颜色
     * 底轨
     */
    var lowerColor: Int = DefaultColors.color3(),

    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN

): BaseOption(), Cloneable {

    /**
     * Makes clone public with a BOLLOption return type by casting the result of super.clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BOLLOption {
        return super.clone() as BOLLOption
    }
}
