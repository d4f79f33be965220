package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.core.DrawerPopupView
import unnamed.BaseDialog
import unnamed.BaseViewBinding
import unnamed.BindingInflater

/**
 * 抽屉式对话框基础类
 *
 * 基于 [DrawerPopupView]，用于从屏幕侧边滑出显示侧滑面板
 *
 * 通过构造函数注入 [viewBinding] 工厂，内部创建 ViewBinding
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [BaseViewBinding]）
 * @param context 上下文
 * @param viewBinding ViewBinding 工厂函数，接收 inflater、parent、attachToRoot 参数
 * @param onCreateListener 内容区创建完成回调
 * @param onDismissListener 关闭回调
 * @param width 固定宽度（0 表示使用默认值）
 * @param height 固定高度（0 表示使用默认值）
 * @param maxWidth 最大宽度（0 表示使用默认值）
 * @param maxHeight 最大高度（0 表示使用默认值）
 */
@SuppressLint("ViewConstructor")
open class DrawerDialog<VB : BaseViewBinding>(
    context: Context,
    viewBinding: BindingInflater<LayoutInflater, ViewGroup, Boolean, VB>,
    private val onCreateListener: ((VB) -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null,
    private val width: Int = 0,
    private val height: Int = 0,
    private val maxWidth: Int = 0,
    private val maxHeight: Int = 0,
) : DrawerPopupView(context), BaseDialog {

    /** [LayoutInflater.from] */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** 内容区 ViewBinding 实例（构造传入 [viewBinding] 内部创建） */
    var mContentBinding: VB = viewBinding.invoke(inflater, w, false)

    override fun getContentViewBinding(): VB = mContentBinding

    /**
     * Here onCreateListener runs before onContentCreated. The listener therefore cannot rely on
     * subclass setup, and that setup may overwrite changes the listener made.
     */
    override fun I() {
        super.I()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
        onContentCreated()
    }

    override fun J() {
        super.J()
        onDismissListener?.invoke()
    }

    /**
     * Adds the root to w, the same parent it was inflated against.
     */
    override fun S() {
        w.addView(mContentBinding.root)
    }

    /**
     * 内容 View 添加完成后调用，可重写以注册监听或初始化控件
     */
    open fun onContentCreated() {
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33. Below that, or when n is null, no
        // callback is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            n?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    /**
     * A value of 0 means the superclass value is used. Any non-zero value is returned as given.
     */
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
        private fun handleBack(dialog: DrawerDialog<*>) {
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
