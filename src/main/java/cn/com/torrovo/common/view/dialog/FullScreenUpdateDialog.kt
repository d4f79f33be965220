/*
 * Full-screen app-update prompt with a version label, release notes, an update button and an
 * underlined cancel link. setUpdateInfo stores the values and rebinds at once. onContentCreated
 * binds them again and attaches the click handlers. The actions are read when a button is pressed,
 * so setConfirmAction and setCancelAction take effect whether they are called before or after the
 * content exists.
 */
package cn.com.torrovo.common.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.core.text.buildSpannedString
import androidx.core.text.underline
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.FullScreenDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogFullScreenUpdateBinding
import unnamed.ifNull

@SuppressLint("ViewConstructor")
class FullScreenUpdateDialog private constructor(activity: Activity) :
    FullScreenDialog<DialogFullScreenUpdateBinding>(activity, DialogFullScreenUpdateBinding::inflate) {
    override fun isFullScreenMode() = true

    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null
    private var versionName: String? = null
    private var updateContent: String? = null
    /**
     * A value of 1 marks a forced update and hides the cancel link.
     */
    private var forceFlag: Int = 0

    private fun bindVersionInfo() {
        // A versionName of "2.1.0" shows as "V 2.1.0".
        mContentBinding.tvVersion.text = "V ${versionName.ifNull()}"
        mContentBinding.tvContent.text = updateContent
        mContentBinding.tvCancel.text = buildSpannedString {
            underline {
                append(context.getString(R.string.cancel))
            }
        }
        mContentBinding.tvCancel.visibility = if (forceFlag == 1) GONE else VISIBLE
    }

    private fun bindClickListeners() {
        mContentBinding.tvCancel.setOnClickListener {
            cancelAction?.invoke()
            // Cancel runs its action and then closes the prompt. The update button below does not
            // close it, which leaves that to confirmAction.
            dismissDialog()
        }
        mContentBinding.tvUpdate.setOnClickListener {
            confirmAction?.invoke()
        }
    }

    override fun onContentCreated() {
        super.onContentCreated()
        bindVersionInfo()
        bindClickListeners()
    }

    /**
     * 设置版本信息
     */
    fun setUpdateInfo(
        versionName: String?,
        updateContent: String?,
        forceFlag: Int
    ): FullScreenUpdateDialog = apply {
        this.versionName = versionName
        this.updateContent = updateContent
        this.forceFlag = forceFlag
        bindVersionInfo()
    }

    /**
     * 设置升级回调
     */
    fun setConfirmAction(confirm: (() -> Unit)?): FullScreenUpdateDialog = apply {
        this.confirmAction = confirm
    }

    /**
     * 设置取消回调
     */
    fun setCancelAction(cancel: (() -> Unit)?): FullScreenUpdateDialog = apply {
        this.cancelAction = cancel
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        override fun createDialog(context: Context): BaseDialog =
            FullScreenUpdateDialog(activity)

        /**
         * Turns off drag, the shadow background, and dismissal by back press or outside touch.
         * With cancel hidden for a forced update, the user has no built-in way to close the
         * prompt.
         */
        override fun build(): FullScreenUpdateDialog {
            setEnableDrag(false)
            hasShadowBg(false)
            setDismissOnBackPressed(false)
            setDismissOnTouchOutside(false)
            return super.create() as FullScreenUpdateDialog
        }
    }
}
