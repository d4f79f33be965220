/*
 * Reuses the full indicator row with the color swatch, its card and arrow hidden, leaving the
 * name, the range-checked numeric input and the check mark.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

@SuppressLint("NotifyDataSetChanged")
class IndictorNumberItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IndictorAllItemView(context, attrs, defStyleAttr) {

    init {
        mBinding.colorLayout.visibility = View.GONE
        mBinding.cardColor.visibility = View.GONE
        mBinding.ivColorArrow.visibility = View.GONE
    }

}
