/*
 * Collects dialog settings through chained setters on a builder typed by its own subclass, and
 * makes the dialog in makeDialog. There the options held in DialogConfig and in the builder's
 * private fields are passed to an XPopup.Builder. Callbacks on that builder relay creation, show
 * and dismiss to the config's listeners, and asCustom ties everything to the dialog when it is a
 * BasePopupView. Option values are read once, when the dialog is made, while the callbacks read
 * autoOpenSoftInput and the captured config's listener fields only when they fire.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
abstract class BaseDialogBuilder<B : BaseDialogBuilder<B>>(activity: Activity?) {

    /**
     * A null activity throws IllegalStateException here, before any setter runs, so createDialog
     * and the keyboard lookup always get a non-null activity.
     */
    val activity: Activity = checkNotNull(activity) { "A dialog needs the activity that shows it" }

    /**
     * Public and replaceable; makeDialog uses whichever instance is set at the moment the dialog
     * is made.
     */
    var config = DialogConfig()

    /**
     * Options that stay in the builder instead of config; a null value here leaves the library's
     * default in place.
     */
    private var atView: View? = null
    private var popupPosition: PopupPosition? = null
    private var popupAnimation: PopupAnimation? = null
    private var offsetY = 0
    private var isViewMode = false
    private var hasBlurBg = false
    private var isClickThrough = false
    private var autoOpenSoftInput = false

    /** Makes the dialog itself from the settings that the subclass collected. */
    abstract fun createDialog(context: Context): BaseDialog

    /**
     * Makes the dialog and hands it the popup options; listeners of [config] run on its creation,
     * show and dismiss.
     */
    open fun create(): BaseDialog = makeDialog()

    /**
     * Same result as create, since both go through makeDialog, so overriding one of them does not
     * change the other.
     */
    open fun build(): BaseDialog = makeDialog()

    /** Not open, so a subclass's create() may call super.build() and the other way round. */
    private fun makeDialog(): BaseDialog {
        val dialog = createDialog(activity)
        // Holds the current config reference, so the callbacks below keep this dialog's config
        // even if the builder's config property is replaced later.
        val config = config
        val builder = XPopup.Builder(activity)
            .dismissOnBackPressed(config.cancelable)
            .dismissOnTouchOutside(config.canceledOnTouchOutside)
            .enableDrag(config.enableDrag)
            .moveUpToKeyboard(config.isMoveUpToKeyboard)
            .isDestroyOnDismiss(config.isDestroyOnDismiss)
            .hasShadowBg(config.hasShadowBg)
            .offsetY(offsetY)
            .isViewMode(isViewMode)
            .hasBlurBg(hasBlurBg)
            .isClickThrough(isClickThrough)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated(popupView: BasePopupView) {
                    config.afterCreateListener?.invoke(dialog)
                }

                override fun onShow(popupView: BasePopupView) {
                    // Reads the builder field when the dialog shows, not when it was made.
                    if (autoOpenSoftInput) openSoftInput(popupView)
                    config.onShowListener?.invoke()
                }

                override fun onDismiss(popupView: BasePopupView) {
                    config.afterDismissListener?.invoke()
                }
            })
        atView?.let { builder.atView(it) }
        popupPosition?.let { builder.popupPosition(it) }
        // Runs after popupPosition, so a non-null gravity from a subclass wins over a position set
        // through popupPosition().
        getGravity()?.let { builder.popupPosition(it) }
        popupAnimation?.let { builder.popupAnimation(it) }
        // Zero means unset and keeps the library's default size; animationDuration is used only
        // when above zero.
        if (config.maxWidth != 0) builder.maxWidth(config.maxWidth)
        if (config.maxHeight != 0) builder.maxHeight(config.maxHeight)
        if (config.animationDuration > 0) builder.animationDuration(config.animationDuration)
        // asCustom gives the collected options and callbacks to the popup; a dialog that is not a
        // BasePopupView gets none of them.
        if (dialog is BasePopupView) builder.asCustom(dialog)
        return dialog
    }

    /** Focuses the dialog's first input field and opens the keyboard for it. */
    private fun openSoftInput(popupView: View) {
        // Returns without focusing or opening the keyboard when the popup contains no EditText.
        val input = firstEditText(popupView) ?: return
        input.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Depth-first in child order: an EditText nested inside the first child is found before one
     * that is the second direct child.
     */
    private fun firstEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) firstEditText(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /**
     * Runs the setter and returns this as B; the unchecked cast holds when a subclass passes
     * itself as B, as in class XBuilder : BaseDialogBuilder<XBuilder>.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun self(set: () -> Unit): B {
        set()
        return this as B
    }

    /** Makes the dialog and shows it. */
    open fun show(): BaseDialog {
        // Calls the open create, so a subclass's create override also applies here.
        val dialog = create()
        dialog.showDialog()
        return dialog
    }

    fun setMaxHeight(maxHeight: Int): B = self { config.maxHeight = maxHeight }

    /** Makes the dialog as wide as the screen; false leaves the dialog's own width. */
    fun setFullWidth(fullWidth: Boolean): B = self { config.width = if (fullWidth) DensityUtil.getScreenWidth() else 0 }

    fun viewBinding(viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding): B =
        self { config.viewBinding = viewBinding }

    fun setOnCreateListener(listener: ((ViewBinding) -> Unit)?): B =
        self { config.onCreateListener = listener }

    fun setOnDismissListener(listener: (() -> Unit)?): B =
        self { config.onDismissListener = listener }

    fun onDismiss(listener: () -> Unit): B = self { config.afterDismissListener = listener }

    fun onShow(listener: () -> Unit): B = self { config.onShowListener = listener }

    fun setCancelable(cancelable: Boolean): B = self { config.cancelable = cancelable }

    fun setCanceledOnTouchOutside(cancel: Boolean): B =
        self { config.canceledOnTouchOutside = cancel }

    /**
     * These aliases write the same config fields, so the last call wins: setCancelable(true) then
     * setDismissOnBackPressed(false) leaves false.
     */
    fun setDismissOnBackPressed(dismiss: Boolean): B = setCancelable(dismiss)

    fun setDismissOnTouchOutside(dismiss: Boolean): B = setCanceledOnTouchOutside(dismiss)

    fun dismissOnTouchOutside(dismiss: Boolean): B = setCanceledOnTouchOutside(dismiss)

    fun setEnableDrag(enable: Boolean): B = self { config.enableDrag = enable }

    fun setMoveUpToKeyboard(move: Boolean): B = self { config.isMoveUpToKeyboard = move }

    fun setDraggable(draggable: Boolean): B = setEnableDrag(draggable)

    fun setDestroyOnDismiss(destroy: Boolean): B = self { config.isDestroyOnDismiss = destroy }

    fun isDestroyOnDismiss(destroy: Boolean): B = setDestroyOnDismiss(destroy)

    fun hasShadowBg(hasShadowBg: Boolean): B = self { config.hasShadowBg = hasShadowBg }

    fun atView(view: View): B = self { atView = view }

    fun popupPosition(position: PopupPosition): B = self { popupPosition = position }

    /** The side a drawer dialog slides from; a subclass that knows it returns it. */
    open fun getGravity(): PopupPosition? = null

    fun popupAnimation(animation: PopupAnimation): B = self { popupAnimation = animation }

    fun offsetY(offsetY: Int): B = self { this.offsetY = offsetY }

    fun setViewMode(viewMode: Boolean): B = self { isViewMode = viewMode }

    fun hasBlurBg(hasBlurBg: Boolean): B = self { this.hasBlurBg = hasBlurBg }

    fun isClickThrough(isClickThrough: Boolean): B = self { this.isClickThrough = isClickThrough }

    fun animationDuration(duration: Int): B = self { config.animationDuration = duration }

    /**
     * Takes effect each time the dialog shows, and focuses only the first EditText found.
     */
    fun setAutoOpenSoftInput(autoOpen: Boolean): B = self { autoOpenSoftInput = autoOpen }
}
