package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.core.CenterPopupView
import unnamed.BaseDialog
import androidx.viewbinding.ViewBinding

/**
 * 居中对话框基础类
 *
 * 基于 [CenterPopupView]，用于在屏幕中央显示对话框视图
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
open class CenterDialog<VB : ViewBinding>(
    context: Context,
    viewBinding: (LayoutInflater, ViewGroup, Boolean) -> VB,
    private val onCreateListener: ((VB) -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null,
    private val width: Int = 0,
    private val height: Int = 0,
    private val maxWidth: Int = 0,
    private val maxHeight: Int = 0,
) : CenterPopupView(context), BaseDialog {

    /** [LayoutInflater.from] */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /** 内容区 ViewBinding 实例（构造传入 [viewBinding] 内部创建） */
    var mContentBinding: VB = viewBinding.invoke(inflater, centerPopupContainer, false)

    override fun getContentViewBinding(): VB = mContentBinding

    open fun canDismiss(): Boolean = super.isShow()

    /**
     * Subclass setup in onContentCreated happens before onCreateListener, so the listener can rely
     * on it. The back callback is registered after both.
     */
    override fun onCreate() {
        super.onCreate()
        onContentCreated()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    /**
     * Adds the binding root, inflated against v in the constructor, to that same parent.
     */
    override fun addInnerContent() {
        centerPopupContainer.addView(mContentBinding.root)
    }

    /**
     * 内容 View 添加完成后调用，可重写以注册监听或初始化控件
     */
    open fun onContentCreated() {
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33. On older versions, or when dialog is null,
        // nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    /**
     * A value of 0 selects the superclass value, as documented on the constructor. For example,
     * maxHeight = 0 returns super.getMaxHeight().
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
         * Does nothing when onBackPressed() is true or popupInfo.isDismissOnBackPressed is false. Otherwise dismissOrHideSoftInput() runs unless popupInfo.xPopupCallback is set
         * and its onBackPressed(dialog) returns true.
         */
        private fun handleBack(dialog: CenterDialog<*>) {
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
