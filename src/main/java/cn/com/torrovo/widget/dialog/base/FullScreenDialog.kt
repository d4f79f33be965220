package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.impl.FullScreenPopupView
import unnamed.BaseDialog
import unnamed.BaseViewBinding
import unnamed.BindingInflater

/**
 * 全屏对话框基础类
 *
 * 基于 [FullScreenPopupView]，用于全屏显示对话框视图
 *
 * 通过构造函数注入 [viewBinding] 工厂，内部创建 ViewBinding
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [BaseViewBinding]）
 * @param context 上下文
 * @param viewBinding ViewBinding 工厂函数，接收 inflater、parent、attachToRoot 参数
 * @param onCreateListener 内容区创建完成回调
 * @param onDismissListener 关闭回调
 */
@SuppressLint("ViewConstructor")
open class FullScreenDialog<VB : BaseViewBinding>(
    context: Context,
    viewBinding: BindingInflater<LayoutInflater, ViewGroup, Boolean, VB>,
    private val onCreateListener: ((VB) -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null,
) : FullScreenPopupView(context), BaseDialog {

    /** [LayoutInflater.from] */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** 内容区 ViewBinding 实例（构造传入 [viewBinding] 内部创建） */
    var mContentBinding: VB = viewBinding.invoke(inflater, x, false)

    override fun getContentViewBinding(): VB = mContentBinding

    open fun canDismiss(): Boolean = super.F()

    /**
     * onCreateListener runs before setupContent, so subclass initialisation in onContentCreated
     * comes last and may overwrite changes the listener made.
     */
    override fun I() {
        super.I()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
        // setupContent only forwards to onContentCreated, so subclasses should override
        // onContentCreated.
        setupContent()
    }

    override fun J() {
        super.J()
        onDismissListener?.invoke()
    }

    override fun S() {
        // Adds the root to x, the same parent it was inflated against.
        x.addView(mContentBinding.root)
    }

    /**
     * 初始化内容 View
     */
    private fun setupContent() {
        onContentCreated()
    }

    /**
     * 内容 View 添加完成后调用，可重写以注册监听或初始化控件
     */
    open fun onContentCreated() {
    }

    private fun registerBackCallback() {
        // Registration needs API 33. Below that, or when n is null, nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            n?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    override fun dismissDialog() {
        k()
        super.s()
    }

    override fun showDialog() {
        // Returns silently when b_4 is null, and O() is not called.
        if (b_4 == null) return
        super.O()
    }

    companion object {
        /**
         * No action when H() is true or b_4.a is false. Otherwise t() runs unless b_4.p is set and
         * b(dialog) returns true.
         */
        private fun handleBack(dialog: FullScreenDialog<*>) {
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
