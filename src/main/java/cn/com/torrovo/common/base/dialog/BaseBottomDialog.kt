/*
 * Bottom-sheet popups built on XPopup's BottomPopupView, where each subclass supplies a layout id
 * and a binding inflater. The binding and the XPopup wrapper are both built lazily on first
 * access. The wrapper takes its navigation bar color from getBackgroundColor, uses a 3f corner
 * radius, does not move up for the keyboard, and is passed through PopupHelper.prepare.
 */
package cn.com.torrovo.common.base.dialog

import android.content.Context
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.ThemeUtils
import unnamed.PopupHelper

abstract class BaseBottomDialog<VB : ViewBinding>(context: Context) : BottomPopupView(context) {
    
    abstract val layoutId: Int
    
    private val bindingLazy = lazy { inflateBinding() }

    // 弹窗也采用惰性加载
    private val popupLazy = lazy {
        XPopup.Builder(context)
            .navigationBarColor(getBackgroundColor(context))
            .borderRadius(3f)
            .moveUpToKeyboard(false)
            .isViewMode(false)
            .asCustom(this)
            .let(PopupHelper::prepare)
    }

    val mBinding: VB
        /**
         * The cast is unchecked, so inflateBinding must return an instance of VB or this getter
         * throws ClassCastException.
         */
        @Suppress("UNCHECKED_CAST")
        get() = bindingLazy.value as VB

    val popup: BasePopupView
        get() = popupLazy.value

    // 内部负责完成对 ViewDataBinding 的动态 inflate 初始化
    abstract fun inflateBinding(): ViewBinding

    /**
     * Subclasses override this to change the navigation bar color, which is read only once, when
     * popup is first built.
     */
    open fun getBackgroundColor(context: Context): Int {
        return ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c262930)
    }

    override fun getImplLayoutId(): Int {
        return layoutId
    }

    override fun onCreate() {
        super.onCreate()
    }
}
