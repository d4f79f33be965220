package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * 弹窗的设置，由弹窗的 Builder 收集：尺寸（0 为弹窗库的默认值）、内容 binding、各回调，以及返回键、
 * 点击外部、拖动、键盘上移等行为
 */
data class DialogConfig(
    var width: Int = 0,
    var height: Int = 0,
    var maxWidth: Int = 0,
    var maxHeight: Int = 0,
    var minHeight: Int = 0,
    /** Inflates the content of a dialog that takes its layout from the builder. */
    var viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding = { _, _, _ ->
        throw IllegalStateException("The dialog builder was given no content binding")
    },
    /** Called with the content binding once the dialog's views exist. */
    var onCreateListener: ((ViewBinding) -> Unit)? = null,
    var onDismissListener: (() -> Unit)? = null,
    /** Called with the dialog itself once it is created. */
    var afterCreateListener: ((BaseDialog) -> Unit)? = null,
    var afterDismissListener: (() -> Unit)? = null,
    var onShowListener: (() -> Unit)? = null,
    /** Back press closes the dialog. */
    var cancelable: Boolean = true,
    /** A touch outside the dialog closes it. */
    var canceledOnTouchOutside: Boolean = true,
    /** A bottom dialog can be dragged down to close. */
    var enableDrag: Boolean = true,
    var isMoveUpToKeyboard: Boolean = true,
    var isDestroyOnDismiss: Boolean = false,
    var hasShadowBg: Boolean = true,
    /** Length of the show and dismiss animation in ms; 0 keeps the popup library's own. */
    var animationDuration: Int = 0,
)
