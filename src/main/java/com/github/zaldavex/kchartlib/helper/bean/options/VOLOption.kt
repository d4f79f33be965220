/*
 * Holds the VOL settings. By default there are two average lines, titled MA1 and MA2, with periods
 * 5 and 10; both are checked, so getPeriods returns both. The line width and a transparency
 * percentage apply to every line. clone gives the copy its own valueList, independent of this
 * object's list.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem
import unnamed.DefaultColors
import unnamed.LineWidth
import unnamed.VisibilityMode

/**
 * VOL配置
 */
@Keep
data class VOLOption(
    /**
     * 成交量均线：计算周期、颜色、是否显示
     */
    override var valueList: MutableList<KlineIndicatorValueItem> = mutableListOf(
        KlineIndicatorValueItem(title = "MA1", default = 5, color = DefaultColors.color1(), check = VisibilityMode.SHOW_CHECKED),
        KlineIndicatorValueItem(title = "MA2", default = 10, color = DefaultColors.color2(), check = VisibilityMode.SHOW_CHECKED)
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
    public override fun clone(): VOLOption {
        val option = super.clone() as VOLOption
        // Swaps the list that super.clone() left in place for a new list holding each item's
        // copy().
        option.valueList = valueList.map { it.copy() }.toMutableList()
        return option
    }
}
