/*
 * Holds AVL indicator settings: a calculation period (default 3), a line color and a line width.
 */
package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * AVL配置
 */
@Keep
data class AVLOption (
    /**
     * 选项计算周期
     */
    var avlValue: Int = 3,

    /**
     * 选项线条颜色
     */
    var color: Int = DefaultColors.color1(),
    /**
     * 线宽
     */
    var lineWidth: LineWidth = LineWidth.THIN
):BaseOption(),Cloneable {

    /**
     * Makes clone public and casts the result of super.clone to AVLOption. Implementing Cloneable
     * lets the copy go ahead.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): AVLOption {
        return super.clone() as AVLOption
    }
}
