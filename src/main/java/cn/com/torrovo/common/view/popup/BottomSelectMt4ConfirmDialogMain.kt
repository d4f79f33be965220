/*
 * Shows a bottom sheet with a message and two actions, confirm and an underlined cancel, and
 * forwards each tap to a replaceable lambda. The abstract Builder always creates the concrete
 * BottomSelectMt4ConfirmDialog subclass, which its build and create overrides rely on when they
 * cast.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.Mt4ConfirmBinding
import unnamed.clickNoRepeat

open class BottomSelectMt4ConfirmDialogMain(context: Context) : BottomDialog<Mt4ConfirmBinding>(
    context, Mt4ConfirmBinding::inflate
) {

    abstract class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        override fun build(): BottomSelectMt4ConfirmDialog {
            return super.build() as BottomSelectMt4ConfirmDialog
        }

        override fun create(): BottomSelectMt4ConfirmDialog {
            return super.create() as BottomSelectMt4ConfirmDialog
        }

        override fun createDialog(context: Context): BaseDialog {
            return BottomSelectMt4ConfirmDialog(context)
        }
    }

    /**
     * Defaults to a no-op, and it is read at click time, so a listener set before or after
     * onCreateContent is the one that runs.
     */
    var onConfirm: () -> Unit = {}

    var onCancel: () -> Unit = {}

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    /** The question shown above the two actions; the content binding exists from construction. */
    fun setContent(content: CharSequence?) {
        mContentBinding.tvContent.text = content
    }

    override fun onCreateContent() {
        super.onCreateContent()

        // OR-ing keeps the paint's existing flags and adds the underline on top of them.
        mContentBinding.tvCancel.paint.flags = mContentBinding.tvCancel.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        mContentBinding.tvConfirm.clickNoRepeat {
            onConfirm()
        }
        mContentBinding.tvCancel.clickNoRepeat {
            onCancel()
        }
    }
}
