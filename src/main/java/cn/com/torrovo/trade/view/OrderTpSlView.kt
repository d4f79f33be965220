/*
 * Take-profit/stop-loss view that recolors both labels with R.color.cffffff after
 * OrderTpSlViewMain handles a checkbox toggle.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class OrderTpSlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : OrderTpSlViewMain(context, attrs, defStyleAttr) {

    /**
     * Resolved once, on the first toggle.
     */
    private val cffffff by lazy { ContextCompat.getColor(context, R.color.cffffff) }

    override fun onCheckboxToggle() {
        super.onCheckboxToggle()
        mBinding.tvTakeProfit.setTextColor(cffffff)
        mBinding.tvStopLoss.setTextColor(cffffff)
    }

}
