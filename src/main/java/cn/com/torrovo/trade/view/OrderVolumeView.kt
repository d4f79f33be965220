/*
 * Order volume view that, after the base view-model setup, recolours the volume title with the
 * cffffff colour resource.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.trade.viewmodel.OrderViewModel

class OrderVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OrderVolumeViewMain(context, attrs, defStyleAttr) {

    override fun initViewModel(viewModel: OrderViewModel) {
        super.initViewModel(viewModel)
        // Runs after super.initViewModel, so this colour replaces any title colour set there.
        mBinding.tvVolumeTitle.setTextColor(
            ContextCompat.getColor(context, R.color.cffffff)
        )
    }
}
