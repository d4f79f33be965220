/*
 * Reuses the close-by screen but swaps the sell-direction text colour and pill background for red
 * resources. Both overrides are lazy, so the colour lookup waits until the activity is read in
 * initView and has a context.
 */
package cn.com.torrovo.trade.activity

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.model.CloseByOrderViewModel
import unnamed.CloseByOrderBinding

class CloseByOrderActivity : CloseByOrderActivityMain<CloseByOrderBinding, CloseByOrderViewModel>() {

    private companion object {
        fun resolveRedColorValue(activity: CloseByOrderActivity): Int {
            return ContextCompat.getColor(activity, R.color.cf44040)
        }

        fun resolveRedBackgroundRes(): Int {
            return R.drawable.shape_c1ff44040_r100
        }
    }

    override val sellColor: Int by lazy {
        resolveRedColorValue(this)
    }

    override val sellBackgroundRes: Int by lazy {
        resolveRedBackgroundRes()
    }

}
