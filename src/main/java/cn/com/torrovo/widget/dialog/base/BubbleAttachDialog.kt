package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.os.Build
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.core.BubbleAttachPopupView
import unnamed.BaseDialog
import unnamed.BaseViewBinding

/**
 * 附着气泡对话框
 *
 * 基于 [BubbleAttachPopupView]，用于在指定 View 附近显示带箭头的气泡视图
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [BaseViewBinding]）
 */
@SuppressLint("ViewConstructor")
open class BubbleAttachDialog<VB : BaseViewBinding> protected constructor()
    : BubbleAttachPopupView(null), BaseDialog {

    var onCreateListener: ((VB) -> Unit)? = null
        private set
    var onDismissListener: (() -> Unit)? = null
        private set

    /**
     * Nothing in this class assigns these fields, so each stays 0 and the size getters below
     * return the superclass values.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var maxWidth: Int = 0
    private var maxHeight: Int = 0

    /**
     * Must be assigned before S() or I() runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContentBinding: VB

    override fun getContentViewBinding(): VB = mContentBinding

    /**
     * onContentCreated runs before onCreateListener, so the listener sees whatever the subclass
     * set up. The back callback is registered after both.
     */
    override fun I() {
        super.I()
        onContentCreated()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
    }

    override fun J() {
        super.J()
        onDismissListener?.invoke()
    }

    override fun S() {
        x.addView(mContentBinding.root)
    }

    open fun onContentCreated() {
    }

    private fun registerBackCallback() {
        // Registration needs API 33. Below that, or when n is null, no back callback is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            n?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    override fun getMaxWidth(): Int = if (maxWidth == 0) super.getMaxWidth() else maxWidth
    override fun getMaxHeight(): Int = if (maxHeight == 0) super.getMaxHeight() else maxHeight
    override fun getPopupWidth(): Int = if (width == 0) super.getPopupWidth() else width
    override fun getPopupHeight(): Int = if (height == 0) super.getPopupHeight() else height

    override fun dismissDialog() {
        super.s()
    }

    /**
     * Returns silently when b_4 is null, and O() is not called.
     */
    override fun showDialog() {
        if (b_4 == null) return
        super.O()
    }

    companion object {
        /**
         * No action when H() is true or b_4.a is false. Otherwise t() runs unless b_4.p is set and
         * b(dialog) returns true.
         */
        private fun handleBack(dialog: BubbleAttachDialog<*>) {
            if (dialog.H()) return
            if (dialog.b_4.a) {
                val cb = dialog.b_4.p
                if (cb == null || !cb.b(dialog)) {
                    dialog.t()
                }
            }
        }
    }
}
