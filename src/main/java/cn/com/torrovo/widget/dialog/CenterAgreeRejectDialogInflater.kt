/*
 * Adapts the generated consent binding's inflate function to the viewBinding function type that
 * CenterDialog takes.
 */
package cn.com.torrovo.widget.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import unnamed.DialogCenterAutoRejectBinding

internal val CenterAgreeRejectDialogInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCenterAutoRejectBinding =
    { li, parent, attach -> DialogCenterAutoRejectBinding.inflate(li, parent, attach) }
