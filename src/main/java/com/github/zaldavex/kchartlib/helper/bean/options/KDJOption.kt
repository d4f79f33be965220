/*
 * Holds the KDJ settings: an RSV period of 9, K and D smoothing periods of 3, one colour each for
 * K, D and J, the line width, and a transparency percentage. clone hands back an object with its
 * own colorList, so changing a colour on the copy leaves this object's list as it was.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * KDJ配置
 */
@Keep
data class KDJOption(
    /**
     * RSV计算周期
     */
    var nValue: Int = 9,

    /**
     * K平滑周期
     */
    var m1Value: Int = 3,

    /**
     * D平滑周期
     */
    var m2Value: Int = 3,

    /**
     * K、D、J线颜色
     */
    var colorList: MutableList<Int> = mutableListOf(DefaultColors.color1(), DefaultColors.color2(), DefaultColors.color3()),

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
    public override fun clone(): KDJOption {
        val option = super.clone() as KDJOption
        option.colorList = colorList.toMutableList()
        return option
    }
}
