package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.impl.FullScreenPopupView
import unnamed.BaseDialog
import androidx.viewbinding.ViewBinding

/**
 * 全屏对话框基础类
 *
 * 基于 [FullScreenPopupView]，用于全屏显示对话框视图
 *
 * 通过构造函数注入 [viewBinding] 工厂，内部创建 ViewBinding
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [ViewBinding]）
 * @param context 上下文
 * @param viewBinding ViewBinding 工厂函数，接收 inflater、parent、attachToRoot 参数
 * @param onCreateListener 内容区创建完成回调
 * @param onDismissListener 关闭回调
 */
@SuppressLint("ViewConstructor")
open class FullScreenDialog<VB : ViewBinding>(
    context: Context,
    viewBinding: (LayoutInflater, ViewGroup, Boolean) -> VB,
    private val onCreateListener: ((VB) -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null,
) : FullScreenPopupView(context), BaseDialog {

    /** [LayoutInflater.from] */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** 内容区 ViewBinding 实例（构造传入 [viewBinding] 内部创建） */
    var mContentBinding: VB = viewBinding.invoke(inflater, fullPopupContainer, false)

    override fun getContentViewBinding(): VB = mContentBinding

    open fun canDismiss(): Boolean = super.isShow()

    /**
     * onCreateListener runs before setupContent, so subclass initialisation in onContentCreated
     * comes last and may overwrite changes the listener made.
     */
    override fun onCreate() {
        super.onCreate()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
        // setupContent only forwards to onContentCreated, so subclasses should override
        // onContentCreated.
        setupContent()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    override fun addInnerContent() {
        // Adds the root to fullPopupContainer, the same parent it was inflated against.
        if (isFullScreenMode()) {
            fullPopupContainer.addView(
                mContentBinding.root,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        } else {
            fullPopupContainer.addView(mContentBinding.root)
        }
    }

    /**
     * In full-screen mode the content fills the whole popup whatever size its layout asks for.
     */
    open fun isFullScreenMode(): Boolean = false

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
        // Registration needs API 33. Below that, or when dialog is null, nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    override fun dismissDialog() {
        beforeDismiss()
        super.dismiss()
    }

    override fun showDialog() {
        // Returns silently when popupInfo is null, and show() is not called.
        if (popupInfo == null) return
        super.show()
    }

    companion object {
        /**
         * No action when onBackPressed() is true or popupInfo.isDismissOnBackPressed is false. Otherwise dismissOrHideSoftInput() runs unless popupInfo.xPopupCallback is set and
         * onBackPressed(dialog) returns true.
         */
        private fun handleBack(dialog: FullScreenDialog<*>) {
            if (dialog.onBackPressed()) return
            if (dialog.popupInfo.isDismissOnBackPressed) {
                val cb = dialog.popupInfo.xPopupCallback
                if (cb == null || !cb.onBackPressed(dialog)) {
                    dialog.dismissOrHideSoftInput()
                }
            }
        }
    }
}
