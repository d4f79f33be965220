/*
 * Shows the icon variant of the bottom action dialog. It inherits all its content and button
 * behaviour from BottomActionWithIconDialogMain and changes only how the Lottie icon is set up. A
 * resource id of zero or less hides the icon. Under a non-light theme, the five known dialog
 * animations are swapped for their dark counterparts before loading. Builder is the base icon
 * dialog builder with no changes.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import cn.com.torrovo.R

import unnamed.DialogBottomActionIconBinding
import unnamed.IconResources
import unnamed.ThemeHelper

@SuppressLint("ViewConstructor")
class BottomActionWithIconDialog(
    context: Context,
    title: CharSequence?,
    lottieRes: Int,
    drawableRes: Int,
    content: CharSequence?,
    onStartListener: ((TextView) -> Unit)?,
    onEndListener: ((TextView) -> Unit)?,
    onSingleButtonListener: ((TextView) -> Unit)?,
    singleButtonText: CharSequence?,
    isSingleButton: Boolean,
    startText: CharSequence?,
    endText: CharSequence?,
    linkText: CharSequence?,
    onLinkListener: ((TextView) -> Unit)?,
    customView: View?,
    rightTopView: View?,
    iconWidth: Int?,
    iconHeight: Int?,
    isAutoDismiss: Boolean,
    onCreateListener: ((DialogBottomActionIconBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : BottomActionWithIconDialogMain(
    context,
    title,
    lottieRes,
    drawableRes,
    content,
    onStartListener,
    onEndListener,
    onSingleButtonListener,
    singleButtonText,
    isSingleButton,
    startText,
    endText,
    linkText,
    onLinkListener,
    customView,
    rightTopView,
    iconWidth,
    iconHeight,
    isAutoDismiss,
    onCreateListener,
    onDismissListener
) {

    override fun setupLottie() {
        super.setupLottie()

        // Zero or negative ids count as "no icon".
        if (lottieRes <= 0) {
            mContentBinding.ivIcon.visibility = View.GONE
        } else {
            // Only the five listed animations have dark variants. Any other id, including an id
            // that is already a dark variant, maps to itself, so repeating this step is harmless.
            val dark = if (!ThemeHelper.isLightTheme()) {
                when (lottieRes) {
                    R.raw.lottie_dialog_ok -> R.raw.lottie_dialog_ok_d
                    R.raw.lottie_dialog_alert -> R.raw.lottie_dialog_alert_d
                    R.raw.lottie_dialog_error -> R.raw.lottie_dialog_error_d
                    R.raw.lottie_dialog_wait -> R.raw.lottie_dialog_wait_d
                    R.raw.lottie_dialog_warning -> R.raw.lottie_dialog_warning_d
                    else -> lottieRes
                }
            } else {
                lottieRes
            }

            // The field is overwritten so later reads see the resource that was actually loaded.
            lottieRes = dark

            mContentBinding.ivIcon.apply {
                // Any running animation is stopped before the new composition is loaded and
                // started.
                cancelAnimation()

                IconResources.loadLottie(this, lottieRes)
                playAnimation()

                visibility = View.VISIBLE
            }
        }
    }


    // Builder
    class Builder(activity: Activity) : BottomActionWithIconDialogMain.ActionWithIconDialogBuilder(activity)
}
