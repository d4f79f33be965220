/*
 * Holds the SAR settings: a step of 0.02, a cap of 0.2, and one colour. clone returns
 * super.clone() unchanged, because every field is a Float or an Int.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors

/**
 * SAR配置
 */
@Keep
data class SAROption(
    /**
     * 加速因子初始值与步长
     */
    var stepValue: Float = 0.02f,

    /**
     * 加速因子上限
     */
    var maxValue: Float = 0.2f,

    /**
     * 选项点颜色
     */
    var color: Int = DefaultColors.color1()
) : BaseOption(), Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): SAROption {
        return super.clone() as SAROption
    }
}
