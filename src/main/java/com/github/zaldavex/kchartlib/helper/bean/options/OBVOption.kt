/*
 * Holds the OBV settings: a MAOBV period of 30, colours for the OBV and MAOBV lines, the line
 * width, and a transparency percentage. clone returns super.clone() unchanged, because no field
 * holds a list.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * OBV配置
 */
@Keep
data class OBVOption(
    /**
     * MAOBV计算周期
     */
    var maValue: Int = 30,

    /**
     * OBV线颜色
     */
    var obVColor: Int = DefaultColors.color1(),

    /**
     * MAOBV线颜色
     */
    var maObvColor: Int = DefaultColors.color2(),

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
    public override fun clone(): OBVOption {
        return super.clone() as OBVOption
    }
}
