/*
 * Widens the inherited min or max to take in each new price before the parent handles it.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet

/**
 * K 线专用涨跌条：当收到新价格时自动扩大边界
 */
class KLinePriceChangeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PriceChangeBar(context, attrs, defStyleAttr) {

    /**
     * This override never narrows the range.
     */
    override fun setCurrent(current: Float) {

            if (current > max) max = current
            if (current < min) min = current
        super.setCurrent(current)

    }
}
