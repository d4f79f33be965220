package unnamed

import androidx.viewbinding.ViewBinding
import com.lxj.xpopup.core.BasePopupView

/**
 * 应用的弹窗：一个 XPopup 弹窗视图，自己显示、关闭，并持有内容视图的 binding
 */
interface BaseDialog {

    /** Shows the popup; a dialog that keeps its own rules overrides this. */
    fun showDialog() {
        (this as? BasePopupView)?.show()
    }

    /** Dismisses the popup. */
    fun dismissDialog() {
        (this as? BasePopupView)?.dismiss()
    }

    /** The binding of the dialog's content view. */
    fun getContentViewBinding(): ViewBinding
}
