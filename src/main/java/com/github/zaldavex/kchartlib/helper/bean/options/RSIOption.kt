/*
 * Holds the RSI settings. By default there are three lines with periods 6, 12 and 24, all checked,
 * so getPeriods and getColorList return all three. The line width and a transparency percentage
 * apply to every line. clone gives the copy its own valueList, so editing the list on one object
 * leaves the other's list as it was.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem
import unnamed.DefaultColors
import unnamed.LineWidth
import unnamed.VisibilityMode

/**
 * RSI配置
 */
@Keep
data class RSIOption(
    /**
     * RSI线：计算周期、颜色、是否显示
     */
    override var valueList: MutableList<KlineIndicatorValueItem> = mutableListOf(
        KlineIndicatorValueItem(title = "RSI1", default = 6, color = DefaultColors.color1(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "RSI2", default = 12, color = DefaultColors.color2(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "RSI3", default = 24, color = DefaultColors.color3(), check = VisibilityMode.SHOW_CHECKED)
    ),

    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN,

    /**
     * 透明度，百分比：0 不透明
     */
    var transparent: Int = 0
) : PeriodLinesOption(), Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): RSIOption {
        val option = super.clone() as RSIOption
        // Swaps the list that super.clone() left in place for a new list holding each item's
        // copy().
        option.valueList = valueList.map { it.copy() }.toMutableList()
        return option
    }
}
