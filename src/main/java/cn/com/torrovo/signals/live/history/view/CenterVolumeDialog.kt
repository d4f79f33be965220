/*
 * Shows a centered 200 by 100 dp dialog whose seek bar displays a volume level. It can only be
 * built through its nested Builder because the constructor is private.
 */
package cn.com.torrovo.signals.live.history.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DialogCenterVolumeBinding

@SuppressLint("ViewConstructor")
class CenterVolumeDialog private constructor(activity: Activity) :
    CenterDialog<DialogCenterVolumeBinding>(
        activity, DialogCenterVolumeBinding::inflate,
        width = DensityUtil.dp2px(200),
        height = DensityUtil.dp2px(100),
        maxHeight = DensityUtil.dp2px(200),
        maxWidth = DensityUtil.dp2px(100)
    ) {

    class Builder(activity: Activity) :
        BaseDialogBuilder<Builder>(activity) {
        /**
         * The cast expects the base create() to return the dialog made by createDialog() below.
         */
        override fun build() = super.create() as CenterVolumeDialog

        override fun createDialog(context: Context): BaseDialog = CenterVolumeDialog(activity)
    }

    /**
     * The value is assigned to the seek bar's progress as given, then dismiss() runs when
     * canDismiss() is false.
     */
    fun setVolumeProgress(volumeProgress: Int) {
        mContentBinding.volumeSeekBar.progress = volumeProgress
        if (!canDismiss()) {
            dismiss()
        }
    }
}
