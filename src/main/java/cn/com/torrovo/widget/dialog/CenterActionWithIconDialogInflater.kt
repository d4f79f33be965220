/*
 * Adapts the generated icon-dialog binding's inflate function to the viewBinding function type
 * that CenterDialog expects.
 */
package cn.com.torrovo.widget.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import unnamed.DialogCenterActionIconBinding

internal val CenterActionWithIconDialogInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCenterActionIconBinding =
    { li, parent, attach -> DialogCenterActionIconBinding.inflate(li, parent, attach) }
