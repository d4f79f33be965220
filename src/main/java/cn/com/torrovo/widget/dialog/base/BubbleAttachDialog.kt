package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import com.lxj.xpopup.core.BubbleAttachPopupView
import unnamed.BaseDialog
import androidx.viewbinding.ViewBinding

/**
 * 附着气泡对话框
 *
 * 基于 [BubbleAttachPopupView]，用于在指定 View 附近显示带箭头的气泡视图
 *
 * @param VB 内容区 ViewBinding 类型（必须继承 [ViewBinding]）
 * @param context 上下文
 */
@SuppressLint("ViewConstructor")
open class BubbleAttachDialog<VB : ViewBinding> protected constructor(context: Context)
    : BubbleAttachPopupView(context), BaseDialog {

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
     * Must be assigned before addInnerContent() or onCreate() runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContentBinding: VB

    override fun getContentViewBinding(): VB = mContentBinding

    /**
     * onContentCreated runs before onCreateListener, so the listener sees whatever the subclass
     * set up. The back callback is registered after both.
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

    override fun addInnerContent() {
        bubbleContainer.addView(mContentBinding.root)
    }

    open fun onContentCreated() {
    }

    /** Sets the listener invoked with the content binding once the bubble is created. */
    fun setupOnCreateListener(listener: ((VB) -> Unit)?) {
        onCreateListener = listener
    }

    /** Sets the listener invoked after the bubble is dismissed. */
    fun setupOnDismissListener(listener: (() -> Unit)?) {
        onDismissListener = listener
    }

    /** Moves the bubble [offsetX] pixels sideways from where it sits next to its view. */
    fun setupOffsetX(offsetX: Int) {
        popupInfo?.offsetX = offsetX
    }

    /** Moves the bubble [offsetY] pixels further away from its view. */
    fun setupOffsetY(offsetY: Int) {
        popupInfo?.offsetY = offsetY
    }

    /** Keeps [marginX] pixels between the bubble's content and its left and right edges. */
    fun setupMarginX(marginX: Int) {
        (mContentBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = marginX
            it.rightMargin = marginX
            mContentBinding.root.layoutParams = it
        }
    }

    /** Keeps [marginY] pixels between the bubble's content and its top and bottom edges. */
    fun setupMarginY(marginY: Int) {
        (mContentBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = marginY
            it.bottomMargin = marginY
            mContentBinding.root.layoutParams = it
        }
    }

    private fun registerBackCallback() {
        // Registration needs API 33. Below that, or when dialog is null, no back callback is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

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
        private fun handleBack(dialog: BubbleAttachDialog<*>) {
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
