/*
 * Holds the EMA settings for the chart. By default there are five lines with periods 5, 10, 20, 30
 * and 60; the first three are checked and the last two unchecked, so PeriodLinesOption's
 * getPeriods and getColorList return only the first three entries. clone gives the copy its own
 * valueList, so lines added to or removed from one object never appear in the other.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem
import unnamed.DefaultColors
import unnamed.LineWidth
import unnamed.VisibilityMode

/**
 * EMA配置
 */
@Keep
data class EMAOption(
    /**
     * 每条均线：计算周期、颜色、是否显示
     */
    override var valueList: MutableList<KlineIndicatorValueItem> = mutableListOf(
        KlineIndicatorValueItem(title = "EMA1", default = 5, color = DefaultColors.color1(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "EMA2", default = 10, color = DefaultColors.color2(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "EMA3", default = 20, color = DefaultColors.color3(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "EMA4", default = 30, color = DefaultColors.color4(), check = VisibilityMode.SHOW_UNCHECKED),
        KlineIndicatorValueItem(title = "EMA5", default = 60, color = DefaultColors.color5(), check = VisibilityMode.SHOW_UNCHECKED)
    ),

    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN
) : PeriodLinesOption(), Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): EMAOption {
        val option = super.clone() as EMAOption
        // Swaps the list that super.clone() left in place for a new list holding each item's
        // copy().
        option.valueList = valueList.map { it.copy() }.toMutableList()
        return option
    }
}
