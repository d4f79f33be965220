/*
 * Shows a centered 200 by 100 dp dialog whose seek bar displays a brightness value. The
 * constructor is private, so the nested Builder is the only way to get an instance. Its build()
 * casts the result of the base create(). Later calls to setBrightnessProgress() write each new
 * value into the inflated binding.
 */
package cn.com.torrovo.signals.live.history.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import cn.com.torrovo.widget.dialog.base.CenterDialog

import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DialogCenterBrightnessBinding

@SuppressLint("ViewConstructor")
class CenterBrightnessDialog private constructor(activity: Activity) :
    CenterDialog<DialogCenterBrightnessBinding>(
        activity,
    DialogCenterBrightnessBinding::inflate,
    width = DensityUtil.dp2px(200),
    height = DensityUtil.dp2px(100),
    maxHeight = DensityUtil.dp2px(200),
    maxWidth = DensityUtil.dp2px(100)
) {

    class Builder(
        activity: Activity
    ) : BaseDialogBuilder<Builder>(activity) {

        /**
         * The cast expects the base create() to return the dialog made by createDialog() below.
         */
        override fun build() = super.create() as CenterBrightnessDialog

        override fun createDialog(context: Context): BaseDialog {
            return CenterBrightnessDialog(activity)
        }
    }

    /**
     * After the seek bar moves, dismiss() is called whenever canDismiss() returns false.
     */
    fun setBrightnessProgress(brightnessProgress: Int) {
        mContentBinding.brightnessSeekBar.progress = brightnessProgress
        if (!canDismiss()) {
            dismiss()
        }
    }
}
