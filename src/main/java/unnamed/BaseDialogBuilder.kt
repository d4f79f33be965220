package unnamed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * 弹窗 Builder 的基类：收集 [DialogConfig] 与弹窗库的显示选项，由子类的 [createDialog] 造出弹窗，
 * [create] 把选项交给弹窗，[show] 造出并显示
 */
abstract class BaseDialogBuilder(activity: Activity?) {

    val activity: Activity = checkNotNull(activity) { "A dialog needs the activity that shows it" }

    var config = DialogConfig()

    private var atView: View? = null
    private var popupPosition: PopupPosition? = null
    private var popupAnimation: PopupAnimation? = null
    private var offsetY = 0

    /** Makes the dialog itself from the settings that the subclass collected. */
    abstract fun createDialog(context: Context): BaseDialog

    /**
     * Makes the dialog and hands it the popup options; listeners of [config] run on its creation,
     * show and dismiss.
     */
    open fun create(): BaseDialog = makeDialog()

    open fun build(): BaseDialog = makeDialog()

    /** Not open, so a subclass's create() may call super.build() and the other way round. */
    private fun makeDialog(): BaseDialog {
        val dialog = createDialog(activity)
        val config = config
        val builder = XPopup.Builder(activity)
            .dismissOnBackPressed(config.cancelable)
            .dismissOnTouchOutside(config.canceledOnTouchOutside)
            .enableDrag(config.enableDrag)
            .moveUpToKeyboard(config.isMoveUpToKeyboard)
            .isDestroyOnDismiss(config.isDestroyOnDismiss)
            .hasShadowBg(config.hasShadowBg)
            .offsetY(offsetY)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated(popupView: BasePopupView) {
                    config.afterCreateListener?.invoke(dialog)
                }

                override fun onShow(popupView: BasePopupView) {
                    config.onShowListener?.invoke()
                }

                override fun onDismiss(popupView: BasePopupView) {
                    config.afterDismissListener?.invoke()
                }
            })
        atView?.let { builder.atView(it) }
        popupPosition?.let { builder.popupPosition(it) }
        popupAnimation?.let { builder.popupAnimation(it) }
        if (config.maxWidth != 0) builder.maxWidth(config.maxWidth)
        if (config.maxHeight != 0) builder.maxHeight(config.maxHeight)
        if (dialog is BasePopupView) builder.asCustom(dialog)
        return dialog
    }

    /** Makes the dialog and shows it. */
    open fun show(): BaseDialog {
        val dialog = create()
        dialog.showDialog()
        return dialog
    }

    fun setMaxHeight(maxHeight: Int): BaseDialogBuilder = apply { config.maxHeight = maxHeight }

    fun viewBinding(viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding): BaseDialogBuilder =
        apply { config.viewBinding = viewBinding }

    fun setOnCreateListener(listener: ((ViewBinding) -> Unit)?): BaseDialogBuilder =
        apply { config.onCreateListener = listener }

    fun setOnDismissListener(listener: (() -> Unit)?): BaseDialogBuilder =
        apply { config.onDismissListener = listener }

    fun onDismiss(listener: () -> Unit): BaseDialogBuilder = apply { config.afterDismissListener = listener }

    fun onShow(listener: () -> Unit): BaseDialogBuilder = apply { config.onShowListener = listener }

    fun setCancelable(cancelable: Boolean): BaseDialogBuilder = apply { config.cancelable = cancelable }

    fun setCanceledOnTouchOutside(cancel: Boolean): BaseDialogBuilder =
        apply { config.canceledOnTouchOutside = cancel }

    fun setDismissOnBackPressed(dismiss: Boolean): BaseDialogBuilder = setCancelable(dismiss)

    fun setDismissOnTouchOutside(dismiss: Boolean): BaseDialogBuilder = setCanceledOnTouchOutside(dismiss)

    fun dismissOnTouchOutside(dismiss: Boolean): BaseDialogBuilder = setCanceledOnTouchOutside(dismiss)

    fun setEnableDrag(enable: Boolean): BaseDialogBuilder = apply { config.enableDrag = enable }

    fun setDraggable(draggable: Boolean): BaseDialogBuilder = setEnableDrag(draggable)

    fun setDestroyOnDismiss(destroy: Boolean): BaseDialogBuilder = apply { config.isDestroyOnDismiss = destroy }

    fun isDestroyOnDismiss(destroy: Boolean): BaseDialogBuilder = setDestroyOnDismiss(destroy)

    fun hasShadowBg(hasShadowBg: Boolean): BaseDialogBuilder = apply { config.hasShadowBg = hasShadowBg }

    fun atView(view: View): BaseDialogBuilder = apply { atView = view }

    fun popupPosition(position: PopupPosition): BaseDialogBuilder = apply { popupPosition = position }

    fun popupAnimation(animation: PopupAnimation): BaseDialogBuilder = apply { popupAnimation = animation }

    fun offsetY(offsetY: Int): BaseDialogBuilder = apply { this.offsetY = offsetY }
}
