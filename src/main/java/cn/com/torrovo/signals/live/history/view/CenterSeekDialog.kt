/*
 * Shows a centered 200 by 100 dp dialog with one text label for seek feedback. The constructor is
 * private, so only the nested Builder creates it. Its build() casts whatever the base create()
 * returns to this class.
 */
package cn.com.torrovo.signals.live.history.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DialogCenterSeekBinding

@SuppressLint("ViewConstructor")
class CenterSeekDialog private constructor(activity: Activity) :
    CenterDialog<DialogCenterSeekBinding>(
        activity, DialogCenterSeekBinding::inflate,
        width = DensityUtil.dp2px(200),
        height = DensityUtil.dp2px(100),
        maxHeight = DensityUtil.dp2px(200),
        maxWidth = DensityUtil.dp2px(100)
    ) {

    class Builder(activity: Activity) :
        BaseDialogBuilder<Builder>(activity) {
        override fun build() = super.create() as CenterSeekDialog

        /**
         * The context parameter goes unused; the builder's activity is passed instead.
         */
        override fun createDialog(context: Context): BaseDialog = CenterSeekDialog(activity)
    }

    /**
     * The string is shown exactly as given, with no formatting applied here.
     */
    fun setSeekText(progress: String){
        mContentBinding.seekText.text = progress
        if (!canDismiss()) {
            dismiss()
        }
    }
}
