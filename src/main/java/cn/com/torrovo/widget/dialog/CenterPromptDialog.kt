/*
 * Shows a centered prompt with an optional icon and message that closes itself after a delay by
 * default. The builder starts non-cancelable with auto-dismiss on. Each show increments a counter
 * and schedules a delayed check. That check dismisses only if no later show has happened in
 * between, then runs the optional callback.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import androidx.core.view.isVisible

import cn.com.torrovo.databinding.DialogCenterPromptBinding
import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder

@SuppressLint("ViewConstructor")
class CenterPromptDialog private constructor(
    context: Context,
    private var iconRes: Int,
    private var content: CharSequence?,
    private val autoDismiss: Boolean,
    onCreateListener: ((DialogCenterPromptBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : CenterDialog<DialogCenterPromptBinding>(
    context = context,
    viewBinding = DialogCenterPromptBinding::inflate,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    private fun bindMessage() {
        mContentBinding.tvContent.isVisible = !content.isNullOrEmpty()
        mContentBinding.tvContent.text = content
    }

    private fun bindIcon() {
        // An icon resource of zero means no icon and hides the image view.
        if (iconRes == 0) {
            mContentBinding.ivIcon.isVisible = false
        } else {
            mContentBinding.ivIcon.setImageResource(iconRes)
            mContentBinding.ivIcon.isVisible = true
        }
    }

    override fun onContentCreated() {
        super.onContentCreated()
        bindIcon()
        bindMessage()
    }

    /**
     * Reruns all of onContentCreated, including the base class's part, to rebind both the icon and
     * the message.
     */
    fun setContent(content: CharSequence?): CenterPromptDialog {
        this.content = content
        onContentCreated()
        return this
    }

    /**
     * A prompt that dismisses itself closes as long after showing as a short toast stays.
     */
    override fun onShow() {
        super.onShow()
        // The token ties the delayed task to this show. For example, with shows at 0 ms and 1500
        // ms and the default 2000 ms delay, the first task sees token 1 against count 2 and
        // returns. The second task closes the prompt at 3500 ms.
        val showToken = ++showCount
        // Scheduling also happens when only a dismissAfter callback is set, even with autoDismiss
        // off.
        if (autoDismiss || onAutoDismissed != null) postDelayed({
            if (showToken != showCount) return@postDelayed
            if (isShow()) dismissDialog()
            // The callback runs even if the prompt was already closed by other means.
            onAutoDismissed?.invoke()
        }, dismissDelayMillis)
    }

    private var dismissDelayMillis = AUTO_DISMISS_MILLIS
    private var onAutoDismissed: (() -> Unit)? = null
    private var showCount = 0

    /**
     * Each later show closes the prompt [millis] after it appears and then runs [onDismissed].
     */
    fun dismissAfter(millis: Long, onDismissed: (() -> Unit)?): CenterPromptDialog {
        dismissDelayMillis = millis
        onAutoDismissed = onDismissed
        return this
    }

    fun setIconRes(iconRes: Int): CenterPromptDialog {
        this.iconRes = iconRes
        bindIcon()
        return this
    }


    class CenterPromptDialogBuilder(activity: Activity) : BaseDialogBuilder<CenterPromptDialogBuilder>(activity) {
        var content: CharSequence? = null
        var iconRes: Int = 0
        var autoDismiss: Boolean = false

        /** Whether the prompt closes by itself shortly after it shows. */
        fun setAutoDismiss(autoDismiss: Boolean): CenterPromptDialogBuilder = apply {
            this.autoDismiss = autoDismiss
        }

        /**
         * By default the prompt cannot be cancelled and ignores outside touches and back presses,
         * so it closes only by itself or from code.
         */
        init {
            setCancelable(false)
            setDismissOnTouchOutside(false)
            setDismissOnBackPressed(false)
            setAutoDismiss(true)
        }

        override fun createDialog(context: Context): BaseDialog {
            return CenterPromptDialog(
                context = context,
                iconRes = iconRes,
                content = content,
                autoDismiss = autoDismiss,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener
            )
        }

        override fun build(): CenterPromptDialog {
            return super.create() as CenterPromptDialog
        }

    }

    companion object {
        private const val AUTO_DISMISS_MILLIS = 2000L
    }
}
