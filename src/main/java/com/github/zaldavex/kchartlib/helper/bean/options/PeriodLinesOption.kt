package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem
import unnamed.VisibilityMode

/**
 * The settings of an indicator drawn as one line per period (MA, EMA, RSI, VOL): each line's
 * period, colour and whether it is shown.
 */
@Keep
abstract class PeriodLinesOption : BaseOption() {

    abstract var valueList: MutableList<KlineIndicatorValueItem>

    /** Colours of the shown lines, in the order of getPeriods. */
    fun getColorList(): List<Int> = valueList.filter { it.check != VisibilityMode.SHOW_UNCHECKED }.map { it.color }

    /** Periods of the shown lines: items unchecked in the settings are left out. */
    fun getPeriods(): List<Int> = valueList.filter { it.check != VisibilityMode.SHOW_UNCHECKED }.map { it.num }
}
