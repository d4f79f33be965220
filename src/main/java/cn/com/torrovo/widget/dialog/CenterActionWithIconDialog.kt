/*
 * Adds theme-dependent icon choice to the icon action dialog. All binding and click handling comes
 * from the base class; only updateIcon is overridden. Outside the light theme, five known Lottie
 * animations are swapped for their dark variants. The nested builder only narrows the abstract
 * base builder, whose createDialog already constructs this class.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.CenterDialog
import unnamed.DialogCenterActionIconBinding
import unnamed.IconResources
import unnamed.ThemeHelper

class CenterActionWithIconDialog(
    context: Context,
    title: CharSequence?,
    iconRes: Int,
    content: CharSequence?,
    onStartListener: ((tvButton: TextView) -> Unit)?,
    onEndListener: ((tvButton: TextView) -> Unit)?,
    onSingleButtonListener: ((tvButton: TextView) -> Unit)?,
    singleButtonText: CharSequence?,
    isSingleButton: Boolean,
    startText: CharSequence?,
    endText: CharSequence?,
    linkText: CharSequence?,
    onLinkListener: ((tvLink: TextView) -> Unit)?,
    onCreateListener: ((DialogCenterActionIconBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : CenterActionWithIconDialogMain(
    context, title, iconRes, content, onStartListener, onEndListener, onSingleButtonListener,
    singleButtonText, isSingleButton, startText, endText, linkText, onLinkListener,
    onCreateListener, onDismissListener
) {
    override fun updateIcon() {
        // The base call already hides the view when iconRes is 0, or loads and plays the requested
        // animation. The code below then replaces that animation. For example, in a dark theme
        // lottie_dialog_ok is loaded first, then cancelled and replaced by lottie_dialog_ok_d.
        super.updateIcon()
        if (iconRes == 0) {
            mContentBinding.lottieView.isVisible = false
            return
        }
        // Outside the light theme the animation is swapped for its "_d" variant
        val resId = if (!ThemeHelper.isLightTheme()) {
            when (iconRes) {
                R.raw.lottie_dialog_ok -> R.raw.lottie_dialog_ok_d
                R.raw.lottie_dialog_alert -> R.raw.lottie_dialog_alert_d
                R.raw.lottie_dialog_error -> R.raw.lottie_dialog_error_d
                R.raw.lottie_dialog_wait -> R.raw.lottie_dialog_wait_d
                R.raw.lottie_dialog_warning -> R.raw.lottie_dialog_warning_d
                else -> iconRes
            }
        } else iconRes
        // iconRes is overwritten with the mapped id. A later call therefore sees the _d id, which
        // falls through to the else branch unchanged, and any id not listed also passes through as
        // it is.
        this.iconRes = resId
        mContentBinding.lottieView.cancelAnimation()
        IconResources.loadLottie(mContentBinding.lottieView, this.iconRes)
        mContentBinding.lottieView.playAnimation()
        mContentBinding.lottieView.isVisible = true
    }

    class CenterActionWithIconDialogBuilder(activity: Activity) :
        CenterActionWithIconDialogMainBuilder(activity)
}
