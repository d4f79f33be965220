/*
 * Pending-order view that reuses the title updates of OrderPendingViewMain and then recolors the
 * at-price and stop-limit titles with R.color.cffffff.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/**
 * 下单界面-挂单类型View
 *
 * 继承自[OrderPendingViewMain]，为挂单价格和止损限价区域设置下单界面的文字颜色
 */
class OrderPendingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : OrderPendingViewMain(context, attrs, defStyleAttr) {

    /**
     * 更新挂单价格标题文本颜色
     * 覆盖父类方法，添加下单界面特有的颜色设置逻辑
     */
    override fun updateAtPriceTitle() {
        // super runs first, so this color is applied after whatever the parent sets; if the
        // binding or its title is null, no color is set.
        super.updateAtPriceTitle()
        vsAtPriceBinding?.tvTitle?.let { tv ->
            tv.setTextColor(ContextCompat.getColor(context, R.color.cffffff))
        }
    }

    /**
     * 更新止损价格标题文本颜色
     * 覆盖父类方法，添加下单界面特有的颜色设置逻辑
     */
    override fun updateStopLimitTitle() {
        super.updateStopLimitTitle()
        vsStopLimitBinding?.tvTitle?.let { tv ->
            tv.setTextColor(ContextCompat.getColor(context, R.color.cffffff))
        }
    }
}
