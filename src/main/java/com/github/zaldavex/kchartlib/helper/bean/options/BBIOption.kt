package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep
import unnamed.DefaultColors
import unnamed.LineWidth

/**
 * BBI配置
 */
@Keep
data class BBIOption (
    /**
     * 选项BBI 第1个参数值
     * BBI MA1计算周期
     */
    var ma1Value: Int = 3,

    /**
     * 选项BBI 第2个参数值
     * BBI MA2计算周期
     */
    var ma2Value: Int = 6,

    /**
     * 选项BBI 第3个参数值
     * BBI MA3计算周期
     */
    var ma3Value: Int = 12,

    /**
     * 选项BBI 第4个参数值
     * BBI MA4计算周期
     */
    var ma4Value: Int = 24,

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
     * Unlike copy(), which rebuilds only constructor properties, this copies through the
     * BaseOption clone chain.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BBIOption {
        // The covariant return type spares callers a cast to BBIOption.
        return super.clone() as BBIOption
    }
}
