/*
 * Adapts the generated binding's inflate function to the function type that CenterDialog takes as
 * viewBinding.
 */
package cn.com.torrovo.widget.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import unnamed.DialogCenterActionBinding

internal val CenterActionDialogInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCenterActionBinding =
    { li, parent, attach -> DialogCenterActionBinding.inflate(li, parent, attach) }
