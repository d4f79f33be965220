/*
 * Generic attach popup that hosts any ViewBinding content and exposes it through the BaseDialog
 * interface. The binding is inflated at construction and added to attachPopupContainer in
 * addInnerContent. onCreate then runs onCreateContent, the create listener and the back callback,
 * in that order. Width, height and the max sizes replace the library values only when they are
 * non-zero. The nested Builder copies values from the BaseDialogBuilder config into the
 * constructor.
 */
package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.viewbinding.ViewBinding
import com.lxj.xpopup.core.AttachPopupView
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder

@SuppressLint("ViewConstructor")
open class AttachPopupWindow<VB : ViewBinding>(
    context: Context?,
    viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> VB,
    private val onCreateListener: ((VB) -> Unit)?,
    private val onDismissListener: (() -> Unit)?,
    private val width: Int,
    private val height: Int,
    private val maxWidth: Int,
    private val maxHeight: Int,
) : AttachPopupView(context),
    BaseDialog {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Inflated without attaching. addInnerContent() adds the root to attachPopupContainer later.
     */
    private var contentBinding: VB = viewBinding(inflater, this.attachPopupContainer, false)

    /**
     * addInnerContent reads contentBinding at the moment it runs, so a binding set afterwards is
     * not added to the container by this class.
     */
    var mContentBinding: VB
        get() = contentBinding
        set(value) {
            contentBinding = value
        }

    /**
     * Only on API 33 and above, and only when dialog is not null. The callback does nothing while onBackPressed()
     * is true and acts only when popupInfo.isDismissOnBackPressed is set. It then calls dismissOrHideSoftInput() unless a listener's onBackPressed
     * returns true.
     */
    private fun registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.let {
                val cb =
                    OnBackInvokedCallback {
                        if (onBackPressed()) return@OnBackInvokedCallback
                        if (popupInfo.isDismissOnBackPressed) {
                            val listener = popupInfo.xPopupCallback
                            if (listener == null || !listener.onBackPressed(this)) dismissOrHideSoftInput()
                        }
                    }
                it.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    cb,
                )
            }
        }
    }

    /**
     * Subclass content is set up before onCreateListener runs, so the listener sees, for example,
     * a list that already has its adapter. The back callback is registered last.
     */
    override fun onCreate() {
        super.onCreate()
        onCreateContent()
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
    }

    /**
     * The listener runs after the library's own dismiss handling.
     */
    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    override fun addInnerContent() {
        attachPopupContainer.addView(contentBinding.root)
    }

    open fun onCreateContent() = Unit

    override fun dismissDialog() {
        super.dismiss()
    }

    override fun showDialog() {
        // Skips show() while popupInfo is null, so calling showDialog on an instance that was not
        // set up does nothing.
        if (popupInfo == null) return
        super.show()
    }

    /**
     * Zero means unset. For example, maxHeight 0 returns super.getMaxHeight(), while 400 returns
     * 400, and a negative value is returned as given.
     */
    override fun getMaxHeight(): Int = maxHeight.takeIf { it != 0 } ?: super.getMaxHeight()

    override fun getMaxWidth(): Int = maxWidth.takeIf { it != 0 } ?: super.getMaxWidth()

    override fun getPopupHeight(): Int = height.takeIf { it != 0 } ?: super.getPopupHeight()

    override fun getPopupWidth(): Int = width.takeIf { it != 0 } ?: super.getPopupWidth()

    /**
     * The unchecked cast is to VB, and contentBinding is already declared as VB.
     */
    override fun getContentViewBinding(): VB {
        @Suppress("UNCHECKED_CAST")
        return contentBinding as VB
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        /**
         * Each size comes from config. A size left at 0 falls back to the library value through
         * the getters above.
         */
        override fun createDialog(context: Context): BaseDialog =
            AttachPopupWindow(
                context,
                config.viewBinding,
                config.onCreateListener,
                config.onDismissListener,
                width = config.width,
                height = config.height,
                maxWidth = config.maxWidth,
                maxHeight = config.maxHeight,
            )

        override fun build(): AttachPopupWindow<*> = create() as AttachPopupWindow<*>
    }
}
