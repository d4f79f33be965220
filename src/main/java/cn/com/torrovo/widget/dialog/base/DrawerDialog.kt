package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.core.DrawerPopupView
import unnamed.BaseDialog
import androidx.viewbinding.ViewBinding

/**
 * 抽屉式对话框基础类
 *
 * 基于 [DrawerPopupView]，用于从屏幕侧边滑出显示侧滑面板
 *
 * 通过构造函数注入 [viewBinding] 工厂，内部创建 ViewBinding
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [ViewBinding]）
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
open class DrawerDialog<VB : ViewBinding>(
    context: Context,
    viewBinding: (LayoutInflater, ViewGroup, Boolean) -> VB,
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
    var mContentBinding: VB = viewBinding.invoke(inflater, drawerContentContainer, false)

    override fun getContentViewBinding(): VB = mContentBinding

    /**
     * Here onCreateListener runs before onContentCreated. The listener therefore cannot rely on
     * subclass setup, and that setup may overwrite changes the listener made.
     */
    override fun onCreate() {
        super.onCreate()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
        onContentCreated()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    /**
     * Adds the root to drawerContentContainer, the same parent it was inflated against.
     */
    override fun addInnerContent() {
        drawerContentContainer.addView(mContentBinding.root)
    }

    /**
     * 内容 View 添加完成后调用，可重写以注册监听或初始化控件
     */
    open fun onContentCreated() {
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33. Below that, or when dialog is null, no
        // callback is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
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
        super.dismiss()
    }

    /**
     * Returns silently when popupInfo is null, and show() is not called.
     */
    override fun showDialog() {
        if (popupInfo == null) return
        super.show()
    }

    companion object {
        /**
         * No action when onBackPressed() is true or popupInfo.isDismissOnBackPressed is false. Otherwise dismissOrHideSoftInput() runs unless popupInfo.xPopupCallback is set and
         * onBackPressed(dialog) returns true.
         */
        private fun handleBack(dialog: DrawerDialog<*>) {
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
