/*
 * Overlay that flashes one of two effect views by animating its alpha 0→1→0 over 800 ms, so that
 * only one view is visible at a time. Each start method ignores a repeat call while its own flash
 * is running. Otherwise it stops both animators, hides the other view and starts a fresh animator
 * for its own view. The playing flags are cleared by the animator listeners on end or cancel and
 * by the stop methods. Detaching from the window stops everything.
 */
package cn.com.torrovo.trade.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.BaseInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.MarketTrendEffectBinding

/**
 * 市场趋势效果视图
 */
class MarketTrendEffectView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    /**
     * The binding is first touched in init, so inflation happens during construction.
     */
    private val binding by lazy { MarketTrendEffectBinding.inflate(LayoutInflater.from(context), this) }
    private var firstAnimator: ValueAnimator? = null
    private var secondAnimator: ValueAnimator? = null
    /**
     * These flags make a start call a no-op while that same flash is still in progress.
     */
    private var firstPlaying = false
    private var secondPlaying = false

    init {
        // 初始化后立即隐藏两个视图
        binding.secondEffectView.alpha = 0f
        binding.firstEffectView.alpha = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * 播放第一个效果视图的渐显渐隐动画
     */
    fun startFirstAnimation() {
        if (firstPlaying) return
        // Stopping both animators also nulls firstAnimator, so the null check below always builds
        // a new animator.
        stopAnimation()
        firstPlaying = true
        binding.firstEffectView.alpha = 1f
        // 重置另一个视图
        binding.secondEffectView.alpha = 0f

        if (firstAnimator == null) {
            // With linear interpolation and values 0, 1, 0 over 800 ms, alpha reaches 1 at 400 ms
            // and returns to 0 at 800 ms.
            firstAnimator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = 800
                interpolator = createInterpolator()
                addUpdateListener { animator ->
                    val alpha = animator.animatedValue as Float
                    binding.firstEffectView.alpha = alpha
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        // Forces the view fully transparent once the flash finishes, whatever the
                        // last frame left.
                        binding.firstEffectView.alpha = 0f
                        firstPlaying = false
                    }

                    // Cancel only clears the flag; the alpha is reset by the stop method that
                    // issued the cancel.
                    override fun onAnimationCancel(animation: Animator) {
                        firstPlaying = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
            }
        }
        firstAnimator?.start()
    }

    fun startSecondAnimation() {
        if (secondPlaying) return
        // Mirrors startFirstAnimation: stopping both first keeps the two flashes from overlapping.
        stopAnimation()
        secondPlaying = true
        binding.secondEffectView.alpha = 1f
        // 重置另一个视图
        binding.firstEffectView.alpha = 0f

        if (secondAnimator == null) {
            secondAnimator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = 800
                interpolator = createInterpolator()
                addUpdateListener { animator ->
                    val alpha = animator.animatedValue as Float
                    binding.secondEffectView.alpha = alpha
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.secondEffectView.alpha = 0f
                        secondPlaying = false
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        secondPlaying = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
            }
        }
        secondAnimator?.start()
    }

    fun stopAnimation() {
        stopSecondAnimation()
        stopFirstAnimation()
    }

    fun stopFirstAnimation() {
        // cancel() triggers the listener's cancel and end callbacks when the animator is running;
        // the flag and alpha are still reset here to cover the case of no animator.
        firstAnimator?.cancel()
        firstAnimator = null
        firstPlaying = false
        binding.firstEffectView.alpha = 0f
    }

    fun stopSecondAnimation() {
        secondAnimator?.cancel()
        secondAnimator = null
        secondPlaying = false
        binding.secondEffectView.alpha = 0f
    }

    /**
     * 创建插值器
     */
    fun createInterpolator(): BaseInterpolator {
        // A linear interpolator makes the alpha change at a constant rate on each half of the
        // fade.
        return LinearInterpolator()
    }

    companion object {
    }
}
