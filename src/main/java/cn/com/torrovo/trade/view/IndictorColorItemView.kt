/*
 * Reuses the full indicator row with the numeric input hidden, leaving the name, color swatch and
 * picker, and check mark working.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

@SuppressLint("NotifyDataSetChanged")
class IndictorColorItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IndictorAllItemView(context, attrs, defStyleAttr) {

    init {
        mBinding.etValue.visibility = View.GONE
    }

}
