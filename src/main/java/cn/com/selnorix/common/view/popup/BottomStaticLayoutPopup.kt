/*
 * Puts a caller-built view inside a bottom sheet's container, and can size that container as a
 * percentage of the screen height. onCreate inserts the view and applies the percentage when it is
 * positive. setPopupHeightPercent can also be called later, once the impl view exists.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.view.View
import cn.com.selnorix.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.PopupStaticLayoutBinding
import unnamed.WindowUtils
import unnamed.div
import unnamed.mul

/**
 * 展示一个静态布局
 */
class BottomStaticLayoutPopup : BottomPopupView {
    private val childView: View
    /**
     * Null or a value of zero or less leaves the container's layout height unchanged.
     */
    private val heightPercent: Float?
    private val mBinding: PopupStaticLayoutBinding by lazy { PopupStaticLayoutBinding.bind(popupImplView) }

    override fun onCreate() {
        super.onCreate()
        mBinding.apply {
            // Clearing first keeps childView from being added twice if onCreate runs again.
            container.removeAllViews()
            container.addView(childView)
            heightPercent?.let {
                if (it > 0) {
                    setPopupHeightPercent(it)
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_static_layout_bottom
    }

    /**
     * mBinding binds popupImplView lazily, so this needs the impl view to exist. It returns this
     * so calls can be chained.
     */
    fun setPopupHeightPercent(heightPercent: Float): BottomStaticLayoutPopup {
        val params = mBinding.container.layoutParams
        params.height = WindowUtils.getScreenHeight().toFloat().mul(heightPercent.div(100f, 2)).toInt()
        mBinding.container.layoutParams = params
        return this
    }

    constructor(
        context: Context,
        childView: View,
        heightPercent: Float? = null
    ) : super(context) {
        this.childView = childView
        this.heightPercent = heightPercent
    }
}
