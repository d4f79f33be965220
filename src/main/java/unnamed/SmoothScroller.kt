package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Moves a ViewPager2 to a page by a fake drag that lasts [duration] ms, so the step pages slide at
 * an even pace whatever the distance.
 */
class SmoothScroller(private val viewPager: ViewPager2, private val duration: Long) {

    private var animator: ValueAnimator? = null

    fun scrollTo(item: Int) {
        animator?.cancel()
        val pages = item - viewPager.currentItem
        val width = viewPager.width
        if (pages == 0 || width == 0) {
            viewPager.setCurrentItem(item, false)
            return
        }
        val distance = pages * width
        var dragged = 0
        animator = ValueAnimator.ofInt(0, distance).apply {
            duration = this@SmoothScroller.duration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                val step = value - dragged
                dragged = value
                // A fake drag moves the pages the opposite way to the finger; in RTL the pages run
                // the other way round.
                val sign = if (viewPager.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL) 1f else -1f
                if (viewPager.isFakeDragging) viewPager.fakeDragBy(sign * step)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    viewPager.beginFakeDrag()
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                    if (viewPager.currentItem != item) viewPager.setCurrentItem(item, false)
                }
            })
            start()
        }
    }
}
