/*
 * Shows a bottom popup that hosts a view supplied by the caller inside a container. It can size
 * that container to a percentage of the screen height. Set contentView and heightPercent before
 * onCreate, because that is when they are applied.
 */
package cn.com.torrovo.common.view.popup

import android.content.Context
import android.view.View
import cn.com.torrovo.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.DensityUtil
import unnamed.PopupStaticLayoutBottomBinding
import unnamed.mathDiv
import unnamed.mathMul

class BottomStaticLayoutPopup(context: Context) : BottomPopupView(context) {

    var contentView: View? = null

    /**
     * Bound on the first access to mBinding, which happens in onCreate or in setHeightPercent.
     */
    private var bindingLazy: Lazy<PopupStaticLayoutBottomBinding> =
        lazy { PopupStaticLayoutBottomBinding.bind(popupImplView) }

    private val mBinding: PopupStaticLayoutBottomBinding
        get() = bindingLazy.value

    var heightPercent: Float? = null

    override fun onCreate() {
        super.onCreate()
        mBinding.container.removeAllViews()
        mBinding.container.addView(contentView)
        // A null, zero or negative percentage leaves the container's height as the layout defines
        // it.
        heightPercent?.let {
            if (it > 0f) {
                setHeightPercent(it)
            }
        }
    }

    fun setHeightPercent(heightPercent: Float): BottomStaticLayoutPopup {
        mBinding.container.layoutParams = mBinding.container.layoutParams.apply {
            // The value is a percentage out of 100; for example, 50f on a screen 2000 px high sets
            // the height to 1000 px.
            height =
                DensityUtil.getScreenHeight().toFloat().mathMul(heightPercent.mathDiv(100f, 2)).toInt()
        }
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_static_layout_bottom
    }
}
