/*
 * Shows a centred success card with a title, a content text, a cover image and one button, and
 * plays an entry animation each time it is shown. The constructor passes the binding inflater, the
 * two lifecycle listeners and a max width equal to the screen width to CenterDialog.
 * onContentCreated then fills the texts and cover and wires the close icon and the button.
 * showDialog starts a two-phase AnimatorSet that springs the root in, fades the shade, title,
 * content and button and tilts the cover. onDismiss cancels that set and drops the reference.
 */
package cn.com.torrovo.widget.dialog.business

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import cn.com.torrovo.databinding.DialogCenterApplySuccessBinding
import cn.com.torrovo.widget.dialog.base.CenterDialog
import com.brand.config.R
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

@SuppressLint("ViewConstructor")
class CenterApplySuccessDialog(
    context: Context,
    private var title: CharSequence?,
    private var content: CharSequence?,
    private var cover: Int,
    private var buttonText: CharSequence?,
    private var onSingleListener: (() -> Unit)?,
    onCreateListener: ((DialogCenterApplySuccessBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : CenterDialog<DialogCenterApplySuccessBinding>(
    context,
    DialogCenterApplySuccessBinding::inflate,
    onCreateListener,
    onDismissListener,
    maxWidth = DensityUtil.getScreenWidth(context),
) {
    /**
     * This holds only the current entry animation. Each showDialog replaces it, and onDismiss
     * cancels it and sets it to null.
     */
    private var animatorSet: AnimatorSet? = null

    override fun onDismiss() {
        super.onDismiss()
        animatorSet?.cancel()
        animatorSet?.removeAllListeners()
        animatorSet = null
    }

    override fun onContentCreated() {
        super.onContentCreated()
        // The texts are assigned as given, so a null title, content or buttonText shows empty
        // text.
        mContentBinding.tvTitle.text = title
        mContentBinding.tvContent.text = content
        mContentBinding.tvButton.text = buttonText
        mContentBinding.ivCover.setImageResource(cover)
        // The close icon dismisses without calling onSingleListener. Only layoutButton runs that
        // callback, and it does so before dismissing.
        mContentBinding.ivClose.setOnClickListener {
            dismissDialog()
        }
        mContentBinding.layoutButton.setOnClickListener {
            onSingleListener?.invoke()
            dismissDialog()
        }
    }

    override fun showDialog() {
        super.showDialog()
        // Root starts at 0.1 scale. The SpringAnimation objects started with firstPhase take it back to 1.
        mContentBinding.root.scaleX = 0.1f
        mContentBinding.root.scaleY = 0.1f
        // Each holder gives only an end value, so ObjectAnimator starts from the cover's current
        // rotation and translation. It ends at -10 degrees and 5 dp upward, since dp2px receives a
        // negative value.
        val animatorRotation = ObjectAnimator.ofPropertyValuesHolder(
            mContentBinding.ivCover,
            PropertyValuesHolder.ofFloat(ROTATION, -10f),
            PropertyValuesHolder.ofFloat(TRANSLATION_Y, DensityUtil.dp2px(-5f))

        )
        animatorRotation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The pivot is set when the rotation starts, at the left edge and vertical centre,
                // so a cover 200 px tall turns about (0, 100). The height is read at that moment,
                // about 700 ms after start is called.
                mContentBinding.ivCover.pivotX = 0f
                mContentBinding.ivCover.pivotY = mContentBinding.ivCover.height.toFloat() / 2
            }
        })

        val animatorTitle = ObjectAnimator.ofFloat(mContentBinding.ivTitle, ALPHA, 0f, 1f)
        val animatorContent = ObjectAnimator.ofFloat(mContentBinding.viewContent, ALPHA, 0f, 1f)
        val animatorButton = ObjectAnimator.ofFloat(mContentBinding.viewButton, ALPHA, 0f, 1f)
        // The shade fades in two steps, 0 to 0.5 in the first phase and 0.5 to 1 in the second, so
        // its alpha rises across both phases.
        val animatorShadeFirst = ObjectAnimator.ofFloat(mContentBinding.viewShade, ALPHA, 0f, 0.5f)
        val animatorShadeSecond = ObjectAnimator.ofFloat(mContentBinding.viewShade, ALPHA, 0.5f, 1f)

        // Setting duration on the set applies it to each child, so all five animations run
        // together for 500 ms.
        val secondPhase = AnimatorSet().apply {
            duration = 500L
            playTogether(animatorRotation, animatorTitle, animatorContent, animatorButton, animatorShadeSecond)
        }

        val firstPhase = AnimatorSet().apply {
            duration = 600L
            playTogether(animatorShadeFirst)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The close icon becomes visible only when the first phase ends, about 700 ms
                    // after start including the delay.
                    mContentBinding.ivClose.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The springs are started from the first phase's start callback and are not
                    // part of the AnimatorSet. One SpringForce with damping 0.75 and stiffness 200
                    // drives both axes, taking the root from 0.1 to 1 with a slight overshoot,
                    // since damping below 1 is underdamped.
                    val springForce = SpringForce(1f).apply {
                        setDampingRatio(0.75f)
                        setStiffness(200f)
                        setFinalPosition(1f)
                    }
                    //静止的状态大小为1
                    val springX: SpringAnimation = SpringAnimation(mContentBinding.root, DynamicAnimation.SCALE_X, 1f)
                    springX.setSpring(springForce)
                    springX.start()
                    val springY: SpringAnimation = SpringAnimation(mContentBinding.root, DynamicAnimation.SCALE_Y, 1f)
                    springY.setSpring(springForce)
                    springY.start()
                }
            })
        }

        // The sequence is a 100 ms delay, then firstPhase for 600 ms, then secondPhase for 500 ms,
        // about 1200 ms in all. The interpolator set here is applied to every child animation.
        animatorSet = AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            playSequentially(firstPhase, secondPhase)
            startDelay = 100L
            start()
        }

    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var coverRes: Int? = null
        private var buttonText: CharSequence? = null
        private var onSingleButtonListener: (() -> Unit)? = null


        fun setTitle(title: CharSequence?): Builder = apply {
            this.title = title
        }

        fun setContent(content: CharSequence?): Builder = apply {
            this.content = content
        }

        fun setCoverRes(coverRes: Int?): Builder = apply {
            this.coverRes = coverRes
        }

        fun setButtonText(buttonText: CharSequence?): Builder = apply {
            this.buttonText = buttonText
        }

        fun setOnSingleButtonListener(onSingleButtonListener: (() -> Unit)?): Builder = apply {
            this.onSingleButtonListener = onSingleButtonListener
        }

        override fun createDialog(context: Context): BaseDialog {
            // A null coverRes falls back to R.drawable.img_card_main_vip. The lifecycle listeners
            // come from the Builder's shared config, not from setters declared here.
            return CenterApplySuccessDialog(
                context = context,
                title = title,
                content = content,
                cover = coverRes ?: R.drawable.img_card_main_vip,
                buttonText = buttonText,
                onSingleListener = onSingleButtonListener,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener,
            )
        }

        override fun build(): CenterApplySuccessDialog {
            return super.build() as CenterApplySuccessDialog
        }

    }
}
